/*
 * Lets the user pick an image, reads a QR code from it with ZXing, posts the text as a QREvent and
 * closes. onCreate reads the caller's timestamp and opens the system image picker.
 * onActivityResult receives the chosen URI and passes it to decode, then either posts the event
 * carrying that same timestamp or shows a toast. Every result for its own request code finishes
 * the activity, cancellation included.
 */
package com.quavovik.tm_new_time.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavovik.tm_new_time.QREvent;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码：选一张图片，识别其中的二维码，结果以 QREvent(timeStamp, 内容) 发出后关闭
 */
public class QRScanActivity extends Activity {

    private static final String TAG = "QRScanActivity";
    private static final int PICK_IMAGE = 1;

    /**
     * Sent back inside the QREvent so a listener can match the result to its request; it is 0 when
     * the launching intent has no timeStamp extra.
     */
    private long timeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeStamp = getIntent().getLongExtra("timeStamp", 0L);
        // Only on first creation, so a recreated activity does not open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and do not finish the activity.
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String text = decode(data.getData());
            if (text != null) {
                EventBus.getDefault().post(new QREvent(timeStamp, text));
            } else {
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached on cancel, missing data, success and failure alike, so the screen closes once
        // the picker returns.
        finish();
    }

    /**
     * Returns the decoded text, or null when the stream is not a readable bitmap or ZXing finds no
     * QR code; every exception is logged and turned into null.
     */
    private String decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel, filled row by row, so a 4000x3000 image needs 12,000,000 entries
            // (48,000,000 bytes).
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER makes ZXing spend more time searching the image, and CHARACTER_SET makes
            // it read byte-mode content as UTF-8.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (Exception e) {
            Log.e(TAG, "decode: " + e);
            return null;
        }
    }
}

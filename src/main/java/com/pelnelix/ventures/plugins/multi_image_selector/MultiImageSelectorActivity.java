/*
 * Short-lived step between the caller and the system picker. onCreate opens an image chooser, with
 * the camera offered when requested. onActivityResult converts whatever came back into local file
 * paths, sets the result and finishes. Picked Uris go through the shared TMActivity helpers, so
 * content Uris are copied into the cache directory and unreadable ones are dropped.
 */
package com.pelnelix.ventures.plugins.multi_image_selector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelnelix.ventures.base.TMActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 选图页：交给系统的图片选择（和相机），把选中的图片存成本地文件，返回路径
 */
public class MultiImageSelectorActivity extends TMActivity {

    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Multiple selection is allowed unless the caller asked for a single image.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(EXTRA_SINGLE, false));
        Intent chooser = Intent.createChooser(pick, "选择图片");
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            // The camera is offered as an extra entry in the chooser alongside the gallery pick,
            // not in its place.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler returns at once here, since REQUEST_PICK is not one of its upload
        // codes.
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : pickedUris(resultCode, data)) {
            String path = toFilePath(uri);
            if (path != null) {
                // Uris that cannot be copied are skipped, so the result may hold fewer paths than
                // were picked.
                paths.add(path);
            }
        }
        // 相机不带输出地址时，照片以缩略图 Bitmap 放在 extra data 里
        if (paths.isEmpty() && resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
            // A millisecond prefix gives each camera capture its own cache file name.
            File file = new File(getCacheDir(), System.currentTimeMillis() + "_camera.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                // The path is added only if compress finishes without an exception.
                paths.add(file.getPath());
            } catch (Exception ignored) {
            }
        }
        // With no usable path, the result is RESULT_CANCELED with no data, so the caller sees no
        // select_result extra.
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
        }
        finish();
    }
}

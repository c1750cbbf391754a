/*
 * Base activity that turns files picked for a web page into uploads. A caller registers an Upload
 * with setmUpload and starts a picker with one of the two request codes. onActivityResult collects
 * the chosen Uris and turns each into a local path, copying content Uris into the cache directory.
 * It then uploads each file through TMUploadUnify and reports back on the UI thread through the
 * registered Upload. If nothing was picked, it sends a single cancel. pickedUris and toFilePath
 * are shared helpers that subclasses reuse for their own results.
 */
package com.pelnelix.ventures.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.pelnelix.ventures.model.TMUploadUnify;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TMActivity extends AppCompatActivity {

    // 网页选择图片/视频上传的请求码（Function 中 Matisse 选择）
    private static final int PICK_IMG = 12131;
    private static final int PICK_IMG2 = 12132;

    private Upload mUpload;

    public void setmUpload(Upload upload) {
        this.mUpload = upload;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or no registered Upload, gets only the default handling.
        if ((requestCode != PICK_IMG && requestCode != PICK_IMG2) || mUpload == null) {
            return;
        }
        // Captured in a final local so every upload callback reports to the listener registered
        // now, even if setmUpload is called again before the uploads end.
        final Upload upload = mUpload;
        List<Uri> uris = pickedUris(resultCode, data);
        // A cancelled pick, or a result with no data, gives an empty list and exactly one
        // onCancel.
        if (uris.isEmpty()) {
            upload.onCancel();
            return;
        }
        for (Uri uri : uris) {
            String path = toFilePath(uri);
            // A file that cannot be resolved reports an error but does not stop the remaining
            // files.
            if (path == null) {
                upload.onError("文件不存在");
                continue;
            }
            // Each file starts its own upload, so with three picked files the Upload can hear back
            // once for each of them.
            new TMUploadUnify().upload(this, path, new File(path).getName(), new TMUploadUnify.OnListener() {
                @Override
                public void onProgress(Long totalProgress, Long totalSize) {
                }

                @Override
                public void onSuccess(final String url) {
                    // Results are posted to the UI thread before they reach the Upload, so its
                    // handlers may touch views.
                    runOnUiThread(() -> upload.onSuccess(url));
                }

                @Override
                public void onFailure(final Exception e) {
                    runOnUiThread(() -> upload.onError(e.getMessage()));
                }
            });
        }
    }

    /**
     * 选择结果里的全部 Uri（多选在 ClipData 里）
     */
    protected static List<Uri> pickedUris(int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Only a successful result that carries an Intent is read; every other case returns an
        // empty list.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Multi-select results arrive in ClipData; when ClipData is present, getData is not
            // consulted.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        return uris;
    }

    /**
     * 选中的文件路径；content:// 的内容先复制到缓存目录
     */
    protected String toFilePath(Uri uri) {
        // A file Uri already names a local path and is returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the final name part of the last segment is kept for the copy; upload is the
        // fallback when the Uri has no path.
        String name = uri.getLastPathSegment() == null ? "upload" : new File(uri.getLastPathSegment()).getName();
        // A millisecond prefix, as in <millis>_photo.jpg, keeps copies of the same name made at
        // different times apart in the cache.
        File file = new File(getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // A null stream means the content cannot be read, so no path is returned.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read signals end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            // Any open or copy failure yields null, which onActivityResult reports through
            // onError.
            return null;
        }
    }

    /**
     * Receives the upload outcome for picked files on the UI thread: a URL for each success, a
     * message for each failure, or one cancel.
     */
    public interface Upload {
        void onSuccess(String url);

        void onError(String msg);

        void onCancel();
    }
}

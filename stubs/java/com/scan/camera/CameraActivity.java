/*
 * Stand-in for the device camera, which this host doesn't have: it answers the capture request
 * (MediaStore.ACTION_IMAGE_CAPTURE) with the picture that CameraPreview holds, or a plain grey
 * one, written as a JPEG to the request's output Uri.
 */
package com.scan.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.OutputStream;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = CameraPreview.takeFrame();
        if (picture == null) {
            picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF9E9E9E);
        }
        try {
            if (output != null) {
                OutputStream out = getContentResolver().openOutputStream(output);
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

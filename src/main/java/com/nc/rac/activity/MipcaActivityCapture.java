/*
 * On resume, takes one frame from the camera preview, decodes it with ZXing, and returns the text
 * to the caller as the "result" extra with RESULT_OK before finishing. If no frame or no code is
 * found, it stays open and shows a message in the status line that onCreate adds under the title
 * bar. Each later resume makes a new attempt.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.nc.rac.R;
import com.scan.camera.CameraPreview;

/**
 * The barcode scanner: decodes the camera's picture and returns the text as "result".
 */
public class MipcaActivityCapture extends CoreActivity {
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initTitleBar();
        top_title.setText("扫描条码");
        status = new TextView(this);
        status.setText("请将条码置于取景框内");
        ((LinearLayout) findViewById(R.id.content_area)).addView(status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no frame the activity does not finish, so the caller gets no result while this
        // screen stays open.
        Bitmap frame = CameraPreview.takeFrame();
        if (frame == null) {
            status.setText("未检测到摄像头");
            return;
        }
        String text = decode(frame);
        if (text == null) {
            status.setText("未识别到条码，请重试");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }

    /**
     * Copies the bitmap's ARGB pixels into a luminance source, binarizes it with the hybrid
     * binarizer, and lets the multi-format reader try its formats. It returns null when no code is
     * found. A 640x480 frame needs an int array of 307200 entries.
     */
    static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        // A stride equal to the width and an offset of 0 pack the rows back to back, which is the
        // layout RGBLuminanceSource reads.
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}

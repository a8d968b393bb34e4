/* Replacement for the deepos library's image helpers (the library can't be had). */
package net.deepos.android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class UtilImage {
    /** The picture scaled to the width, keeping its proportions; null when it isn't a picture. */
    public static Bitmap scaleImg(File file, int width) {
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (source == null || source.getWidth() == 0 || width <= 0) {
            return source;
        }
        int height = Math.max(1, source.getHeight() * width / source.getWidth());
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}

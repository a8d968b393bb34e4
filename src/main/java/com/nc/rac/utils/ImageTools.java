package com.nc.rac.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures for attachments: where their compressed copies go, the compression, and scaling.
 */
public class ImageTools {
    /**
     * The folder (with a trailing "/") for one kind of picture; 1 holds compressed attachments.
     */
    public static String getPath(Context context, int kind) {
        File dir = new File(context.getFilesDir(), "images/" + kind);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Writes a JPEG copy of the picture to destPath, lowering the quality until it fits in maxKb
     * kilobytes, and returns its bytes. A file that isn't a picture is copied as it is.
     */
    public static byte[] saveImageWithCompress(File source, String destPath, Double maxKb) throws IOException {
        byte[] bytes;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            bytes = readAll(source);
        } else {
            int quality = 90;
            ByteArrayOutputStream out;
            do {
                out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                quality -= 10;
            } while (out.size() > maxKb * 1024 && quality > 10);
            bytes = out.toByteArray();
        }
        FileOutputStream dest = new FileOutputStream(destPath);
        try {
            dest.write(bytes);
        } finally {
            dest.close();
        }
        return bytes;
    }

    private static byte[] readAll(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The file behind a content or file Uri (the camera's picture).
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap source = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), true);
        return new BitmapDrawable(null, scaled);
    }
}

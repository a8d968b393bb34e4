/* Replacement for the deepos library's file helpers (the library can't be had). */
package net.deepos.android.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilFile {
    /** Writes the bytes to the path, making its folders when create is set. */
    public static void writeByteArrayToSD(String path, byte[] data, boolean create) {
        File file = new File(path);
        if (create && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

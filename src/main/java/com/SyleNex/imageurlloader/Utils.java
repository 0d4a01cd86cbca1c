package com.SyleNex.imageurlloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Copies the stream until its end. A read or write failure stops the copy; what was written
     * stays.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

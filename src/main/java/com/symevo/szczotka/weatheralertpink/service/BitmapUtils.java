/*
 * Converts bitmaps to and from Base64 text so an image can be kept as a string; encodeBitmap's
 * output decodes back through decodeBitmap.
 */
package com.symevo.szczotka.weatheralertpink.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {


    public static Bitmap decodeBitmap(String encodedString) {
        // Null or empty input returns null without decoding; bytes that are not an image make
        // BitmapFactory return null as well.
        if (encodedString != null && !encodedString.isEmpty()) {
            byte[] decodedString = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return null;
    }

    public static String encodeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            byte[] byteArray = new byte[0];
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                Bitmap.CompressFormat fmt = Bitmap.CompressFormat.PNG;
                // From Android O onward the bytes are WEBP, earlier PNG; both decode through
                // BitmapFactory, and quality 100 is passed either way.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    fmt = Bitmap.CompressFormat.WEBP;
                }

                bitmap.compress(fmt, 100, byteArrayOutputStream);
                // The bytes are taken before flush and close, so a failure in those still keeps
                // them.
                byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return null;
    }
}

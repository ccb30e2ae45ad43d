/*
 * Fetches a weather icon image for a numeric condition id and hands the bitmap to a callback once
 * the request queue delivers it.
 */
package com.symevo.szczotka.weatheralertpink.service;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class IconLoader {

    public interface IconCallback {

        void onIconLoaded(Bitmap icon);
    }

    public void loadIcon(int id, RequestQueue requestQueue,IconCallback callback) {
        // http://l.yimg.com/a/i/us/we/52/3200.gif
        String size = "52";
        // The address uses the fixed size 52 and the id as the file name, so id 32 requests
        // 52/32.gif under the icon path.
        String weatherIconUrl = "http://l.yimg.com/a/i/us/we/" + size + "/" + id + ".gif";

        ImageRequest imageRequest = new ImageRequest(weatherIconUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap weatherIconBitmap) {
                // A null callback is allowed; the loaded bitmap is then dropped.
                if (callback != null) {
                    callback.onIconLoaded(weatherIconBitmap);
                }
            }
        }, 0, 0, null, null);
        requestQueue.add(imageRequest);

    }
}

// Stand-in: Volley's Response and its two listeners under the renamed names the code uses.
package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class p<T> {
    public interface b<T> {
        void a(T response);
    }

    public interface a {
        void a(u error);
    }

    final Response<T> response;

    private p(Response<T> response) {
        this.response = response;
    }

    public static <T> p<T> a(T result, Cache.Entry cacheEntry) {
        return new p<T>(Response.success(result, cacheEntry));
    }

    public static <T> p<T> a(u error) {
        return new p<T>(Response.<T>error(error));
    }

    /** Volley's error listener for a renamed one; Volley's own errors reach it as u. */
    public static Response.ErrorListener errorListener(final a listener) {
        if (listener == null) {
            return null;
        }
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.a(error instanceof u ? (u) error : new u(error));
            }
        };
    }
}

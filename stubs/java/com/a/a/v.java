// Stand-in: Volley's VolleyLog under the renamed name the code uses; c logs an error.
package com.a.a;

import com.android.volley.VolleyLog;

public class v {
    public static void c(String format, Object... args) {
        VolleyLog.e(format, args);
    }
}

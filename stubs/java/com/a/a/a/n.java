// Stand-in: Volley's queue factory under the renamed name the code uses.
package com.a.a.a;

import android.content.Context;

import com.a.a.o;
import com.android.volley.toolbox.Volley;

public class n {
    public static o a(Context context) {
        return new o(Volley.newRequestQueue(context));
    }
}

// Stand-in: Volley's HttpHeaderParser under the renamed name the code uses.
package com.a.a.a;

import com.a.a.k;
import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;

public class g {
    public static Cache.Entry a(k response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }
}

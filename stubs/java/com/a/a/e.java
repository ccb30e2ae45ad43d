// Stand-in: Volley's DefaultRetryPolicy under the renamed name the code uses; hands on to Volley 1.2.1.
package com.a.a;

import com.android.volley.DefaultRetryPolicy;

public class e extends DefaultRetryPolicy {
    public e(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}

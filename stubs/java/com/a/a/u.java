// Stand-in: Volley's VolleyError under the renamed name the code uses.
package com.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class u extends VolleyError {
    public u(NetworkResponse response) {
        super(response);
    }

    public u(Throwable cause) {
        super(cause);
    }
}

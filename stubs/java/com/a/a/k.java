// Stand-in: Volley's NetworkResponse under the renamed name the code uses; b is its data.
package com.a.a;

import com.android.volley.NetworkResponse;

public class k extends NetworkResponse {
    public final byte[] b;

    public k(NetworkResponse response) {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs,
                response.allHeaders);
        b = response.data;
    }
}

// Stand-in: Volley's StringRequest under the renamed name the code uses.
package com.a.a.a;

import com.a.a.p;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class m extends StringRequest {
    public m(int method, String url, final p.b<String> listener, p.a errorListener) {
        super(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.a(response);
            }
        }, p.errorListener(errorListener));
    }
}

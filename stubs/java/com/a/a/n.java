// Stand-in: Volley's Request base and its Priority enum under the renamed names the code uses.
package com.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public abstract class n<T> extends Request<T> {
    public enum b {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public n(int method, String url, p.a errorListener) {
        super(method, url, p.errorListener(errorListener));
    }

    public void a(e retryPolicy) {
        setRetryPolicy(retryPolicy);
    }

    public String c() {
        return getUrl();
    }

    public b r() {
        return b.NORMAL;
    }

    protected abstract p<T> a(k response);

    protected abstract void a(T response);

    @Override
    public Priority getPriority() {
        return Priority.valueOf(r().name());
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return a(new k(response)).response;
    }

    @Override
    protected void deliverResponse(T response) {
        a(response);
    }
}

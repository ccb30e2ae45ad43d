// Stand-in: Volley's ParseError under the renamed name the code uses.
package com.a.a;

public class m extends u {
    public m(k response) {
        super(response);
    }

    public m(Throwable cause) {
        super(cause);
    }
}

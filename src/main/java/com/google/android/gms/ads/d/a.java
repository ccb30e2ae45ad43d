/*
 * Declares a nested holder of seven static integer constants whose values run consecutively; the
 * file has no methods or state.
 */
package com.google.android.gms.ads.d;

public final class a
{
    public static final class a_2
    {
        public static final int s1 = 2131624044;
        public static final int s2 = 2131624045;
        public static final int s3 = 2131624046;
        public static final int s4 = 2131624047;
        public static final int s5 = 2131624048;
        public static final int s6 = 2131624049;
        public static final int s7 = 2131624050;
    }

}

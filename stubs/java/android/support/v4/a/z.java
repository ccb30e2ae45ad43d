// Stand-in: the support library's notification compat under the renamed names the code uses;
// its builder b hands on to the framework's Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class z {
    public static class b {
        private final Notification.Builder builder;

        public b(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public b a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public b b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public b c(CharSequence subText) {
            builder.setSubText(subText);
            return this;
        }

        public b a(long when) {
            builder.setWhen(when);
            return this;
        }

        public b b(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public b a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}

// Stand-in: the support library's task stack builder under the renamed name the code uses;
// hands on to the framework's TaskStackBuilder.
package android.support.v4.a;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class ap {
    private final TaskStackBuilder builder;

    private ap(TaskStackBuilder builder) {
        this.builder = builder;
    }

    public static ap a(Context context) {
        return new ap(TaskStackBuilder.create(context));
    }

    public ap a(Intent intent) {
        builder.addNextIntentWithParentStack(intent);
        return this;
    }

    public PendingIntent a(int requestCode, int flags) {
        return builder.getPendingIntent(requestCode, flags);
    }
}

// Stand-in for androidx ContextCompat under its obfuscated name (o1.i.d.a): b is getColor.
package o1.i.d;

import android.content.Context;

public final class a {
    private a() {
    }

    public static int b(final Context context, final int id) {
        return context.getColor(id);
    }
}

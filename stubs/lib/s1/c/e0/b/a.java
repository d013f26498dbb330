// Stand-in for RxJava 2's internal Functions under its obfuscated name (s1.c.e0.b.a): e is the consumer for unhandled errors.
package s1.c.e0.b;

import io.reactivex.internal.functions.Functions;

public final class a {
    public static final s1.c.d0.e<Throwable> e = Functions.ON_ERROR_MISSING::accept;

    private a() {
    }
}

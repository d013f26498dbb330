// Stand-in for RxJava 2's Schedulers under its obfuscated name (s1.c.i0.a): b is the io scheduler.
package s1.c.i0;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a {
    public static final Scheduler b = Schedulers.io();

    private a() {
    }
}

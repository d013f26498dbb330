// Stand-in for RxAndroid's AndroidSchedulers under its obfuscated name (s1.c.b0.a.a): a() runs work on the main Looper.
package s1.c.b0.a;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a {
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    private a() {
    }

    public static Scheduler a() {
        return MAIN_THREAD;
    }
}

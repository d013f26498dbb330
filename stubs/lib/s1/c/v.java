// Stand-in for RxJava 2's Single under the obfuscated name the app calls (s1.c.v); each call hands on to io.reactivex.Single.
package s1.c;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Function;

public class v<T> extends Single<T> {
    private final SingleSource<T> source;

    public v(final SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

    /** observeOn */
    public final v<T> q(final Scheduler scheduler) {
        return new v<>(observeOn(scheduler));
    }

    /** map */
    public final <R> v<R> p(final Function<? super T, ? extends R> mapper) {
        return new v<>(map(mapper));
    }

    /** onErrorReturn */
    public final v<T> k(final Function<Throwable, ? extends T> fallback) {
        return new v<>(onErrorReturn(fallback));
    }

    /** subscribe */
    public final s1.c.c0.b x(final s1.c.d0.e<? super T> onSuccess, final s1.c.d0.e<? super Throwable> onError) {
        return new s1.c.c0.b(subscribe(onSuccess, onError));
    }

    /** compose */
    public final <R> v<R> g(final SingleTransformer<? super T, ? extends R> transformer) {
        return new v<>(compose(transformer));
    }

    /** doOnError */
    public final v<T> i(final s1.c.d0.e<? super Throwable> onError) {
        return new v<>(doOnError(onError));
    }

    /** flatMap */
    public final <R> v<R> l(final Function<? super T, ? extends SingleSource<? extends R>> mapper) {
        return new v<>(flatMap(mapper));
    }

    /** blockingGet */
    public final T f() {
        return blockingGet();
    }
}

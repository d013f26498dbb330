// Stand-in for RxJava 2's SingleJust under its obfuscated name (s1.c.e0.e.f.p): a Single of one value.
package s1.c.e0.e.f;

import io.reactivex.Single;

public final class p<T> extends s1.c.v<T> {
    public p(final T value) {
        super(Single.just(value));
    }
}

// Stand-in for RxJava 2's Disposable under its obfuscated name (s1.c.c0.b); hands on to io.reactivex.disposables.Disposable.
package s1.c.c0;

import io.reactivex.disposables.Disposable;

public final class b implements Disposable {
    private final Disposable disposable;

    public b(final Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void dispose() {
        disposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }
}

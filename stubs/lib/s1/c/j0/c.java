// Stand-in for RxJava 2's PublishSubject under an obfuscated name (s1.c.j0.c): c(event) is onNext; subscribers get each event.
package s1.c.j0;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;

public final class c<T> extends Observable<T> {
    private final PublishSubject<T> subject = PublishSubject.create();

    @Override
    protected void subscribeActual(final Observer<? super T> observer) {
        subject.subscribe(observer);
    }

    /** onNext */
    public void c(final T event) {
        subject.onNext(event);
    }
}

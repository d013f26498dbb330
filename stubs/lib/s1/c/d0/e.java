// Stand-in for RxJava 2's Consumer under its obfuscated name (s1.c.d0.e); it is io.reactivex.functions.Consumer.
package s1.c.d0;

public interface e<T> extends io.reactivex.functions.Consumer<T> {
}

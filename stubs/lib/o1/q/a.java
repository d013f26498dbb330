// Stand-in for androidx AndroidViewModel under its obfuscated name (o1.q.a): holds the Application in f_3.
package o1.q;

import android.app.Application;

public class a {
    public final Application f_3;

    public a(final Application application) {
        this.f_3 = application;
    }
}

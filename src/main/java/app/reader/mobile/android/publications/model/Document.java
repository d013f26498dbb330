/*
 * A document known only by its id.
 */
package app.reader.mobile.android.publications.model;

public class Document {
    private final String id;

    public Document(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

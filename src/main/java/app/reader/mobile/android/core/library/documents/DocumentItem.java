package app.reader.mobile.android.core.library.documents;

import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.publications.model.Document;

/**
 * A document in the library, keyed "doc_id_" and the document id.
 */
public class DocumentItem extends LibraryItem {
    public DocumentItem(final Document document) {
        super(null, null);
        this.id = "doc_id_" + document.getId();
        this.downloadProgress = 100;
    }

    @Override
    public String getIssueKey(final boolean withService) {
        return id;
    }
}

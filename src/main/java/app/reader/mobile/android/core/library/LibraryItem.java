package app.reader.mobile.android.core.library;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.reader.mobile.android.core.StorageUtils;
import app.reader.mobile.android.core.catalog.Newspaper;
import ep.odyssey.PdfDocument;

/**
 * An issue of the local library. Its files live in "issues/&lt;issue key&gt;" under the storage
 * root: the package, the pages and text folders and the PDF.
 */
public class LibraryItem implements PdfDocumentProvider {
    public String id;
    public String cid;
    public Date date;
    public long serviceId;
    public Newspaper.Type type;
    public SharedPreferences settings;
    public PageSetIndex pageSetIndex;
    public Date lastOpened;
    /** How much of the issue is downloaded, in percent. */
    public int downloadProgress;
    public boolean deleted;
    public boolean removed;
    public boolean hidden;
    public boolean promptDisabled;
    private PdfDocument pdf;

    public LibraryItem(final String cid, final Date date) {
        this.cid = cid;
        this.date = date;
        this.id = getIssueKey(false);
    }

    /**
     * cid and yyyyMMdd; with the service id before them when withService is true.
     */
    public String getIssueKey(final boolean withService) {
        final String key = cid + new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
        return withService ? serviceId + "_" + key : key;
    }

    public boolean isFullyDownloaded() {
        return downloadProgress >= 100;
    }

    public boolean canOpen() {
        return downloadProgress > 0 && !deleted && !removed;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    private File getIssueDir() {
        return new File(StorageUtils.getRootDir(true), "issues/" + getIssueKey(false));
    }

    /**
     * The named folder of the issue, created when missing.
     */
    public File getDir(final String name) {
        final File dir = new File(getIssueDir(), name);
        dir.mkdirs();
        return dir;
    }

    public File getTextDir() {
        return new File(getIssueDir(), "text");
    }

    public File getPagesDir() {
        return new File(getIssueDir(), "pages");
    }

    public File getPackageFile() {
        return new File(getIssueDir(), "package.zip");
    }

    public void openPdf() throws FileNotFoundException {
        pdf = new PdfDocument(new File(getIssueDir(), "issue.pdf"));
    }

    public boolean isPdfOpen() {
        return pdf != null;
    }

    public void closePdf() {
        if (pdf != null) {
            pdf.close();
            pdf = null;
        }
    }

    /**
     * The open PDF, which holds every page; null when none is open.
     */
    @Override
    public PdfDocument getPdfDocument(final int page) {
        return pdf;
    }
}

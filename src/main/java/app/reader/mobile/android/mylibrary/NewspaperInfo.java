package app.reader.mobile.android.mylibrary;

import java.util.Date;

/**
 * Which issue to open: the title's cid and the issue date.
 */
public class NewspaperInfo {
    public String cid;
    public Date date;
}

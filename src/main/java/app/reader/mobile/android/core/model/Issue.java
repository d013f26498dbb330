/*
 * Holds an issue's id and title and derives the cid and date from the id. getLibraryItem looks the
 * issue up in the local library by that pair.
 */
package app.reader.mobile.android.core.model;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.json.JsonUtils;
import app.reader.mobile.android.locator.ServiceLocator;

/**
 * An issue, named by its id: the title's four-character cid, then the issue date as yyyyMMdd.
 */
public class Issue {
    private final String id;
    private final String title;

    public Issue(final String id, final String title) {
        this.id = id;
        this.title = title;
    }

    public static Issue fromJson(final JsonObject json) {
        return new Issue(JsonUtils.getString(json, "id"), JsonUtils.getString(json, "title"));
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        // Throws when the id is shorter than four characters, because nothing is caught here,
        // unlike in getDate.
        return id.substring(0, 4);
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        try {
            // Characters 4 to 11 are parsed as yyyyMMdd; an id under 12 characters, or text there
            // that does not parse, gives null.
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(id.substring(4, 12));
        }
        catch (ParseException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    public String formatDate(final String pattern, final Locale locale) {
        // Formatting a null date throws, so this needs an id whose date parses.
        return new SimpleDateFormat(pattern, locale).format(getDate());
    }

    public LibraryItem getLibraryItem() {
        return ServiceLocator.getInstance().getLocalLibrary().findItem(getCid(), getDate());
    }
}

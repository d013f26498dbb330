/*
 * Holds one block of text, fixed at construction.
 */
package app.reader.mobile.android.core.model;

public class TextBlock {
    public final String text;

    public TextBlock(final String text) {
        this.text = text;
    }
}

/*
 * Reads a rectangle from the JSON keys X, Y, Width and Height and scales it to a RectF.
 */
package app.reader.mobile.android.core.model;

import android.graphics.RectF;

import com.google.gson.JsonObject;

/**
 * A rectangle on a layout page, in page units.
 */
public class Frame {
    public int x;
    public int y;
    public int width;
    public int height;

    public static Frame fromJson(final JsonObject json) {
        final Frame frame = new Frame();
        frame.x = json.get("X").getAsInt();
        frame.y = json.get("Y").getAsInt();
        frame.width = json.get("Width").getAsInt();
        frame.height = json.get("Height").getAsInt();
        return frame;
    }

    public RectF toRect(final float scale) {
        // For example, x 10, y 20, width 30 and height 40 at scale 2 give left 20, top 40, right
        // 80 and bottom 120.
        return new RectF(x * scale, y * scale, (x + width) * scale, (y + height) * scale);
    }
}

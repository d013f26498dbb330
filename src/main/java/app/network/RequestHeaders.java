package app.network;

import com.google.gson.JsonObject;

/**
 * The screen, OS and app descriptions that every API request sends; AppConfig fills them.
 */
public class RequestHeaders {
    public static JsonObject screen;
    public static JsonObject os;
    public static JsonObject app;
}

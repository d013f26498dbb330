package app.locale;

public class LocaleNormalizer {
    /**
     * The language code as the API expects it: Java's old ISO codes iw, in and ji become he, id
     * and yi.
     */
    public static String normalize(final String language) {
        switch (language) {
            case "iw":
                return "he";
            case "in":
                return "id";
            case "ji":
                return "yi";
            default:
                return language;
        }
    }
}

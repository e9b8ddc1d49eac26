package nl.lormeza.haimike;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "nl.lormeza.haimike";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
    /** The backend origin; the JVM system property haimike.apiBaseUrl overrides it. */
    public static final String API_BASE_URL = System.getProperty("haimike.apiBaseUrl", "https://api.example");
    public static final String AUTH_URL = "https://auth.example";
}

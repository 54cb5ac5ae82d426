package dk.velberel.nemfoto.api;

/**
 * Server settings. baseApiUrl has no trailing slash; tests point it at the server they start.
 */
public class Config {
    public static String baseApiUrl = "http://localhost:8080/api";
    public static boolean hasNemId = true;
}

// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): where the shop's own server is.
// No shop server is known here, so the base URL is empty and a request built on it goes nowhere.
package config;

public class ServerConfig {

    private static final ServerConfig instance = new ServerConfig();

    private String baseUrl = "";

    public static ServerConfig getInstance() { return instance; }

    public String getBaseUrl() { return baseUrl; }
}

/*
 * Each constant carries a relative API path returned by getUrl, and the static fields hold the
 * base addresses that those paths sit under.
 */
package com.dev.puer.guestsvk.Enum;

public enum Url {

    ROBOLIKER_REGISTER ("ios_api/i_users.json"),
    ROBOLIKER_AUTORISATION ("ios_api/i_users/"),
    ROBOLIKER_MONEY ("ios_api/i_users/activate_order.json");

    public static final String GENERAL_URL = "https://api.example/";
    // Адрес сервера Roboliker задаётся настройкой guestsvk.roboliker
    public static final String ROBOLIKER_URL = System.getProperty("guestsvk.roboliker", "https://203.0.113.10/");
    /**
     * This is read once when the class loads, and appending "api/" assumes the base address ends
     * with a slash.
     */
    public static final String ROBOLIKER_URL_API = ROBOLIKER_URL + "api/";

    private String url;

    Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}

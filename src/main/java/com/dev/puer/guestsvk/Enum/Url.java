package com.dev.puer.guestsvk.Enum;

public enum Url {

    ROBOLIKER_REGISTER ("ios_api/i_users.json"),
    ROBOLIKER_AUTORISATION ("ios_api/i_users/"),
    ROBOLIKER_MONEY ("ios_api/i_users/activate_order.json");

    public static final String GENERAL_URL = "http://api.example/";
    public static final String ROBOLIKER_URL = "http://203.0.113.10/";
    public static final String ROBOLIKER_URL_API = "http://203.0.113.10/api/";

    private String url;

    Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}

package net.zennomex.appstorecore;

public class Constants {
    public static String API_KEY = "";
    public static String API_SERECT = "";
    /**
     * The store server every API client posts to; a setting, so a run can point it elsewhere.
     */
    public static String API_URL = "https://store.example/apiv3/";
}

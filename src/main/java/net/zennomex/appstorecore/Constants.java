package net.zennomex.appstorecore;

public class Constants {
    public static String API_KEY = "";
    public static String API_SERECT = "";
}

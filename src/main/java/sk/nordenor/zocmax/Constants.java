/*
 * Holds the server base address, the endpoint paths appended to it, and the analytics and debug
 * settings. Paths ending in "/" take an id: API_URL_COMMENTS plus node id 42 gives API_URL +
 * "/nodes/comments/node/42".
 */
package sk.nordenor.zocmax;

public class Constants {
    public static String API_URL = "https://m.mall.example/api";            

    public static String API_URL_ALL = "/nodes/all";  
    public static String API_URL_CENTER = "/nodes/center"; 
    public static String API_URL_JOINS = "/nodes/joins/center/";
    public static String API_URL_CONFIG = "/nodes/config/center/";
    public static String API_URL_BUSINESS = "/nodes/business/center/";
    public static String API_URL_CATEGORIES = "/nodes/categories";
    public static String API_URL_NEWS = "/nodes/news/center/";
    public static String API_URL_DISCOUNTS = "/nodes/discounts/center/";
    public static String API_URL_NOTIFICATIONS = "/nodes/notifications/";
	public static String API_URL_COMMENTS = "/nodes/comments/node/";
    public static String GA_CODE = "UA-XXXXXXXX-X";
	public static final boolean AQDEBUG = false;
}

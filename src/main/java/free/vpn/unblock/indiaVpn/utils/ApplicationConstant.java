package free.vpn.unblock.indiaVpn.utils;

/** The last profile answer: the server a new profile is made for and its credentials. */
public class ApplicationConstant {

    public static String TURBO_PROFILE = "";
    public static String PROFILE_USERNAME = "";
    public static String PROFILE_PASSWORD = "";
}

package com.allmodulelib.BeansLib;

public class CommonSettingGeSe {
    private static String URL = "https://www.service-host.example/mRechargewsa/";

    /** The recharge service's base URL; OtherService.asmx is appended to it. */
    public static String getURL() {
        return URL;
    }

    public static void setURL(String url) {
        URL = url;
    }
}

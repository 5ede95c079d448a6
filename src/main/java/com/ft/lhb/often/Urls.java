package com.ft.lhb.often;

public class Urls {

    /**
     * The server every API, upload and log request goes to: the system property lhb.server (for
     * example http://127.0.0.1:18080) takes the place of each URL's scheme and host. Unset, the
     * URL stays as written.
     */
    public static String at(String url) {
        String server = System.getProperty("lhb.server");
        if (server == null || server.isEmpty())
            return url;
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    //判断是否是测试环境
    public static boolean isTestEnvironment() {
        // The literal never contains the test host, so this always returns false.
        return "https://page.stockapp.example/".contains("test.stockapp.example");
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static final String logUrl = at(isTestEnvironment() ?
            "https://test.stockapp.example/logw1/api/index.php" : "https://log.stockapp.example/w1/api/index.php");

    public static final String forumShareCountUrl = isTestEnvironment() ?
            "http://res.forumstats.example/tj/test/ForumsMsgShareCount.php" : "http://res.forumstats.example/tj/ForumsMsgShareCount.php";

}

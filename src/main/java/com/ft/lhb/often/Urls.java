package com.ft.lhb.often;

public class Urls {

    //判断是否是测试环境
    public static boolean isTestEnvironment() {
        // The literal never contains the test host, so this always returns false.
        return "https://page.stockapp.example/".contains("test.stockapp.example");
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static final String logUrl = isTestEnvironment() ?
            "https://test.stockapp.example/logw1/api/index.php" : "https://log.stockapp.example/w1/api/index.php";

    public static final String forumShareCountUrl = isTestEnvironment() ?
            "http://res.forumstats.example/tj/test/ForumsMsgShareCount.php" : "http://res.forumstats.example/tj/ForumsMsgShareCount.php";

}

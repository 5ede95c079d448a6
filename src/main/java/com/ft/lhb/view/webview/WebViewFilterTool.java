/*
 * Decides whether a URL is kept out of the WebView. Only http and https links are checked. They
 * pass when their host is the one named by the lhb.server system property, or one of the listed
 * domains or a sub-domain of one.
 */
package com.ft.lhb.view.webview;

import android.net.Uri;

/**
 * 域名过滤: 只允许加载应用自己的域名 (及 lhb.server 指向的服务器)，其余 http(s) 链接视为非官方域名。
 */
public class WebViewFilterTool {

    // the app's own domains (pages, page resources, API); a host matches a domain or any sub-domain of it
    private static final String[] OFFICIAL_DOMAINS = {
            "app.example", "portal.example", "market.example", "stockapp.example", "tracker.example",
            "app-host.example", "site.example", "pages.example", "stockboard.example", "quotes.example",
            "media.example", "forumstats.example", "api.example", "api-host.example", "app-server.example",
            "upload.example"
    };

    public static boolean isBlocked(String url) {
        if (url == null) {
            // Null input and non-web schemes are not blocked; this check covers only web links.
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        if (host == null) {
            // An http(s) URL with no host cannot be matched to any domain, so it is blocked.
            return true;
        }
        // Lower-cased because the domain list is lower-case and equals is case-sensitive.
        host = host.toLowerCase();
        String server = System.getProperty("lhb.server");
        if (server != null && !server.isEmpty() && host.equals(Uri.parse(server).getHost())) {
            return false;
        }
        for (String domain : OFFICIAL_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return false;
            }
        }
        return true;
    }
}

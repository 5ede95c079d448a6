// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushMessage (the SDK can't be had):
// a pushed message with the fields the app reads.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private final String title;
    private final String description;
    private final String content;
    private final HashMap<String, String> extra = new HashMap<>();
    private boolean notified;

    public MiPushMessage(String title, String description, String content, Map<String, String> extra) {
        this.title = title;
        this.description = description;
        this.content = content;
        if (extra != null)
            this.extra.putAll(extra);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    /**
     * Package-private in this stub, so only the stub's own classes can read it, while the MiPush
     * SDK's MiPushMessage offers isNotified publicly.
     */
    boolean isNotified() {
        return notified;
    }

    void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content
                + ", extra=" + extra + ", notified=" + notified + "}";
    }
}

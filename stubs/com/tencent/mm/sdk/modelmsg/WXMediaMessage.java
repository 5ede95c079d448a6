// Stand-in for the WeChat open SDK, which can't be had: a message with a title, a description and
// its content object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public String description;
    public final Object mediaObject;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}

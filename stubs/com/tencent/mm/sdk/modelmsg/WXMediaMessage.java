// Stand-in for the old WeChat SDK (not served by any registry here): a shared message.
package com.tencent.mm.sdk.modelmsg;

/** Title, description, thumbnail and content of a shared message. */
public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

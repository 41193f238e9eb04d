// Stand-in for the old WeChat SDK (not served by any registry here): a shared web page.
package com.tencent.mm.sdk.modelmsg;

/** The page URL of a shared message. */
public class WXWebpageObject {
    public String webpageUrl;
}

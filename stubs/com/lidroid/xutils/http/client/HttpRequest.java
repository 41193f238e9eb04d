// Stand-in for xUtils 2 (not served by any registry here): holds the request methods the app sends.
package com.lidroid.xutils.http.client;

/** HTTP request kinds. */
public class HttpRequest {
    public enum HttpMethod { GET, POST }
}

// Stand-in for xUtils 2 (not served by any registry here): body parameters, sent url-encoded (UTF-8), or as multipart/form-data once a File is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Form fields and files of a request body. */
public class RequestParams {
    private final List<Object[]> bodyParams = new ArrayList<>();
    private final String boundary = "----xutils" + System.nanoTime();
    private boolean multipart;

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
        multipart = true;
    }

    public String getContentType() {
        return multipart ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void writeTo(OutputStream out) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Object[] p : bodyParams) {
            String name = (String) p[0];
            if (!multipart) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                        .append('=').append(URLEncoder.encode((String) p[1], "UTF-8"));
            } else if (p[1] instanceof File) {
                File file = (File) p[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                }
                write(out, "\r\n");
            } else {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + p[1] + "\r\n");
            }
        }
        write(out, multipart ? "--" + boundary + "--\r\n" : form.toString());
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}

/*
 * Stand-in for the detection framework's network helper, which no registry serves: a small
 * working replacement that POSTs a request over HttpURLConnection on a worker thread.
 */
package com.tencent.youtu.sdkkitframework.net;

import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class YtSDKKitNetHelper {
    private static final YtSDKKitNetHelper instance = new YtSDKKitNetHelper();

    public static YtSDKKitNetHelper getInstance() {
        return instance;
    }

    /** Hands the parser the answer's body, or the error of a failed connection or a status other than 200. */
    public void sendNetworkRequest(final String url, final String body, final HashMap<String, String> headers,
                                   final YtSDKKitFramework.IYtSDKKitNetResponseParser parser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        parser.onNetworkResponseEvent(null, new IOException("HTTP status " + status));
                        return;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        parser.onNetworkResponseEvent(new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
                    }
                } catch (IOException e) {
                    parser.onNetworkResponseEvent(null, e);
                }
            }
        }).start();
    }
}

/*
 * Sends one HTTPS request per call on a new background thread with HttpsURLConnection, writing the
 * body and reading the whole reply back as text. The URL is the base server URL with the function
 * name appended. Headers come from a shared synchronized map, and each request also writes a
 * content type and the API key into that map. Results reach the caller only through the success
 * and error listeners, which run on the worker thread. Those listener fields are read when the
 * worker reaches them, so setting them before calling request makes sure they are seen.
 */
package com.obridex.library.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpJavaPost {

    /**
     * getHeaderMap returns this same map, so any header a caller adds is sent with every later
     * request, along with the Content-Type and api_key entries that request overwrites on each
     * call.
     */
    private Map<String, String> headerMap;
    /**
     * Read on the worker thread at send time. True sends Content-Type application/json, and false
     * sends text/plain.
     */
    public boolean isJson;
    /**
     * Passed to setRequestMethod as given. The body is still written whatever the method is.
     */
    public String requestMethod;
    /**
     * The function name is appended with no separator, so the base URL must end with "/". For
     * example, base ".../" plus "login" gives ".../login".
     */
    public String apiServerUrl;

    private String apiKey;

    private OnSuccessListener onSuccessListener;
    private OnErrorListener onErrorListener;

    public interface OnSuccessListener {
        void onSuccess(String message);
    }

    public interface OnErrorListener {
        void onError(String message);
    }



    public HttpJavaPost() {
        headerMap = Collections.synchronizedMap(new HashMap<String, String>());
        isJson = false;
        requestMethod="POST"; // or "GET" etc if necessary
        apiServerUrl = System.getProperty("apiServerUrl", "https://api.budget-service.example:6863/");

        apiKey = "YOUR_API_KEY";
    }



    /**
     * Returns at once without waiting for the reply. A null body makes getBytes throw inside the
     * write block, and that failure goes to onError.
     */
    public void request(String functionName, String body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(apiServerUrl + functionName);
                    HttpsURLConnection postConnection = (HttpsURLConnection) url.openConnection();
                    postConnection.setRequestMethod(requestMethod);
                    // The lock is held while the entries are written and iterated, because
                    // iterating a synchronizedMap needs the caller to hold its lock when another
                    // request thread may be putting at the same time.
                    synchronized (headerMap) {
                        if (isJson) {
                            headerMap.put("Content-Type", "application/json");
                        } else {
                            headerMap.put("Content-Type", "text/plain");
                        }
                        // put in API key
                        headerMap.put("api_key", apiKey);

                        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                            postConnection.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // Must be set before getOutputStream, or the connection refuses to give an
                    // output stream.
                    postConnection.setDoOutput(true);

                    try (OutputStream os = postConnection.getOutputStream()) {
                        // Encoded with the platform default charset, while the reply is decoded as
                        // UTF-8.
                        byte[] input = body.getBytes();
                        os.write(input, 0, input.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(onErrorListener!=null){
                            onErrorListener.onError(e.getLocalizedMessage());
                            return;
                        }
                    }

                    // For HTTP error statuses, getInputStream throws, so the failure is reported
                    // through the catch below. Lines are trimmed and joined with no separator, so
                    // a reply of "{", "  a", "}" becomes "{a}".
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(postConnection.getInputStream(), "utf-8"))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine = null;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine.trim());
                        }
                        if(onSuccessListener!=null){
                            onSuccessListener.onSuccess(response.toString());
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        if(onErrorListener!=null){
                            onErrorListener.onError(e.getLocalizedMessage());
                        }
                    }
                } catch (Exception e) {
                    // Covers failures from URL parsing, opening the connection and setting the
                    // method. The nested try keeps a listener that throws from escaping the
                    // thread.
                    try {
                        e.printStackTrace();
                        if(onErrorListener!=null){
                            onErrorListener.onError(e.getLocalizedMessage());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }).start();

    }


    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }
}

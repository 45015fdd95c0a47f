package com.obridex.library.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpJavaPost {

    private Map<String, String> headerMap;
    public boolean isJson;
    public String requestMethod;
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



    public void request(String functionName, String body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(apiServerUrl + functionName);
                    HttpsURLConnection postConnection = (HttpsURLConnection) url.openConnection();
                    postConnection.setRequestMethod(requestMethod);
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
                    postConnection.setDoOutput(true);

                    try (OutputStream os = postConnection.getOutputStream()) {
                        byte[] input = body.getBytes();
                        os.write(input, 0, input.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(onErrorListener!=null){
                            onErrorListener.onError(e.getLocalizedMessage());
                            return;
                        }
                    }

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

    private void disableSSLValidation(){
        try {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                }
            }
            };

            // Install the all-trusting trust manager
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            // Create all-trusting host name verifier
            HostnameVerifier allHostsValid = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };

            // Install the all-trusting host verifier
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
        } catch (Exception e){
            e.printStackTrace();
        }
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

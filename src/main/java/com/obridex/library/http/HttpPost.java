/*
 * Sends POST requests through the shared Volley RequestQueue held by HttpVolleyQueue, so no thread
 * is created here. Each call builds a StringRequest subclass that supplies the content type, a
 * UTF-8 body and a single api_key header when Volley asks for them. Volley later hands the reply
 * string or the error message to the listeners. trustSelfSignedSSL downloads one certificate,
 * builds a keystore holding just that certificate, and installs a TLS socket factory from it as
 * the process-wide HttpsURLConnection default.
 */
package com.obridex.library.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpPost {

    private String apiKey;
    /**
     * Taken from the HttpVolleyQueue singleton, so every instance sends through the same queue.
     */
    RequestQueue requestQueue;

    public boolean isJson = false;
    /**
     * Built the same way as in HttpJavaPost. The function name is appended directly, so the base
     * URL needs a trailing "/".
     */
    public String apiServerUrl = System.getProperty("apiServerUrl", "https://api.budget-service.example:6863/");

    private OnSuccessListener onSuccessListener;
    private OnErrorListener onErrorListener;


    public interface OnSuccessListener {
        void onSuccess(String message);
    }


    public interface OnErrorListener {
        void onError(String message);
    }

    public HttpPost(){
        requestQueue = HttpVolleyQueue.getInstance().requestQueue;
        apiKey = "YOUR_API_KEY";
    }

    /**
     * Only enqueues the request. The listener fields are read when Volley delivers, so listeners
     * set just after this call still receive the result, and HttpUtils relies on that order.
     */
    public void request(String functionName, final String body){
        String url = apiServerUrl+functionName;
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        // response
                        if(onSuccessListener != null){
                            onSuccessListener.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if(onErrorListener != null){
                            // The message can be null when the VolleyError carries none, so
                            // listeners have to accept null.
                            onErrorListener.onError(error.getLocalizedMessage());
                        }
                    }
                }
            ){
                @Override
                public String getBodyContentType(){
                    // Read when Volley builds the request, not when request was called, so a later
                    // change to isJson on this instance still takes effect.
                    if(isJson){
                        return "application/json; charset=utf-8";
                    } else {
                        return "text/plain";
                    }
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // A null body sends no body at all. UTF-8 is always supported, so the
                        // catch below is not expected to run.
                        return body == null ? null : body.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // This builds a fresh map each time, so api_key is the only custom header. The
                    // content type comes separately from getBodyContentType.
                    Map<String, String>  params = new HashMap<>();
                    params.put("api_key", apiKey);
                    return params;
                }

            };
            requestQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The download runs on the calling thread. On Android's main thread that throws, and the
     * exception is only printed. Any failure leaves the previous default socket factory in place.
     */
    public void trustSelfSignedSSL() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = new BufferedInputStream(new URL("https://www.budget-service.example/ssl/self_signed_keystore.crt").openStream());
            Certificate ca;

            try {
                ca = cf.generateCertificate(caInput);

            } finally {
                // Closed in finally so the stream is released even when certificate parsing
                // throws.
                caInput.close();

            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // A KeyStore must be loaded before use. Loading with null, null creates an empty one,
            // which then holds just the downloaded certificate under alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

            // The trust managers from this factory accept only chains that lead to that single
            // certificate, not the platform's default authorities.
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

            // Affects HttpsURLConnection instances created after this call, across the whole
            // process, including those made by HttpJavaPost.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        } catch (Exception e){
            e.printStackTrace();
        }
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

    /**
     * getHeaders reads this field at send time, so a new key applies to requests Volley has not
     * yet built.
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

}

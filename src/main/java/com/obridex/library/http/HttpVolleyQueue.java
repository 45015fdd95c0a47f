package com.obridex.library.http;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The one Volley queue every HttpPost adds its requests to. Every request is a POST whose answer
 * depends on its body, so nothing is cached.
 */
public class HttpVolleyQueue {
    private static HttpVolleyQueue ourInstance = new HttpVolleyQueue();

    public static HttpVolleyQueue getInstance() {
        return ourInstance;
    }

    public RequestQueue requestQueue;

    private HttpVolleyQueue() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }
}

/*
 * Builds, once per instance, the HTTP client and the worker pool that callers reach through public
 * fields, alongside the service URL, key and referer stored as given. The client's thread-safe
 * connection manager is capped at THREADS connections, which matches the pool's THREADS workers,
 * so every worker can hold a connection at once without waiting.
 */
package com.mirivex.android.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The map service's address, key and referer, with the one HTTP client and thread pool that
 * every tile download and API request of a GeoKit shares.
 */
public class RequestManager {

    public static final int THREADS = 4;
    /**
     * In milliseconds; it is used for both the connect timeout and the socket read timeout.
     */
    public static final int TIMEOUT = 20000;

    public String platformURL;
    public String platformKey;
    public String appReferer;
    public HttpClient client;
    public ThreadPoolExecutor executor;

    public RequestManager(String url, String key, String referer) {
        platformURL = url;
        platformKey = key;
        appReferer = referer;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        ConnManagerParams.setMaxTotalConnections(params, THREADS);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(THREADS));
        SchemeRegistry schemes = new SchemeRegistry();
        // Only plain http on port 80 is registered, so the client opens no other scheme.
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);

        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the
        // queue and a fifth thread never starts.
        executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even core threads end after 30 idle seconds, so an idle manager holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }
}

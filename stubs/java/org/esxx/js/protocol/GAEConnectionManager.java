/*
 * Registers only http, port 80, so https routes find no scheme.
 */
package org.esxx.js.protocol;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

/**
 * Stand-in for the ESXX project's Google App Engine connection manager, which no registry serves:
 * it hands every connection on to HttpClient's own thread-safe connection manager over plain
 * sockets.
 */
public class GAEConnectionManager extends ThreadSafeClientConnManager {

    public GAEConnectionManager() {
        super(new BasicHttpParams(), httpRegistry());
    }

    private static SchemeRegistry httpRegistry() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        return registry;
    }
}

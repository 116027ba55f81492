/*
 * Lets callers choose the ClientConnectionManager built for each new HTTP client.
 */
package com.veltenia.network;

import org.apache.http.conn.ClientConnectionManager;

public interface ConnectionManagerFactory {
   ClientConnectionManager createConnectionManager();
}

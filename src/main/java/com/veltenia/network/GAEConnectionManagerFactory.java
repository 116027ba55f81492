/*
 * Plugs a GAEConnectionManager in place of the wrapper's default thread-safe connection pool.
 */
package com.veltenia.network;

import org.apache.http.conn.ClientConnectionManager;
import org.esxx.js.protocol.GAEConnectionManager;

public class GAEConnectionManagerFactory implements ConnectionManagerFactory {
   @Override
   public ClientConnectionManager createConnectionManager() {
      return new GAEConnectionManager();
   }
}

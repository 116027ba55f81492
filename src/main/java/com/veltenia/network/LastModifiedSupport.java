package com.veltenia.network;

/**
 * The purpose of the interface LastModifiedSupport is to allow Plain Old Java Objects (POJO's) to support
 * that LastModified headers of web-request can be properly associated to the itself. Here we allow to set
 * and get POJO's LastModified header. The purpose is that the 
 * <pre>{@code
 * - POJO request resource and receives a header named e.g. Last-Modifed=X 
 * - POJO stores X by calling setLastModifiedToken(X)
 * - POJO performs custom resource modification and sends all data (not only the header!) to the server
 * - Server replies with a Last-Modified header (confirmation). 
 * }</pre>
 */
public interface LastModifiedSupport {
   /**
    * Holds the last Last-Modified value received for this object, which is then returned with
    * later updates.
    */
   String getLastModifiedToken();
   void setLastModifiedToken(String hval);
}

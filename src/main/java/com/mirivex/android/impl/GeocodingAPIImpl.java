/*
 * Turns autocomplete, geocode and reverse-geocode requests into form-encoded HTTP POSTs to the
 * platform URL held by the shared context's request manager, and submits each to that manager's
 * executor as a DownloadTask tagged with a numeric task type. All three methods follow one path: a
 * function code under "f", the request's own fields, then a common tail of batch separator,
 * charset, platform key, UTF-8 form entity, content-type and Referer headers. If building fails,
 * the exception is printed and the listener's matching callback gets an error response built from
 * the exception message.
 */
package com.mirivex.android.impl;

import com.mirivex.android.api.AutoCompleteRequest;
import com.mirivex.android.api.AutoCompleteResponse;
import com.mirivex.android.api.GeocodeFilter;
import com.mirivex.android.api.GeocodeRequest;
import com.mirivex.android.api.GeocodeResponse;
import com.mirivex.android.api.GeocodingAPI;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.ReverseGeocodeRequest;
import com.mirivex.android.api.ReverseGeocodeResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the geocoding API for all API operations.
 */
public class GeocodingAPIImpl implements GeocodingAPI {
	/**
	 * Shared context that every method reads platformURL, platformKey, appReferer and executor
	 * from, through its requestManager.
	 */
	private GeoKitContext gkContext = null;
	public GeocodingAPIImpl(GeoKitContext gkContext) {
		this.gkContext = gkContext;
	}
	
	@Override
	public void autoComplete(AutoCompleteRequest req, ResponseListener listener) {
		// Any exception while building the request is printed and no task is queued; the listener
		// gets an error reply (code 1203) on this caller's thread instead.
		try{
 			     // HttpPost parses the URL string as a URI, so a malformed platformURL throws here
 			     // and takes the catch path below like any other build error.
 			     HttpPost post = new HttpPost(this.gkContext.requestManager.platformURL);
			     List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			     paramList.add(new BasicNameValuePair("f", "gac"));
			     // comp is the only required field: a null comp aborts before anything is queued
			     // and yields the reply "error code = 1203|error msg = missing comp value", while
			     // an empty string is still accepted and sent.
			     if(req.getComp() == null) throw new Exception("missing comp value");
			     paramList.add(new BasicNameValuePair("comp", req.getComp()));
			     
			     if(req.getProfile() != null) 
		           paramList.add(new BasicNameValuePair("profile", req.getProfile()));
			     
			     // Fixed tail shared by all three methods; the form encoder percent-encodes the
			     // "|" value, so it travels as %7C.
			     paramList.add(new BasicNameValuePair("batch", "|"));
			     paramList.add(new BasicNameValuePair("charset", "UTF-8"));
			     paramList.add(new BasicNameValuePair("key", this.gkContext.requestManager.platformKey));
			     // Values are encoded as UTF-8 to match the charset parameter and header, so
			     // non-ASCII input such as accented street names survives the trip.
			     post.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			     post.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                             post.setHeader("Referer", this.gkContext.requestManager.appReferer);
			     // task type 3: auto complete
			     DownloadTask task = new DownloadTask(3, req, post, listener, this.gkContext);
			     // The method returns as soon as the task is queued; on success no reply is
			     // delivered from here.
			     this.gkContext.requestManager.executor.submit(task);
		}catch(Exception ex){
			ex.printStackTrace();
			// The callback is wrapped in its own try so that an exception thrown by the listener
			// is only printed and never reaches the caller.
			try{
				listener.onAutoCompleteResponse(new AutoCompleteResponse("error code = 1203|error msg = " + ex.getMessage()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void geocode(GeocodeRequest req, ResponseListener listener) {
		try{
	 			     HttpPost post = new HttpPost(this.gkContext.requestManager.platformURL);
				     List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				     // Every address field is optional and added only when non-null, so a request
				     // with all fields null is still sent with just "f", batch, charset and key.
				     paramList.add(new BasicNameValuePair("f", "g"));
				     
				     if(req.getCountry() != null)
				        paramList.add(new BasicNameValuePair("country", req.getCountry()));
				     
				     if(req.getFree() != null)
				        paramList.add(new BasicNameValuePair("free", req.getFree()));
				     
				     if(req.getState() != null)
				     paramList.add(new BasicNameValuePair("state", req.getState()));
				     
				     if(req.getCity() != null)
				     paramList.add(new BasicNameValuePair("city", req.getCity()));
				     
				     if(req.getStreet() != null)
				     paramList.add(new BasicNameValuePair("street", req.getStreet()));
				     
				     if(req.getStreetnumber() != null)
				     paramList.add(new BasicNameValuePair("streetnum", req.getStreetnumber()));
				     
				     if(req.getStreetTypePrefix() != null)
				     paramList.add(new BasicNameValuePair("typepre", req.getStreetTypePrefix()));
				     
				     if(req.getStreetTypeSuffix() != null)
				     paramList.add(new BasicNameValuePair("typesuf", req.getStreetTypeSuffix()));
				     
				     if(req.getStreetDirPrefix() != null)
				     paramList.add(new BasicNameValuePair("dirpre", req.getStreetDirPrefix()));
				     
				     if(req.getStreetDirSuffix() != null)
				     paramList.add(new BasicNameValuePair("dirsuf", req.getStreetDirSuffix()));
				     
				     if(req.getPostcode() != null)
				     paramList.add(new BasicNameValuePair("pc", req.getPostcode()));
				     
				     if(req.getLanguage() != null)
				     paramList.add(new BasicNameValuePair("lg", req.getLanguage()));
				     
				     // mx is left out when maxresponses is zero or negative: 0 sends nothing, 5
				     // sends "5".
				     if(req.getMaxresponses() > 0)
				     paramList.add(new BasicNameValuePair("mx", "" + req.getMaxresponses()));
				     
				     // An invalid filter throws from encodeFilters, which is caught below, so no
				     // request is sent and the listener gets an error reply.
				     if(req.getFilters() != null && !req.getFilters().isEmpty())
				     paramList.add(new BasicNameValuePair("filters", this.encodeFilters(req.getFilters())));
				     
				     paramList.add(new BasicNameValuePair("batch", "|"));
				     paramList.add(new BasicNameValuePair("charset", "UTF-8"));
				     paramList.add(new BasicNameValuePair("key", this.gkContext.requestManager.platformKey));
				     post.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				     post.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                                     post.setHeader("Referer", this.gkContext.requestManager.appReferer);
				     // task type 1: geocode
				     DownloadTask task = new DownloadTask(1, req, post, listener, this.gkContext);					     
				     this.gkContext.requestManager.executor.submit(task);
		}catch(Exception ex){
			ex.printStackTrace();
			try{
				listener.onGeocodeResponse(new GeocodeResponse("error code = 1203|error msg = " + ex.getMessage()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Joins each filter as its ID followed by its init-chain items, all separated by ":", with
	 * filters separated by ","; for filter A with chain [x, y] and filter B with chain [z] the
	 * result is "A:x:y,B:z". A null or blank ID, or a null or empty chain, throws and aborts the
	 * whole request. The ID is written untrimmed. An empty list returns "", though geocode only
	 * calls this with a non-empty list.
	 */
	private String encodeFilters(List<GeocodeFilter> filters) throws Exception{
            String encodeString = "";                
                for(int i=0; i<filters.size();i++){
                    GeocodeFilter gf = filters.get(i);
                     if(gf.getID() == null || gf.getID().trim().equals("")) throw new Exception("invalid geocode filter ID");
                     encodeString += gf.getID() + ":";
                     if(gf.getInitChain() == null || gf.getInitChain().isEmpty())
                         throw new Exception("invalid geocode filter init chain");
                     for(int j=0; j<gf.getInitChain().size();j++){
                         encodeString += gf.getInitChain().get(j);
                         if(j != gf.getInitChain().size() - 1){
                             encodeString += ":";
                         }
                     }                                 
                    if(i != filters.size() - 1){
                        encodeString += ",";
                    }
                }
                return encodeString;
	}

	@Override
	public void reverseGeocode(ReverseGeocodeRequest req, ResponseListener listener) {
		try{
 			     HttpPost post = new HttpPost(this.gkContext.requestManager.platformURL);
			     List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			     paramList.add(new BasicNameValuePair("f", "rv"));
			     // getPosition1 must not be null; a null position throws here and the catch below
			     // answers the listener with an error reply.
			     paramList.add(new BasicNameValuePair("x1", "" + req.getPosition1().getMercatorDegreeX()));
			     paramList.add(new BasicNameValuePair("y1", "" + req.getPosition1().getMercatorDegreeY()));

			     // A second position takes precedence: when present, x2 and y2 are sent and the
			     // radius is not looked at. Without it the radius must be zero or more, so 0 is
			     // accepted while -1 throws "missing radius or position2".
			     if(req.getPosition2() != null){
			          paramList.add(new BasicNameValuePair("x2", "" + req.getPosition2().getMercatorDegreeX()));
			          paramList.add(new BasicNameValuePair("y2", "" + req.getPosition2().getMercatorDegreeY()));				     
			     }else if(!(req.getRadius() >= 0)){
			    	 throw new Exception("missing radius or position2");
			     }else{
			     // The int cast drops any fractional part toward zero; a radius of 250.7 would be
			     // sent as "250".
			     paramList.add(new BasicNameValuePair("r", "" + (int)req.getRadius()));
			     }
			     
			     if(req.getLanguage() != null)
			        paramList.add(new BasicNameValuePair("lg", req.getLanguage()));
			     
			     if(req.getMaxresponses() > 0)
			     paramList.add(new BasicNameValuePair("mx", "" + req.getMaxresponses()));
			     
			     paramList.add(new BasicNameValuePair("batch", "|"));
			     paramList.add(new BasicNameValuePair("charset", "UTF-8"));
			     paramList.add(new BasicNameValuePair("key", this.gkContext.requestManager.platformKey));
			     post.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));	
			     post.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                             post.setHeader("Referer", this.gkContext.requestManager.appReferer);
			     // task type 2: reverse geocode
			     DownloadTask task = new DownloadTask(2, req, post, listener, this.gkContext);					     
			     this.gkContext.requestManager.executor.submit(task);
		}catch(Exception ex){
			ex.printStackTrace();
			try{
				listener.onReverseGeocodeResponse(new ReverseGeocodeResponse("error code = 1203|error msg = " + ex.getMessage()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}		
	}
}

/*
 * Builds form-encoded POST requests for three point-of-interest operations and queues each on the
 * shared executor as a DownloadTask. Each public method starts a parameter list with f=a and an
 * operation code in m, and adds the optional u and p credentials. It then checks and adds its own
 * fields, and appends batch, charset and the platform key from gkContext.requestManager. The
 * entity, headers and Referer are set on the HttpPost before it is submitted, so the request runs
 * asynchronously and results reach the listener through the task. A missing required field throws
 * inside the try, the exception is printed, and nothing is submitted.
 */
package com.mirivex.android.impl;

import com.mirivex.android.api.POIFullDataRequest;
import com.mirivex.android.api.POIPartialDataRequest;
import com.mirivex.android.api.POISearchRequest;
import com.mirivex.android.api.PointOfInterestAPI;
import com.mirivex.android.api.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/* 以下为POI服务API */
public class PointOfInterestAPIImpl implements PointOfInterestAPI {

	/**
	 * Shared context that supplies the platform URL, key, referer and executor for every request
	 * built here.
	 */
	private GeoKitContext gkContext;

	public PointOfInterestAPIImpl(GeoKitContext context) {
		gkContext = context;

	}

	public void poiFullData(POIFullDataRequest req, ResponseListener listener) {
		try {
			HttpPost post = new HttpPost(gkContext.requestManager.platformURL);

			List<NameValuePair> paramList = null;
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("f", "a"));
			paramList.add(new BasicNameValuePair("m", "g"));

			if(req.getUser()!=null)
				paramList.add(new BasicNameValuePair("u", req.getUser()));
			if(req.getPass()!=null)
				paramList.add(new BasicNameValuePair("p", req.getPass()));

			// The id is the only required field. When it is null the exception jumps straight to
			// the catch, so no task is queued and this method never calls the listener.
			if (req.getID()!=null)
				paramList.add(new BasicNameValuePair("id", req.getID()));
			else
				throw new Exception("missing poiID");


			// 其他参数
			paramList.add(new BasicNameValuePair("batch", "|"));
			paramList.add(new BasicNameValuePair("charset", "UTF-8"));
			paramList.add(new BasicNameValuePair("key",
					gkContext.requestManager.platformKey));

			// Parameters are URL-encoded as UTF-8, which matches the charset field and the
			// Content-Type header added next.
			post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
			post.addHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
			post.setHeader("Referer", gkContext.requestManager.appReferer);

			// The task gets both the built HttpPost and the original request object. The
			// partial-data and search methods pass 6 and 7 here instead of 5.
			DownloadTask task = new DownloadTask(5,
					req, post, listener, gkContext);
			gkContext.requestManager.executor.submit(task);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void poiPartialData(POIPartialDataRequest req,
			ResponseListener listener) {
		try {
			HttpPost post = new HttpPost(gkContext.requestManager.platformURL);

			List<NameValuePair> paramList = null;
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("f", "a"));
			paramList.add(new BasicNameValuePair("m", "gh"));

			if(req.getUser()!=null)
				paramList.add(new BasicNameValuePair("u", req.getUser()));
			if(req.getPass()!=null)
				paramList.add(new BasicNameValuePair("p", req.getPass()));

			// Attribute names are joined with '|', the separator given in the batch field. For
			// example, [name, tel] becomes name|tel, and an empty list sends an empty attrs value.
			if (req.getAttributeNames()!=null) {
				String attrs = "";
				for (int i = 0; i < req.getAttributeNames().size(); i++) {
					attrs = attrs + req.getAttributeNames().get(i);
					if (i != req.getAttributeNames().size() - 1)
						attrs = attrs + "|";
				}
				paramList.add(new BasicNameValuePair("attrs", attrs));
			}

			// Unlike attrs, ids are required: a null list throws. An empty list still sends ids
			// with an empty value.
			if (req.getIDs()!=null) {
				String ids = "";
				for (int i = 0; i < req.getIDs().size(); i++) {
					ids = ids + req.getIDs().get(i);
					if (i != req.getIDs().size() - 1)
						ids = ids + "|";
				}
				paramList.add(new BasicNameValuePair("ids", ids));
			} else
				throw new Exception("missing poiIDs");

			// 其他参数
			paramList.add(new BasicNameValuePair("batch", "|"));
			paramList.add(new BasicNameValuePair("charset", "UTF-8"));
			paramList.add(new BasicNameValuePair("key",
					gkContext.requestManager.platformKey));

			post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
			post.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			post.setHeader("Referer", gkContext.requestManager.appReferer);

			DownloadTask task = new DownloadTask(
					6, req, 
					post, listener, gkContext);
			gkContext.requestManager.executor.submit(task);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void poiSearch(POISearchRequest req, ResponseListener listener) {
		try {
			HttpPost post = new HttpPost(gkContext.requestManager.platformURL);

			List<NameValuePair> paramList = null;
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("f", "a"));
			paramList.add(new BasicNameValuePair("m", "s"));

			if(req.getUser()!=null)
				paramList.add(new BasicNameValuePair("u", req.getUser()));
			if(req.getPass()!=null)
				paramList.add(new BasicNameValuePair("p", req.getPass()));

			// Both bucket bounds use -1 to mean unset, and both must be set; they are sent later
			// as rs and re.
			if (req.getBucketStart()!=-1 && req.getBucketEnd()!=-1){
			} else
				throw new Exception("missing bucket range parameter");

			if (req.getAttributeNames()!=null) {
				String attrs = "";
				for (int i = 0; i < req.getAttributeNames().size(); i++) {
					attrs = attrs + req.getAttributeNames().get(i);
					if (i != req.getAttributeNames().size() - 1)
						attrs = attrs + "|";
				}
				paramList.add(new BasicNameValuePair("attrs", attrs));
			}

			paramList.add(new BasicNameValuePair("rs", "" +req.getBucketStart()));
			paramList.add(new BasicNameValuePair("re", "" +req.getBucketEnd()));
			
			// A session key replaces the whole filter. When sk is present, none of country, free,
			// lg, the coordinates, sxpr, the dates or sort are sent.
			if (req.getSessionKey() != null)
				paramList.add(new BasicNameValuePair("sk", req.getSessionKey()));
			else {
				if (req.getCountry() != null)
					paramList.add(new BasicNameValuePair("country", req.getCountry()));

				if (req.getFree() != null)
					paramList.add(new BasicNameValuePair("free", req.getFree()));

				if(req.getLanguage()!=null)
					paramList.add(new BasicNameValuePair("lg", req.getLanguage()));
				
				// Coordinates are sent only when there is no free-form query. Once point1 is
				// given, either a radius or a second corner point must follow.
				if (req.getFree() == null && req.getPoint1() != null) {
					paramList.add(new BasicNameValuePair("x1", ""
							+ req.getPoint1().getMercatorDegreeX()));
					paramList.add(new BasicNameValuePair("y1", ""
							+ req.getPoint1().getMercatorDegreeY()));

					// Integer.MAX_VALUE marks the radius as unset. A radius of 500 sends r=500 and
					// skips x2/y2; point2 is used only when the radius is unset, and if point2 is
					// also null the search fails.
					if (req.getRadius() != Integer.MAX_VALUE)
						paramList.add(new BasicNameValuePair("r", ""
								+ req.getRadius()));
					else if (req.getPoint2() != null){
						paramList.add(new BasicNameValuePair("x2", ""
								+ req.getPoint2().getMercatorDegreeX()));
						paramList.add(new BasicNameValuePair("y2", ""
								+ req.getPoint2().getMercatorDegreeY()));
					}
					else
						throw new Exception(
								"missing freeform or radius or x2 y2 parameter");
				}

				if(req.getSearchExpression()!=null)
					paramList
						.add(new BasicNameValuePair("sxpr", req.getSearchExpression()));

				// Dates and sort use -1 to mean unset, and are sent as their numeric text when
				// set.
				if (req.getStartDate() != -1)
					paramList.add(new BasicNameValuePair("ps", ""
							+ req.getStartDate()));

				if (req.getEndDate() != -1)
					paramList.add(new BasicNameValuePair("pe", ""
							+ req.getEndDate()));

				if (req.getSort() != -1)
					paramList.add(new BasicNameValuePair("so", ""+req.getSort()));
			}

			// 其他参数
			paramList.add(new BasicNameValuePair("batch", "|"));
			paramList.add(new BasicNameValuePair("charset", "UTF-8"));
			paramList.add(new BasicNameValuePair("key",
					gkContext.requestManager.platformKey));

			post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
			post.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			post.setHeader("Referer", gkContext.requestManager.appReferer);

			DownloadTask task = new DownloadTask(7, req,
					post, listener, gkContext);
			gkContext.requestManager.executor.submit(task);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

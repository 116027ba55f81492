/*
 * Builds a form-encoded routing POST (f=r) from a RouteRequest and queues it on the shared
 * executor as a DownloadTask with code 4. Start and end points are required and are sent as
 * Mercator-degree x1/y1 and x2/y2. Vias, transport mode, option mask and distance unit follow,
 * then the common batch, charset and key fields. Any validation error is thrown inside the try,
 * printed, and no task is submitted.
 */
package com.mirivex.android.impl;

import com.mirivex.android.Position;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.RouteRequest;
import com.mirivex.android.api.RoutingAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/* 以下为路径规划API */
public class RoutingAPIImpl implements RoutingAPI {

	/**
	 * Context that supplies the platform URL, key, referer and executor for the request.
	 */
	private GeoKitContext gkContext;

	public RoutingAPIImpl(GeoKitContext context) {
		gkContext = context;

	}

	/**
	 * 路径规划请求接口 参考{@link RouteRequest}
	 */
	public void route(RouteRequest req, ResponseListener listener) {
		try {
			HttpPost post = new HttpPost(gkContext.requestManager.platformURL);

			List<NameValuePair> paramList = null;
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("f", "r"));
			if (req.getStart() != null)
				paramList.add(new BasicNameValuePair("x1", ""
						+ req.getStart().getMercatorDegreeX()));
			else
				throw new Exception("missing start longitude or latitude");

			// Checks the start point again so that y1 is added right after x1; a null start has
			// already thrown above.
			if (req.getStart() != null)
				paramList.add(new BasicNameValuePair("y1", ""
						+ req.getStart().getMercatorDegreeY()));
			else
				throw new Exception("missing start longitude or latitude");

			if (req.getEnd() != null)
				paramList.add(new BasicNameValuePair("x2", ""
						+ req.getEnd().getMercatorDegreeX()));
			else
				throw new Exception("missing end longitude or latitude");
			
			if (req.getEnd() != null)
				paramList.add(new BasicNameValuePair("y2", ""
						+ req.getEnd().getMercatorDegreeY()));
			else
				throw new Exception("missing end longitude or latitude");

			// Via points are flattened into one comma-separated list of coordinate pairs. For
			// example, vias A and B give ax,ay,bx,by, with nothing but a comma between pairs.
			if (req.getVias() != null && req.getVias().size() > 0) {
				String vias = "";
				for (int i = 0; i < req.getVias().size(); i++) {
					vias = vias + ((Position) req.getVias().get(i)).getMercatorDegreeX() 
							+ ","+((Position) req.getVias().get(i)).getMercatorDegreeY();
					if (i != req.getVias().size() - 1)
						vias = vias + ",";
				}

				paramList.add(new BasicNameValuePair("v", vias));
			}

			// A transport mode of -1 means unset, and then tp is left out.
			if (req.getTransportMode() != -1)
				paramList
						.add(new BasicNameValuePair("tp", "" + req
								.getTransportMode()));

			// Bit 8 of the mask decides the op value. If it is set, the mask is sent unchanged;
			// otherwise bit 4 is forced on, so mask 1 is sent as 5 while mask 9 stays 9.
			if ((req.getOptionMask() & 8) == 8)
				paramList
						.add(new BasicNameValuePair("op", "" + req.getOptionMask()));
			else

				paramList.add(new BasicNameValuePair("op", ""
						+ (req.getOptionMask() | 4)));

			// Here u carries the distance unit, not a user name as in the point-of-interest
			// requests.
			if(req.getDistanceUnit()!=null)
				paramList.add(new BasicNameValuePair("u", req.getDistanceUnit()));

			// 其他参数
			paramList.add(new BasicNameValuePair("batch", "|"));
			paramList.add(new BasicNameValuePair("charset", "UTF-8"));
			paramList.add(new BasicNameValuePair("key",
					gkContext.requestManager.platformKey));

			post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
			post.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			post.setHeader("Referer", gkContext.requestManager.appReferer);

			DownloadTask task = new DownloadTask(4, req,
					post, listener, gkContext);
			gkContext.requestManager.executor.submit(task);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

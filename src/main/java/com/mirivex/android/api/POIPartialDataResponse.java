/*
 * Parses a line-based reply to a partial POI data request into POI objects, or into an error code
 * and message. Rows are split on newlines and fields on '|'. The first row is skipped and the
 * second holds the server time. Each later row whose first field is POI becomes one entry, and
 * other row types are ignored.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class POIPartialDataResponse {

	private List<POI> pois;
	private int serverTime;
	private String errorCode, errorMessage;
	
	@SuppressWarnings("unchecked")
	public POIPartialDataResponse (String content, POIPartialDataRequest req) throws Exception {
		
		// A null reply also takes the error path, and then the POI list stays null rather than
		// empty.
		if (content == null || content.startsWith("error")) {
			
			pois = null;

			String[] error = LineTokenizer.error(content);
			errorCode = error[0];
			errorMessage = error[1];

			return;
		}
			else {
			pois = new ArrayList<POI>();
			LineTokenizer nextToken = new LineTokenizer('\n');	
			LineTokenizer value = new LineTokenizer('|');	
			
			nextToken.init(content);			

			// skip the first line
			nextToken.nextToken();

			// The second row is parsed as an int, so a non-numeric value throws and construction
			// fails.
			serverTime = Integer.parseInt(nextToken.nextToken());

			while (nextToken.hasMoreTokens()) {
				value.init(nextToken.nextToken());
				String objectType = value.nextToken();				
				
				if (objectType.equals("POI")) {
					
					POI p = new POI();
					
					p.setID(value.nextToken());
					p.setLastUpdateDate(Integer.parseInt(value.nextToken()));
					p.setStartDate(Integer.parseInt(value.nextToken()));
					p.setEndDate(Integer.parseInt(value.nextToken()));
					p.setPosition(new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), 
							Double.parseDouble(value.nextToken())));

					value.nextToken(); //Distance (ignored here)

					// One token is read for each attribute name of the request, in the request's
					// order, so each row must carry at least that many trailing values. Each
					// __CR__ marker in a value becomes a newline.
					List<POIAttribute> attributes = new ArrayList<POIAttribute>();
					for (int j = 0; j < req.getAttributeNames().size(); j++) {
						attributes.add(new POIAttribute((String) req.getAttributeNames().get(j), 
								value.nextToken().replaceAll("__CR__", "\n"), -1, -1, null));
					}
					p.setAttributes(attributes);

					pois.add(p);
				}
			}
		}
	}
	
	public List<POI> getPois() {
		return pois;
	}

	public int getServerTime() {
		return serverTime;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

/*
 * Parses a reply to a POI search into its parts: status, center point, bounding box, center
 * address, matching POIs and candidate addresses. Rows are split on newlines and fields on '|',
 * and the first field of each row selects how the rest is read. Rows are handled in arrival order,
 * and some rows depend on earlier ones. Unknown row types are skipped, and an error reply fills
 * only the error code and message.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class POISearchResponse {

	private Position center, point1, point2;
	private int searchStatus, serverTime, totalResponses;
	private String sessionKey, errorCode, errorMessage;

	private Address centerAddress;
	private List<POI> pois;
	private List<Address> ambigiousAddresses;

	@SuppressWarnings("unchecked")
	public POISearchResponse (String content, POISearchRequest req) throws Exception{
		
		// A null reply also takes the error path, and both lists stay null.
		if (content == null || content.startsWith("error")) {
			
			ambigiousAddresses = null;
			pois = null;

			String[] error = LineTokenizer.error(content);
			errorCode = error[0];
			errorMessage = error[1];

			return;
		}

		pois = new ArrayList<POI>();
		ambigiousAddresses = new ArrayList<Address>();
		
		LineTokenizer nextToken = new LineTokenizer('\n');
		LineTokenizer value = new LineTokenizer('|');
		nextToken.init(content); 

		// The first row is read and discarded, because type is overwritten before use.
		String type = nextToken.nextToken();	
		while (nextToken.hasMoreTokens()) {
			value.init(nextToken.nextToken());
			type = value.nextToken();
			if (type.equals("STATUS")) {
				int status = Integer.parseInt(value.nextToken());
				// A negative status is kept as the search status and the rest of the row is
				// skipped. For example, STATUS|-3 gives status -3, while STATUS|12|k|500 gives
				// status 0, 12 responses, session key k and server time 500.
				if (status < 0) {
					searchStatus = status;
					continue;
				}
				searchStatus = 0;
				totalResponses = status;
				sessionKey = value.nextToken();
				serverTime = Integer.parseInt(value.nextToken());
			} else if (type.equals("CENTER")) {
				center = new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken()));
			} else if (type.equals("BBOX")) {
				String x1, y1, x2, y2;
				x1 = value.nextToken();
				y1 = value.nextToken();
				x2 = value.nextToken();
				y2 = value.nextToken();
				// Rows with placeholder coordinates are skipped, so the previous corners, or null,
				// remain.
				if (x1.equals("?") || y1.equals("?") || x2.equals("-?") || y2.equals("-?")) {
					continue;
				}				
				// The second coordinate pair becomes point1 and the first pair becomes point2.
				point1 = new Position(Position.MERCATOR_DEGREE, Double.parseDouble(x2), Double.parseDouble(y2));
				point2 = new Position(Position.MERCATOR_DEGREE, Double.parseDouble(x1), Double.parseDouble(y1));
			} else if (type.equals("ADDR")) {
				// The address takes the position from the CENTER row, so CENTER must come first,
				// or the position is null.
				centerAddress = new Address();
				centerAddress.setPosition(center);
				centerAddress.setDisplayForm(value.nextToken());
				centerAddress.setCountry(value.nextToken());
			} else if (type.equals("POI")) {
				POI p = new POI();
				p.setID(value.nextToken());
				p.setLastUpdateDate(Integer.parseInt(value.nextToken()));
				p.setStartDate(Integer.parseInt(value.nextToken()));
				p.setEndDate(Integer.parseInt(value.nextToken()));
				p.setPosition(new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), 
						Double.parseDouble(value.nextToken())));
				
				// Unlike the partial data reply, the distance field is parsed and stored here.
				p.setDistance(Float.parseFloat(value.nextToken()));

				List<POIAttribute> attributes = new ArrayList<POIAttribute>();
				for (int i = 0; i < req.getAttributeNames().size(); i++) {
					String attVal = value.nextToken();
					attVal = attVal.replaceAll("__CR__", "\n");
					// The replacement "\\|" stands for a literal '|' in replaceAll, so each
					// __PIPE__ marker turns back into the separator character.
					attVal = attVal.replaceAll("__PIPE__", "\\|");
					attributes.add(new POIAttribute((String) req.getAttributeNames().get(i), attVal, 
							-1, -1, null));
				}
				p.setAttributes(attributes);
				
				pois.add(p);
			} else if (type.equals("RES")) {
				// Each RES row adds one candidate address with a score, a position, a display form
				// and a country.
				Address a = new Address();
				a.setScore(Float.parseFloat(value.nextToken()));
				a.setPosition(new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), 
						Double.parseDouble(value.nextToken())));
				a.setDisplayForm(value.nextToken());
				a.setCountry(value.nextToken());
				ambigiousAddresses.add(a);
			}
		}
	}

	public List<Address> getAmbigiousAddresses() {
		return ambigiousAddresses;
	}

	public Address getCenterAddress() {
		return centerAddress;
	}

	public Position getCenter() {
		return center;
	}

	public Position getPoint1() {
		return point1;
	}

	public Position getPoint2() {
		return point2;
	}

	public List<POI> getPois() {
		return pois;
	}

	public int getSearchStatus() {
		return searchStatus;
	}

	public int getServerTime() {
		return serverTime;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public int getTotalResponses() {
		return totalResponses;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

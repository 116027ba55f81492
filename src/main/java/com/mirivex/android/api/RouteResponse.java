/*
 * Parses a routing reply into a Route. Each newline-separated row is keyed by its first '|' field.
 * SUMMARY sets the unit, length, time and bounds, GEOMETRY and LEVELS are decoded from compact
 * character strings, and each INSTRUCTION adds one instruction. An error reply or a null reply
 * leaves route null and fills the error code and message.
 */
package com.mirivex.android.api;

import com.mirivex.android.Box;
import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteResponse {

	private Route route;
	private String errorCode, errorMessage;

	public RouteResponse (String content) throws Exception {
		
		if (content == null || content.startsWith("error")) {
			
			route = null;

			String[] error = LineTokenizer.error(content);
			errorCode = error[0];
			errorMessage = error[1];

			return;
		}
		
		route = new Route();
		List<RouteInstruction> instructions = new ArrayList<RouteInstruction>();
		route.setInstructions(instructions);
		LineTokenizer st = new LineTokenizer('\n'); 
		LineTokenizer value = new LineTokenizer('|');
		st.init(content);

		// No header row is skipped, and rows of unknown type are ignored.
		while (st.hasMoreTokens()) {
			String routeStr = st.nextToken();

			value.init(routeStr);
			String objectType = value.nextToken();
			
			if (objectType.equals("SUMMARY")) {
				route.setDistanceUnit(value.nextToken());
				route.setLength(Float.parseFloat(value.nextToken()));
				route.setTime(Float.parseFloat(value.nextToken()));			
				Position sw = new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken()));
				Position ne = new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken()));
				// The bounds are built from the southwest corner first, then the northeast corner,
				// in the order the fields arrive.
				route.setBounds(new Box(sw, ne));
			} else if (objectType.equals("GEOMETRY")) {
				// The raw remainder after "GEOMETRY|" is decoded instead of a tokenizer field.
				// Encoded characters can include '|' (code 124), which the '|' tokenizer would
				// split on.
				route.setGeometryPositions(decodePoints(routeStr.substring("GEOMETRY".length() + 1)));
			} else if (objectType.equals("LEVELS")) { 
				// The array is sized from the decoded positions, so a GEOMETRY row must come
				// before LEVELS, or getGeometryPositions() is null.
				route.setGeometryLevels(decodeLevels(routeStr.substring("LEVELS".length() + 1), 
						route.getGeometryPositions().length));
			} else if (objectType.equals("INSTRUCTION")) {
				RouteInstruction desc = new RouteInstruction();
				desc.setID(Integer.parseInt(value.nextToken()));
				desc.setLength(Float.parseFloat(value.nextToken()));
				desc.setTime(Float.parseFloat(value.nextToken()));
				desc.setPosition(new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken())));
				desc.setVertexIndex(Integer.parseInt(value.nextToken()));
				
				Map<String, String> atts = new HashMap<String, String>();
				// The remaining fields are read two at a time as key and value, so they must come
				// in pairs.
				while (value.hasMoreTokens()) {
					atts.put(value.nextToken(), value.nextToken());
				}
				desc.setAttributes(atts);

				instructions.add(desc);
			} 
		}
	}
	
	/**
	 * Function for decoding levels, returns size sized array
	 * 
	 * @param encoded Encoded levels string
	 * @param size The size of the array
	 * @return decoded values array
	 */
	private int[] decodeLevels(String encoded, int size) {
		int[] coordValues = new int[size];
		int i = 0, index = 0;
		int len = encoded.length();
		int b, shift, result;

		// Slots past the last decoded value stay 0. More values than size would write past the
		// array and throw.
		while (index < len) {
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++);

				// Each character maps to a number: codes above 128 lose 128, and others lose 63.
				// The low six bits are added at shifts of 0, 6, 12 and so on, and a mapped value
				// of 64 or more means another character follows.
				if ((b) > 128) 
					b = b - 128;
				else 
					b = b - 63;

				result |= (b & 0x3f) << shift;
				shift += 6;
			} while (b >= 64);

			// The low bit gives the sign. For example, 'A' (65) maps to 2, which is even, so the
			// value is 1. '@' (64) maps to 1, which is odd, so the value is ~0 = -1.
			coordValues[i++] = ((result & 1) == 1 ? ~(result >> 1) : (result >> 1));
		}
		return coordValues;
	}

	/**
	 * Function for decoding geometry, returns array of decoded coordinates
	 * 
	 * @param encoded Encoded geometry string
	 * @return decoded array of coordinates
	 */
	private Position[] decodePoints(String encoded) {
		ArrayList<Position> coordList = new ArrayList<Position>();
		int lat = 0, lng = 0;
		int index = 0;
		int len = encoded.length();
		int b, shift, result, dlat, dlng;

		// Each point takes two encoded values, a longitude delta and then a latitude delta, read
		// in the same way as decodeLevels. A string that ends partway through a value throws
		// StringIndexOutOfBoundsException.
		while (index < len) {
			shift = 0;
			result = 0;

			do {
				b = encoded.charAt(index++);

				if ((b) > 128) 
					b = b - 128;
				else 
					b = b - 63;

				result |= (b & 0x3f) << shift;
				shift += 6;
			} while (b >= 64);

			dlng = ((result & 1) == 1 ? ~(result >> 1) : (result >> 1));		

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++);

				if ((b) > 128) 
					b = b - 128;
				else 
					b = b - 63;

				result |= (b & 0x3f) << shift;
				shift += 6;

			} while (b >= 64);

			dlat = ((result & 1) == 1 ? ~(result >> 1) : (result >> 1));

			// The deltas are added to running totals, so each point is relative to the one before
			// it.
			lat += dlat;
			lng += dlng;

			// The totals are in units of 1e-5 degree. For example, "AA" gives deltas 1 and 1, so
			// the first point is (0.00001, 0.00001).
			coordList.add(new Position(Position.MERCATOR_DEGREE, (lng * 1e-5), (lat * 1e-5)));
		}
		Position[] res = new Position[coordList.size()];
		res = coordList.toArray(res);
		return res;
	}
	
	public Route getRoute() {
		return route;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

/*
 * Checks Position's conversions for one point. Mercator X equals the longitude in degrees, and
 * Mercator Y equals ln(tan(pi/4 + lat/2)) in degrees. The Lambert2e values must match within 0.05,
 * and converting them back must give the same WGS84 position within 1e-6 degrees.
 */
package com.mirivex.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The coordinate kinds Position converts between. */
public class PositionTest {

    @Test
    public void convertsWgs84ToMercatorDegreesAndLambert2e() {
        Position eiffel = new Position(Position.WGS84, 2.2945, 48.8583);
        assertEquals(2.2945, eiffel.getMercatorDegreeX(), 1e-12);
        assertEquals(Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(48.8583) / 2))), eiffel.getMercatorDegreeY(), 1e-12);
        assertEquals(48.8583, eiffel.getWGS84Latitude(), 1e-12);
        // EPSG:27572 (NTF Paris / Lambert zone II, NTF to WGS 84 (1))
        assertEquals(596916.02, eiffel.getLambert2eX(), 0.05);
        assertEquals(2428885.80, eiffel.getLambert2eY(), 0.05);
        Position back = new Position(Position.LAMBERT2E, 596916.02, 2428885.80);
        assertEquals(48.8583, back.getWGS84Latitude(), 1e-6);
        assertEquals(2.2945, back.getWGS84Longitude(), 1e-6);
    }
}

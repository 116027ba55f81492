/*
 * Converts a coordinate pair between the four Position kinds by routing every pair through WGS84
 * longitude and latitude in degrees: toWGS84 brings the input there, and convertCoord then
 * projects it to the target. The Lambert branches also shift datum by passing through geocentric
 * metres on each ellipsoid with a fixed three-value offset. They solve latitudes by a fixed number
 * of iterations. Every method is static and keeps no state.
 */
package com.mirivex.android.api;

/**
 * Coordinate conversions between the kinds of Position: MERCATOR_DEGREE (x = longitude, y = the
 * spherical Mercator northing in degrees), WGS84 (longitude, latitude), LAMBERT2E (Lambert II
 * etendu metres on NTF) and MERCATOR_METER (spherical Mercator metres). Each call returns a new
 * array.
 */
public class Converter {

    public static final int MERCATOR_DEGREE = 0;
    public static final int WGS84 = 1;
    public static final int LAMBERT2E = 2;
    public static final int MERCATOR_METER = 3;

    /** Sphere radius of MERCATOR_METER. */
    private static final double MERCATOR_RADIUS = 6378137.0;

    // WGS84 and NTF (Clarke 1880 IGN) ellipsoids, and the NTF to WGS84 shift in metres
    private static final double WGS84_A = 6378137.0, WGS84_F = 1 / 298.257223563;
    private static final double NTF_A = 6378249.2, NTF_B = 6356515.0;
    private static final double[] NTF_TO_WGS84 = { -168, -60, 320 };

    // Lambert II etendu: cone constant, radius, false origin, Paris meridian
    private static final double L2E_N = 0.7289686274, L2E_C = 11745793.39;
    private static final double L2E_XS = 600000.0, L2E_YS = 8199695.768;
    private static final double L2E_LON0 = Math.toRadians(2.33722917);

    public static double[] convertCoord(int fromType, int toType, double[] xy) {
        // Equal types return a copy without checking the type, so even an unknown value is
        // accepted here. Unequal types throw IllegalArgumentException when either one is unknown.
        if (fromType == toType) {
            return new double[] { xy[0], xy[1] };
        }
        double[] lonLat = toWGS84(fromType, xy);
        switch (toType) {
        case WGS84:
            return lonLat;
        case MERCATOR_DEGREE:
            // Forward Mercator in degrees: latitude 45 gives ln(tan(67.5°)) = ln(2.4142) = 0.8814
            // rad, or about 50.50°; longitude is kept as it is.
            return new double[] { lonLat[0], Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lonLat[1]) / 2))) };
        case MERCATOR_METER:
            double[] md = convertCoord(WGS84, MERCATOR_DEGREE, lonLat);
            // Converts degrees to arc length on the sphere: one degree of longitude is 0.0174533 ×
            // 6378137 ≈ 111319.5 m.
            return new double[] { Math.toRadians(md[0]) * MERCATOR_RADIUS, Math.toRadians(md[1]) * MERCATOR_RADIUS };
        case LAMBERT2E:
            return wgs84ToLambert2e(lonLat);
        default:
            throw new IllegalArgumentException("unknown coordinate type " + toType);
        }
    }

    private static double[] toWGS84(int type, double[] xy) {
        switch (type) {
        case WGS84:
            return new double[] { xy[0], xy[1] };
        case MERCATOR_DEGREE:
            // Inverse of the forward MERCATOR_DEGREE formula in convertCoord: 2·atan(exp(y)) − π/2
            // takes 50.50° back to 45°.
            return new double[] { xy[0], Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(xy[1]))) - Math.PI / 2) };
        case MERCATOR_METER:
            return toWGS84(MERCATOR_DEGREE, new double[] { Math.toDegrees(xy[0] / MERCATOR_RADIUS), Math.toDegrees(xy[1] / MERCATOR_RADIUS) });
        case LAMBERT2E:
            return lambert2eToWGS84(xy);
        default:
            throw new IllegalArgumentException("unknown coordinate type " + type);
        }
    }

    private static double[] wgs84ToLambert2e(double[] lonLat) {
        // First step: WGS84 longitude and latitude at height 0 become geocentric metres; f(2 − f)
        // is the squared eccentricity derived from the flattening.
        double[] geo = toGeocentric(Math.toRadians(lonLat[0]), Math.toRadians(lonLat[1]), WGS84_A, WGS84_F * (2 - WGS84_F));
        double eNtf2 = 1 - (NTF_B * NTF_B) / (NTF_A * NTF_A);
        // Subtracting the shift moves the point into the NTF frame, and lambert2eToWGS84 adds it
        // for the reverse, so the two signs must stay opposite.
        double[] ntf = toGeographic(geo[0] - NTF_TO_WGS84[0], geo[1] - NTF_TO_WGS84[1], geo[2] - NTF_TO_WGS84[2], NTF_A, eNtf2);
        double e = Math.sqrt(eNtf2);
        double sin = Math.sin(ntf[1]);
        // Isometric latitude on the Clarke ellipsoid; the cone then maps it to a radius r from the
        // projection pole and an angle gamma from the Paris meridian.
        double iso = Math.log(Math.tan(Math.PI / 4 + ntf[1] / 2) * Math.pow((1 - e * sin) / (1 + e * sin), e / 2));
        double r = L2E_C * Math.exp(-L2E_N * iso);
        double gamma = L2E_N * (ntf[0] - L2E_LON0);
        return new double[] { L2E_XS + r * Math.sin(gamma), L2E_YS - r * Math.cos(gamma) };
    }

    private static double[] lambert2eToWGS84(double[] xy) {
        double dx = xy[0] - L2E_XS, dy = L2E_YS - xy[1];
        double r = Math.sqrt(dx * dx + dy * dy);
        double lon = L2E_LON0 + Math.atan2(dx, dy) / L2E_N;
        double iso = -Math.log(r / L2E_C) / L2E_N;
        double eNtf2 = 1 - (NTF_B * NTF_B) / (NTF_A * NTF_A);
        double e = Math.sqrt(eNtf2);
        double lat = 2 * Math.atan(Math.exp(iso)) - Math.PI / 2;
        // Starts from the spherical latitude and refines it exactly 20 times, with no convergence
        // test, to fold in the ellipsoid's eccentricity.
        for (int i = 0; i < 20; i++) {
            double sin = Math.sin(lat);
            lat = 2 * Math.atan(Math.pow((1 + e * sin) / (1 - e * sin), e / 2) * Math.exp(iso)) - Math.PI / 2;
        }
        double[] geo = toGeocentric(lon, lat, NTF_A, eNtf2);
        // Back to WGS84: NTF geocentric plus the shift, then geographic on the WGS84 ellipsoid,
        // then radians to degrees.
        double[] wgs = toGeographic(geo[0] + NTF_TO_WGS84[0], geo[1] + NTF_TO_WGS84[1], geo[2] + NTF_TO_WGS84[2], WGS84_A, WGS84_F * (2 - WGS84_F));
        return new double[] { Math.toDegrees(wgs[0]), Math.toDegrees(wgs[1]) };
    }

    /** Geographic radians at height 0 to geocentric metres, for an ellipsoid of axis a and squared eccentricity e2. */
    private static double[] toGeocentric(double lon, double lat, double a, double e2) {
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        return new double[] { n * Math.cos(lat) * Math.cos(lon), n * Math.cos(lat) * Math.sin(lon), n * (1 - e2) * Math.sin(lat) };
    }

    /** Geocentric metres to geographic radians {lon, lat}. */
    private static double[] toGeographic(double x, double y, double z, double a, double e2) {
        double p = Math.sqrt(x * x + y * y);
        // Starting guess for latitude; the loop then refines it exactly 10 times, with no
        // convergence test.
        double lat = Math.atan2(z, p * (1 - e2));
        for (int i = 0; i < 10; i++) {
            double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
            lat = Math.atan2(z + e2 * n * Math.sin(lat), p);
        }
        return new double[] { Math.atan2(y, x), lat };
    }
}

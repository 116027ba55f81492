package stubs.mapservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Stand-in for the map service's routing (f=r): shortest-time routes over the road list of
 * MapData, answered as SUMMARY, GEOMETRY, LEVELS and INSTRUCTION lines.
 */
public class Router {

    /** Level mask of a point shown at every zoom, and of one shown only at street zooms (SDK zoom 9 and up). */
    static final int ALL_ZOOMS = 0x407F, STREET_ZOOMS = 0x0F;
    static final double FOOT_SPEED = 5;

    private static class Node {
        double lat, lon;
        List<Edge> edges = new ArrayList<Edge>();
    }

    private static class Edge {
        Node to;
        MapData.Road road;
        double length;
    }

    /** A point of the route and the road of the segment that leaves it. */
    private static class Step {
        double lat, lon;
        String road;
        double speed;
        boolean via, major;

        Step(double lat, double lon, String road, double speed, boolean major) {
            this.lat = lat;
            this.lon = lon;
            this.road = road;
            this.speed = speed;
            this.major = major;
        }
    }

    private List<Node> nodes = new ArrayList<Node>();

    public Router(MapData data) {
        Map<String, Node> byKey = new HashMap<String, Node>();
        for (MapData.Road road : data.roads) {
            Node previous = null;
            for (double[] p : road.points) {
                String key = p[0] + "," + p[1];
                Node n = byKey.get(key);
                if (n == null) {
                    n = new Node();
                    n.lat = p[0];
                    n.lon = p[1];
                    byKey.put(key, n);
                    nodes.add(n);
                }
                if (previous != null) {
                    link(previous, n, road);
                    link(n, previous, road);
                }
                previous = n;
            }
        }
    }

    private void link(Node from, Node to, MapData.Road road) {
        Edge e = new Edge();
        e.to = to;
        e.road = road;
        e.length = MapData.distance(from.lat, from.lon, to.lat, to.lon);
        from.edges.add(e);
    }

    private Node nearest(double lat, double lon) {
        Node best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Node n : nodes) {
            double d = MapData.distance(lat, lon, n.lat, n.lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = n;
            }
        }
        return best;
    }

    private static double speed(MapData.Road road, boolean foot) {
        return foot ? FOOT_SPEED : road.speed;
    }

    /** The edges of the fastest way from one node to another (Dijkstra on travel time). */
    private List<Edge> fastest(Node from, Node to, boolean foot) {
        final Map<Node, Double> time = new HashMap<Node, Double>();
        Map<Node, Edge> via = new HashMap<Node, Edge>();
        Map<Node, Node> previous = new HashMap<Node, Node>();
        PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>(11, new java.util.Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return Double.compare((Double) a[1], (Double) b[1]);
            }
        });
        time.put(from, 0.0);
        queue.add(new Object[] { from, 0.0 });
        while (!queue.isEmpty()) {
            Object[] head = queue.poll();
            Node n = (Node) head[0];
            double t = (Double) head[1];
            if (n == to) {
                break;
            }
            if (t > time.get(n)) {
                continue;
            }
            for (Edge e : n.edges) {
                double nt = t + e.length / speed(e.road, foot);
                Double old = time.get(e.to);
                if (old == null || nt < old) {
                    time.put(e.to, nt);
                    via.put(e.to, e);
                    previous.put(e.to, n);
                    queue.add(new Object[] { e.to, nt });
                }
            }
        }
        List<Edge> path = new ArrayList<Edge>();
        for (Node n = to; n != from && via.containsKey(n); n = previous.get(n)) {
            path.add(0, via.get(n));
        }
        return path;
    }

    /**
     * The reply to a route request through the given points (lat, lon pairs: start, vias, end).
     * unit is KM or MI; option is the request's op mask.
     */
    public String route(List<double[]> points, boolean foot, String unit, int option) {
        List<Step> steps = new ArrayList<Step>();
        for (int leg = 0; leg + 1 < points.size(); leg++) {
            double[] a = points.get(leg), b = points.get(leg + 1);
            Node from = nearest(a[0], a[1]), to = nearest(b[0], b[1]);
            List<Edge> path = fastest(from, to, foot);
            MapData.Road first = path.isEmpty() ? from.edges.get(0).road : path.get(0).road;
            MapData.Road last = path.isEmpty() ? first : path.get(path.size() - 1).road;
            Step start = add(steps, a[0], a[1], first, foot);
            start.road = first.name;
            start.speed = speed(first, foot);
            start.via = leg > 0;
            add(steps, from.lat, from.lon, first, foot);
            for (Edge e : path) {
                steps.get(steps.size() - 1).road = e.road.name;
                steps.get(steps.size() - 1).speed = speed(e.road, foot);
                add(steps, e.to.lat, e.to.lon, e.road, foot);
            }
            steps.get(steps.size() - 1).road = last.name;
            steps.get(steps.size() - 1).speed = speed(last, foot);
            add(steps, b[0], b[1], last, foot);
        }
        double factor = "MI".equals(unit) ? 1 / 1609.344 : 1 / 1000.0;
        double[] metres = new double[steps.size()], minutes = new double[steps.size()];
        for (int i = 1; i < steps.size(); i++) {
            Step p = steps.get(i - 1), s = steps.get(i);
            double d = MapData.distance(p.lat, p.lon, s.lat, s.lon);
            metres[i] = metres[i - 1] + d;
            minutes[i] = minutes[i - 1] + d / 1000 / p.speed * 60;
        }

        List<Integer> at = new ArrayList<Integer>();
        List<String[]> attributes = new ArrayList<String[]>();
        at.add(0);
        attributes.add(new String[] { "START", compass(steps, 0), steps.get(0).road });
        for (int i = 1; i < steps.size() - 1; i++) {
            Step s = steps.get(i);
            if (s.via) {
                at.add(i);
                attributes.add(new String[] { "VIA", compass(steps, i), s.road });
            } else if (!s.road.equals(steps.get(i - 1).road)) {
                String heading = turn(steps, i);
                at.add(i);
                attributes.add(new String[] { heading.equals("STRAIGHT") ? "CONTINUE" : "TURN", heading, s.road });
            }
        }
        int lastIndex = steps.size() - 1;
        at.add(lastIndex);
        attributes.add(new String[] { "END", "", steps.get(lastIndex).road });

        StringBuilder reply = new StringBuilder();
        double swLat = 90, swLon = 180, neLat = -90, neLon = -180;
        for (Step s : steps) {
            swLat = Math.min(swLat, s.lat);
            swLon = Math.min(swLon, s.lon);
            neLat = Math.max(neLat, s.lat);
            neLon = Math.max(neLon, s.lon);
        }
        reply.append("SUMMARY|").append("MI".equals(unit) ? "MI" : "KM").append('|').append(number(metres[lastIndex] * factor))
                .append('|').append(number(minutes[lastIndex])).append('|').append(MapData.format(swLon)).append('|')
                .append(MapData.format(MapData.mercatorY(swLat))).append('|').append(MapData.format(neLon)).append('|')
                .append(MapData.format(MapData.mercatorY(neLat))).append('\n');
        if ((option & 8) == 0) {
            StringBuilder geometry = new StringBuilder(), levels = new StringBuilder();
            long x = 0, y = 0;
            for (int i = 0; i < steps.size(); i++) {
                Step s = steps.get(i);
                long nx = Math.round(s.lon * 1e5), ny = Math.round(MapData.mercatorY(s.lat) * 1e5);
                encode(geometry, nx - x);
                encode(geometry, ny - y);
                x = nx;
                y = ny;
                encode(levels, at.contains(i) || s.major ? ALL_ZOOMS : STREET_ZOOMS);
            }
            reply.append("GEOMETRY|").append(geometry).append('\n');
            reply.append("LEVELS|").append(levels).append('\n');
        }
        if ((option & 3) != 3) {
            for (int k = 0; k < at.size(); k++) {
                int i = at.get(k), next = k + 1 < at.size() ? at.get(k + 1) : i;
                Step s = steps.get(i);
                String[] a = attributes.get(k);
                reply.append("INSTRUCTION|").append(k).append('|').append(number((metres[next] - metres[i]) * factor)).append('|')
                        .append(number(minutes[next] - minutes[i])).append('|').append(MapData.format(s.lon)).append('|')
                        .append(MapData.format(MapData.mercatorY(s.lat))).append('|').append(i).append("|man-type|").append(a[0]);
                if (a[1].length() > 0) {
                    reply.append("|man-heading|").append(a[1]);
                }
                reply.append("|street|").append(a[2]).append('\n');
            }
        }
        return reply.toString();
    }

    /** Adds a route point unless it lies within a metre of the last one; returns the step at that place. */
    private Step add(List<Step> steps, double lat, double lon, MapData.Road road, boolean foot) {
        if (!steps.isEmpty()) {
            Step last = steps.get(steps.size() - 1);
            if (MapData.distance(last.lat, last.lon, lat, lon) < 1) {
                return last;
            }
        }
        Step s = new Step(lat, lon, road.name, speed(road, foot), road.speed >= 80);
        steps.add(s);
        return s;
    }

    private static double bearing(List<Step> steps, int from) {
        Step a = steps.get(from), b = steps.get(Math.min(from + 1, steps.size() - 1));
        return MapData.bearing(a.lat, a.lon, b.lat, b.lon);
    }

    /** N, NE, E, SE, S, SW, W or NW: the direction of the segment that leaves the point. */
    private static String compass(List<Step> steps, int i) {
        String[] names = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
        return names[(int) Math.round(bearing(steps, i) / 45) % 8];
    }

    /** STRAIGHT, or LEFT1..3 / RIGHT1..3 (slight, plain, sharp) for the turn made at point i. */
    static String turn(List<Step> steps, int i) {
        double angle = bearing(steps, i) - bearing(steps, i - 1);
        angle = ((angle % 360) + 540) % 360 - 180;
        double a = Math.abs(angle);
        if (a < 20) {
            return "STRAIGHT";
        }
        return (angle < 0 ? "LEFT" : "RIGHT") + (a < 45 ? 1 : a < 135 ? 2 : 3);
    }

    private static String number(double v) {
        return String.format(Locale.ROOT, "%.3f", v);
    }

    /**
     * Appends one value in the SDK's polyline code: zigzag sign, 6-bit chunks lowest first with
     * 0x40 on all but the last, each chunk x sent as x+63, or as x+128 when x+63 would pass 128.
     */
    static void encode(StringBuilder out, long value) {
        long n = value < 0 ? ((~value) << 1) | 1 : value << 1;
        while (n >= 64) {
            append(out, (int) ((n & 0x3f) | 0x40));
            n >>= 6;
        }
        append(out, (int) n);
    }

    private static void append(StringBuilder out, int x) {
        out.append((char) (x + 63 <= 128 ? x + 63 : x + 128));
    }
}

/*
 * Mutable 3D float vector for the camera maths: minus, add, multiply and the cross product each
 * build a fresh Vertex and leave both operands untouched, while normalize rescales the receiver
 * itself.
 */
package com.mirivex.android.impl.draw;

/**
 * A 3D vector of the camera maths; every operation but normalize returns a new Vertex.
 */
public class Vertex {

    /**
     * Public and mutable fields mean a Vertex shared by several callers changes for all of them,
     * whether through normalize or a direct write.
     */
    public float x, y, z;

    public Vertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vertex minus(Vertex v) {
        return new Vertex(x - v.x, y - v.y, z - v.z);
    }

    public Vertex add(Vertex v) {
        return new Vertex(x + v.x, y + v.y, z + v.z);
    }

    public Vertex multiply(float f) {
        return new Vertex(x * f, y * f, z * f);
    }

    /**
     * Cross product this x v.
     */
    public Vertex vectorialProduct(Vertex v) {
        // Example: (1,0,0) x (0,1,0) gives (0*0-0*1, 0*0-1*0, 1*1-0*0) = (0,0,1).
        return new Vertex(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public float Length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Scales this vertex in place to length 1; a zero vertex stays as it is.
     */
    public Vertex normalize() {
        float l = Length();
        // Skipping the divide at zero length keeps the components at 0 instead of NaN.
        if (l != 0) {
            x /= l;
            y /= l;
            z /= l;
        }
        // Returning this lets calls chain, as in a.minus(b).normalize().
        return this;
    }
}

/*
 * Steps a fling animation. init seeds the position, time and velocity. Each update call slows the
 * velocity by friction, moves the position and exposes the scroll step, and returns true once both
 * velocity components are within the rest tolerance.
 */
package com.mirivex.android.impl.draw;

import java.util.Observable;

public class AnimState extends Observable {

	public float currentX, currentY;
	public float scrollX, scrollY; // multiplied by 1000
	public float lastX, lastY;
	public float vX, vY;
	public long lastTime;

	private final float mFriction;
	private static final float REST_VELOCITY_TOLERANCE = 0.02f;

	public AnimState() {
		// Position: m Velocity: m/s Acceleration: m/s^2
		mFriction = 6.0f;
	}

	public void init(float x, float y, long startTime, float vX, float vY) {
		lastX = x;
		lastY = y;
		currentX = x;
		currentY = y;
		lastTime = startTime;

		this.vX = vX;
		this.vY = vY;
	}

	public boolean update(long startTime) {

		boolean stop = false;
		// Time stamps are in nanoseconds. With friction 6, vX 1 and dt 0.016 s, x moves by about
		// 0.0152 and vX drops to 0.904.
		float dt = (float) (startTime - lastTime) / 1000000000.0f;

		float ddx = -mFriction * vX;
		currentX += vX * dt + 0.5f * ddx * dt * dt;
		vX += ddx * dt;

		float ddy = -mFriction * vY;
		currentY += vY * dt + 0.5f * ddy * dt * dt;
		vY += ddy * dt;

		if ((Math.abs(vX) > REST_VELOCITY_TOLERANCE)
				|| (Math.abs(vY) > REST_VELOCITY_TOLERANCE)) {
			scrollX = -(currentX - lastX) * 1000f;
			scrollY = -(currentY - lastY) * 1000f;
			// lastX/lastY move, and the Observable is marked changed, only when both axes changed;
			// observers are not notified in this method.
			if (lastX != currentX && lastY != currentY) {
				lastX = currentX;
				lastY = currentY;
				setChanged();
			}
			// Time advances only while moving, so after the stop the next dt is measured from the
			// last moving step.
			lastTime = startTime;
			stop = false;
		} else {
			stop = true;
		}

		return stop;

	}
}

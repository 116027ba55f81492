/*
 * Chooses the EGL config for the GL map view in two steps: EGL first lists the configs that meet
 * the spec as minimums, then the chooser scans them for an exact colour match. Sizes are checked
 * through value, which asks EGL for one attribute per call.
 */
package com.mirivex.android.impl.draw;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGL config choosers of the GL map view.
 */
public class BaseConfigChooser {

    /**
     * Picks the first config with exactly the asked colour and alpha sizes and at least the asked
     * depth and stencil sizes (and sample buffers and samples when given).
     */
    public static class ComponentSizeChooser implements GLSurfaceView.EGLConfigChooser {

        /**
         * Attribute/value pairs for eglChooseConfig, closed by EGL_NONE.
         */
        private int[] spec;
        private int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;

        public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            // Zero sample buffers and zero samples set no multisampling minimum.
            this(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize, 0, 0);
        }

        public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize,
                int sampleBuffers, int samples) {
            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.stencilSize = stencilSize;
            spec = new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize,
                    EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize,
                    EGL10.EGL_SAMPLE_BUFFERS, sampleBuffers, EGL10.EGL_SAMPLES, samples, EGL10.EGL_NONE };
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] count = new int[1];
            // With a null array, the first call only counts matches. If there are none, it throws
            // IllegalArgumentException before any array is made.
            if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
                throw new IllegalArgumentException("no EGL config matches the spec");
            }
            EGLConfig[] configs = new EGLConfig[count[0]];
            egl.eglChooseConfig(display, spec, configs, count[0], count);
            for (EGLConfig config : configs) {
                // EGL treats colour sizes as minimums, so this test is what makes them exact:
                // asking for 5, 6, 5 rejects an 8, 8, 8 config that EGL returned.
                if (value(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize
                        && value(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencilSize
                        && value(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
                        && value(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
                        && value(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
                        && value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize) {
                    return config;
                }
            }
            // With no exact match, this falls back to the first config EGL listed, whose colour
            // sizes may be larger than asked.
            return configs[0];
        }

        private int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
            int[] v = new int[1];
            // A failed query gives 0, which fails any nonzero size test.
            return egl.eglGetConfigAttrib(display, config, attribute, v) ? v[0] : 0;
        }
    }
}

package com.zenratia.sdk;

/**
 * Camera parameters read from the device.
 */
public class PsParameter {
    /**
     * Pinhole intrinsics and distortion coefficients.
     */
    public static class CameraParameter {
        public double fx;
        public double fy;
        public double cx;
        public double cy;
        public double k1;
        public double k2;
        public double p1;
        public double p2;
        public double k3;
    }

    /**
     * Rotation (row-major 3 x 3) and translation from the depth camera to the RGB camera.
     */
    public static class CameraExtrinsicParameter {
        public double[] rotation = new double[9];
        public double[] translation = new double[3];
    }
}

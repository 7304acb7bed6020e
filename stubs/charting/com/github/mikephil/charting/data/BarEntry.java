// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1.0): only the members this app
// calls, under the library's names. Not the library itself.
package com.github.mikephil.charting.data;

/**
 * A bar, or a stacked bar when built from several values. The y value of a stack is its sum.
 */
public class BarEntry extends Entry {
    private float[] mYVals;
    private float mPositiveSum;
    private float mNegativeSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
        if (vals != null) {
            for (float v : vals) {
                if (v <= 0f) {
                    mNegativeSum += Math.abs(v);
                } else {
                    mPositiveSum += v;
                }
            }
        }
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float v : vals) {
                sum += v;
            }
        }
        return sum;
    }

    public float[] getYVals() {
        return mYVals;
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    public float getPositiveSum() {
        return mPositiveSum;
    }

    /**
     * The size of the negative part, as a positive number.
     */
    public float getNegativeSum() {
        return mNegativeSum;
    }
}

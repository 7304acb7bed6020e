// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1.0): only the members this app
// calls, under the library's names. Not the library itself.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Bars; a stacked entry takes colour i for its i-th value. The y range spans the stacks'
 * negative and positive parts.
 */
public class BarDataSet extends DataSet<BarEntry> {
    private String[] mStackLabels = new String[] {"Stack"};

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }

    public String[] getStackLabels() {
        return mStackLabels;
    }

    public boolean isStacked() {
        for (BarEntry e : mEntries) {
            if (e.isStacked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (BarEntry e : mEntries) {
            min = Math.min(min, e.isStacked() ? -e.getNegativeSum() : e.getY());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry e : mEntries) {
            max = Math.max(max, e.isStacked() ? e.getPositiveSum() : e.getY());
        }
        return max;
    }
}

// Stand-in for MPAndroidChart's legend (see charts/PieChart): the stand-in draws no legend, so
// only whether it is enabled is kept.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

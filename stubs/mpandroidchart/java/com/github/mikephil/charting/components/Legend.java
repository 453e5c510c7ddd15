/* Stand-in for MPAndroidChart 2.x (a chart renderer that is not rebuilt here): keeps what it is given, only the members the app calls. */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

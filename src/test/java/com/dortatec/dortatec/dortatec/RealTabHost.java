package com.dortatec.dortatec.dortatec;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its real code (Robolectric's own shadow puts the tab indicators outside the TabWidget). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** And its tabs' real code too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

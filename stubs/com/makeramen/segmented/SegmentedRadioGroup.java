// Stand-in for the makeramen segmented-control library (no registry serves it): hands on to the
// served info.hoang8f android-segmented group, which draws the radio buttons as joined segments.
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SegmentedRadioGroup extends SegmentedGroup {
    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

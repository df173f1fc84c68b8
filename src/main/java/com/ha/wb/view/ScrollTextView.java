/*
 * Sets up marquee scrolling once in its only constructor, the one used when inflating from XML.
 */
package com.ha.wb.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView that scrolls its text by itself (marquee), without needing focus.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the scroll without end.
        setMarqueeRepeatLimit(-1);
        // The marquee runs only while the view is selected, so setting it unselected later stops
        // the scrolling.
        setSelected(true);
    }
}

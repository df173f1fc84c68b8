/*
 * Throttles one RadioGroup per call. A single lastChecked slot, shared by the group's buttons, is
 * stamped whenever any button becomes checked. Every button's touch listener swallows touches
 * until ms have passed since that stamp.
 */
package com.ha.wb.annotation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 限制单选组的点击频率：组内某个按钮被选中后，ms 毫秒内组内按钮不再接受触摸选中。
 * 只在各按钮上挂监听，RadioGroup 自己的 OnCheckedChangeListener 不受影响。
 */
public class RadioGroupHelper {

    public static void setClickInterval(RadioGroup group, final int ms) {
        // An array, so the anonymous listeners can change it; -1 means nothing has been checked
        // yet, so the first touch always passes.
        final long[] lastChecked = {-1};
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lastChecked[0] = SystemClock.uptimeMillis();
                }
            }
        };
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 间隔未到时吞掉触摸，按钮收不到点击
                return lastChecked[0] >= 0 && SystemClock.uptimeMillis() - lastChecked[0] < ms;
            }
        };
        // Only direct children of the group are wired, and setOnCheckedChangeListener replaces any
        // listener set earlier on a button.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(checkedListener);
                child.setOnTouchListener(touchListener);
            }
        }
    }
}

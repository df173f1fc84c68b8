/*
 * Boots MainActivity through Host and checks two start-up facts: the fragment under tag "wb" is a
 * WhiteboardFragment, and the ll_ads view is GONE rather than just invisible.
 */
package com.ha.wb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ha.wb.Host;
import com.ha.wb.R;
import com.ha.whiteboardlib.fragment.WhiteboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheWhiteboardFragmentAndTheAdStripHidden() {
        MainActivity activity = Host.startMain().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("wb") instanceof WhiteboardFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ads).getVisibility());
    }
}

/*
 * Checks CareGuidePopupWindow's two buttons. Showing the popup dims the host window to half alpha;
 * next and open both dismiss it and restore alpha 1, and open also starts CareMainActivity. show()
 * is the shared precondition: before each test acts, it asserts that the popup is showing and the
 * window is dimmed.
 */
package com.galvonex.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CareGuidePopupWindowTest {

    /**
     * A fresh activity for each test, since JUnit builds a new test instance per method.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private CareGuidePopupWindow show() {
        CareGuidePopupWindow popup = new CareGuidePopupWindow(host);
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        assertTrue(popup.isShowing());
        assertEquals(0.5f, host.getWindow().getAttributes().alpha, 0f);
        return popup;
    }

    @Test
    public void nextClosesAndRestoresTheWindow() {
        CareGuidePopupWindow popup = show();
        popup.getContentView().findViewById(R.id.next).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, host.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void openStartsTheCarePageAndCloses() {
        CareGuidePopupWindow popup = show();
        View open = popup.getContentView().findViewById(R.id.open);
        open.performClick();
        // Robolectric records started activities instead of launching them, and the next one is
        // read back here.
        assertEquals(CareMainActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup.isShowing());
        assertEquals(1f, host.getWindow().getAttributes().alpha, 0f);
    }
}

/*
 * Covers small helpers: the birthday tip popup, the sound player, brand and model text, a popup
 * offset and SignatureHelper's sorted digest. Each test calls the helper directly and inspects the
 * result through Robolectric shadows or reflection.
 */
package com.galvonex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.tongwei.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import popup.AdminPopupWindow;
import prefs.FeatureFlags;
import util.hash.SignatureHelper;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void birthdayTipShowsOnceAnchored() {
        // Without an anchor nothing is shown, and the flag still reports the tip as due.
        BirthdayPopupHelper.showBirthdayTip(40, 8, null);
        assertTrue(FeatureFlags.shouldShowBirthdayTip());

        Activity activity = Robolectric.setupActivity(Activity.class);
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // Idling the main looper lets the content view attach before the tip is anchored to it.
        shadowOf(Looper.getMainLooper()).idle();
        BirthdayPopupHelper.showBirthdayTip(40, 8, anchor);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(app().getString(R.string.tips_birthday),
                ((AdminPopupWindow) popup).getTextView().getText().toString());
        assertEquals(R.style.adminlocation_popupwindow_anim, popup.getAnimationStyle());

        popup.dismiss();
        BirthdayPopupHelper.showBirthdayTip(40, 8, anchor);
        // A call after dismissal creates no new popup and does not reopen the old one, so the tip
        // shows only once.
        assertSame(popup, shadowOf(app()).getLatestPopupWindow());
        assertFalse(popup.isShowing());
    }

    @Test
    public void soundsPlayThroughThePool() throws Exception {
        SoundPlayer player = SoundPlayer.getInstance();
        player.playStartSound();
        player.playCalypsoSound();
        // soundPool is private, so it is read by reflection to reach the shadow that records which
        // resource ids were played.
        Field field = SoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(player));
        assertTrue(pool.wasResourcePlayed(R.raw.assistant_start));
        assertTrue(pool.wasResourcePlayed(R.raw.calypso));
    }

    @Test
    public void smallUtilities() {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("X1");
        // Brand and model are joined by a single space.
        assertEquals("Acme X1", DeviceInfoUtils.getBrandAndModel());
        assertEquals(40, LayoutDimens.getPopupOffset(app()));
    }

    @Test
    public void sortedDigestSortsInPlaceIgnoringCaseNullsFirst() {
        List<String> shas = list("b", null, "A");
        // The sort is done on the caller's list, with nulls first and case ignored, so "A" lands
        // before "b".
        String digest = SignatureHelper.sortedDigest(shas);
        assertEquals(Arrays.asList(null, "A", "b"), shas);
        // The same strings in another order give the same digest, because the digest is taken
        // after sorting.
        assertEquals(digest, SignatureHelper.sortedDigest(list("A", "b", null)));
        // "AB" and "ab" tie, so their input order stays and changes the digest.
        assertNotEquals(SignatureHelper.sortedDigest(list("ab", "AB")),
                SignatureHelper.sortedDigest(list("AB", "ab")));
    }

    /**
     * Returns a new ArrayList each time, so the in-place sort touches only the list a test passes
     * in.
     */
    private static List<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}

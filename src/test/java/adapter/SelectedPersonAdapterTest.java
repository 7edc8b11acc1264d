/*
 * Checks that SelectedPersonAdapter lists each person's name and loads the photo URL as the
 * avatar. A person without a photo keeps the default people drawable.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.PhonePeople;
import com.tongwei.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import testing.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectedPersonAdapterTest {

    /**
     * Only name and photo URL are set; the rest of PhonePeople keeps its defaults.
     */
    private static PhonePeople person(String name, String photo) {
        PhonePeople people = new PhonePeople();
        people.name = name;
        people.photourl = photo;
        return people;
    }

    @Test
    public void listShowsEachPersonsAvatarAndName() throws Exception {
        Activity activity = ListHost.activity();
        ListView list = ListHost.show(new ListView(activity), new SelectedPersonAdapter(activity,
                Arrays.asList(person("Ann Lee", ListHost.png(4, 6)), person("Bo Chen", null))));
        ImageView avatar = list.getChildAt(0).findViewById(R.id.iv_user_avatar);
        // The loader posts the bitmap from a worker thread, so the test waits until the avatar
        // holds one 4 pixels wide, which only the decoded test PNG has.
        MainLooper.await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 4, 5000);
        // The name is bound right away, without waiting for the image.
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        // Without a photo the default avatar stays.
        assertEquals(R.drawable.common_img_people, shadowOf(
                ((ImageView) list.getChildAt(1).findViewById(R.id.iv_user_avatar)).getDrawable()).getCreatedFromResId());
        assertEquals("Bo Chen", ((TextView) list.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString());
    }
}

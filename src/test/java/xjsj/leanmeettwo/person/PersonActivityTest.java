/*
 * Checks the player's own profile screen. Name, sign, login days and the sex icon come from the
 * user row. A background can be tried for a while and then bought with drips. Photos added from
 * the gallery or removed with a long press change the user's imageList and the _File table.
 * shownRes reads which drawable resource an image view shows through the Robolectric shadow of its
 * drawable, so backgrounds and icons are compared by resource id.
 */
package xjsj.leanmeettwo.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.R;

public class PersonActivityTest extends PlayersTest
{
    private static int shownRes(Activity a, int id)
    {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ownProfileBackgroundAndPhotos() throws Exception
    {
        launch();
        AVUser me = player("小明", "男");
        me.put("sign", "湖边看灯");
        me.put("drip", 100);
        me.put("loginDays", 3);
        // The row is saved and settled before the screen opens, so the screen shows these values.
        me.saveInBackground();
        settle(100);
        PersonActivity person = start(PersonActivity.class, new Intent());
        assertEquals("小明", ((TextView) person.findViewById(R.id.activity_person_tv_name)).getText().toString());
        assertEquals("湖边看灯", ((TextView) person.findViewById(R.id.activity_person_tv_sign)).getText().toString());
        assertEquals("3", ((TextView) person.findViewById(R.id.activity_person_tv_login_days)).getText().toString());
        assertEquals(R.drawable.icon_male, shownRes(person, R.id.activity_person_iv_sex));
        assertEquals(R.drawable.bg_blue_small, shownRes(person, R.id.activity_person_pbv_bg));

        // a background is tried for 5 s, then used for its drip price
        person.findViewById(R.id.activity_person_pbv_bg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_person_bg_tv_try).performClick();
        settle(200);
        assertNotEquals(R.drawable.bg_blue_small, shownRes(person, R.id.activity_person_pbv_bg));
        // Waits up to 150 rounds of 100 ms for the tried background to return to the default.
        for (int i = 0; i < 150 && shownRes(person, R.id.activity_person_pbv_bg) != R.drawable.bg_blue_small; i++) {
            settle(100);
        }
        assertEquals(R.drawable.bg_blue_small, shownRes(person, R.id.activity_person_pbv_bg));
        person.findViewById(R.id.activity_person_pbv_bg).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Position 1 of the background list is picked, and its price is read from the dialog
        // before the background is used.
        laidOut((RecyclerView) dialog.findViewById(R.id.dialog_person_bg_rv_bg)).getChildAt(1)
                .findViewById(R.id.item_person_bg_riv_image).performClick();
        int price = Integer.parseInt(((TextView) dialog.findViewById(R.id.dialog_person_bg_tv_drip)).getText().toString());
        dialog.findViewById(R.id.dialog_person_bg_tv_use).performClick();
        settle(300);
        assertEquals(2, price);
        // The price of 2 is taken from 100 drips, leaving 98, and the user's bgIndex becomes 2.
        assertEquals(100 - price, row("_User", me.getObjectId()).get("drip"));
        assertEquals(2, row("_User", me.getObjectId()).get("bgIndex"));
        assertNotEquals(R.drawable.bg_blue_small, shownRes(person, R.id.activity_person_pbv_bg));

        // a photo from the gallery joins the strip and the player's imageList
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView photos = (RecyclerView) person.findViewById(R.id.activity_person_rv_image);
        // Before any photo, the strip has one child, which is tapped to pick. After the pick it
        // has two, and imageList holds the one photo.
        assertEquals(1, laidOut(photos).getChildCount());
        laidOut(photos).getChildAt(0).findViewById(R.id.item_image_iv_image).performClick();
        pickPhoto(person);
        assertEquals(2, laidOut(photos).getChildCount());
        assertEquals(1, ((List<?>) row("_User", me.getObjectId()).get("imageList")).size());
    }

    @Test
    public void photosShowWhenTheLastFailsAndALongPressDeletesOne()
    {
        AVUser me = player("小明", "男");
        List<String> ids = photos(me, 4);
        // the second and the last are gone from the server
        AVServer.table("_File").remove(ids.get(1));
        AVServer.table("_File").remove(ids.get(3));
        PersonActivity person = start(PersonActivity.class, new Intent());
        RecyclerView photos = laidOut((RecyclerView) person.findViewById(R.id.activity_person_rv_image));
        // Three children are shown while ids.get(1) and ids.get(3) are missing from the server.
        assertEquals(3, photos.getChildCount());
        // The child at position 1 is ids.get(2), because ids.get(1) is not shown. The long press
        // must be handled, and confirming deletes that photo's file.
        assertTrue(photos.getChildAt(1).findViewById(R.id.item_image_iv_image).performLongClick());
        confirm(null);
        assertNull(AVServer.table("_File").get(ids.get(2)));
        // Only that id leaves imageList; the two ids whose files are missing stay in it.
        assertEquals(Arrays.asList(ids.get(0), ids.get(1), ids.get(3)), row("_User", me.getObjectId()).get("imageList"));
        assertEquals(2, laidOut(photos).getChildCount());
    }
}

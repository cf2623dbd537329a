/*
 * Edits each profile field through its row and dialog, picks a head image, and then checks that
 * the saved _User row holds the new sex, name, sign and password and has an image.
 */
package xjsj.leanmeettwo.activity.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.R;

public class UpdatePersonInfoActivityTest extends PlayersTest
{
    @Test
    public void headImageSexNameSignAndPasswordAreSaved() throws Exception
    {
        AVUser me = player("小明", "女");
        UpdatePersonInfoActivity edit = start(UpdatePersonInfoActivity.class, new Intent());
        edit.findViewById(R.id.activity_update_person_info_rl_sex).performClick();
        // Accepting the sex dialog as shown turns the player's 女 into the saved 男.
        confirm(null);
        edit.findViewById(R.id.activity_update_person_info_rl_name).performClick();
        confirm("明明");
        edit.findViewById(R.id.activity_update_person_info_rl_sign).performClick();
        confirm("灯火阑珊");
        edit.findViewById(R.id.activity_update_person_info_rl_set_password).performClick();
        confirm("654321");

        edit.findViewById(R.id.activity_update_person_info_rl_head_image).performClick();
        pickPhoto(edit);
        // Once a photo is picked, the head-image dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Map<String, Object> saved = row("_User", me.getObjectId());
        assertEquals("男", saved.get("sex"));
        assertEquals("明明", saved.get("name"));
        assertEquals("灯火阑珊", saved.get("sign"));
        assertEquals("654321", saved.get("password"));
        assertNotNull(saved.get("image"));
    }
}

/*
 * Checks that the settings sound switch stops and restarts the lake screen's water and bird
 * sounds, and that a new settings screen reads the switch back. The SoundPool is taken by
 * reflection from the SoundUtils singleton, so its shadow can report which raw resources were
 * played.
 */
package xjsj.leanmeettwo.activity.function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.SoundUtils;

public class SettingActivityTest extends AppTest
{
    // the player leaves the lake for the settings, flips the switch, and comes back
    private static SettingActivity flip(ActivityController<MainActivity> main, ShadowSoundPool pool)
    {
        // The main screen is paused and stopped before the settings open and is restarted after,
        // so its resume is where the sounds would play again.
        main.pause().stop();
        SettingActivity setting = start(SettingActivity.class, new Intent());
        setting.findViewById(R.id.activity_setting_sw_sound).performClick();
        // Clears the play record after the switch but before the main screen resumes, so the
        // assertions see only what that resume plays.
        pool.clearPlayed();
        main.restart().resume();
        settle(200);
        return setting;
    }

    @Test
    public void soundSwitchTurnsTheAmbientSoundsOffAndOnAndIsRemembered() throws Exception
    {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        Field f = SoundUtils.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(SoundUtils.getInstance()));
        assertTrue(pool.wasResourcePlayed(R.raw.sound_water));

        SettingActivity setting = flip(main, pool);
        assertEquals("关", ((TextView) setting.findViewById(R.id.activity_setting_tv_sound_status)).getText().toString());
        assertFalse(pool.wasResourcePlayed(R.raw.sound_water));
        assertFalse(pool.wasResourcePlayed(R.raw.sound_bird));
        // A new settings screen shows the switch unchecked, so the off state outlives the screen
        // that set it.
        setting = start(SettingActivity.class, new Intent());
        assertFalse(((SwitchCompat) setting.findViewById(R.id.activity_setting_sw_sound)).isChecked());

        // The second flip turns the sound back on, and both sounds play on resume.
        flip(main, pool);
        assertTrue(pool.wasResourcePlayed(R.raw.sound_water));
        assertTrue(pool.wasResourcePlayed(R.raw.sound_bird));
    }
}

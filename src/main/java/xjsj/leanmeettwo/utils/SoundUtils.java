/*
 * Plays four looping ambient sounds through one shared SoundPool. Parallel arrays indexed by the
 * sound constant minus one hold each sample id, its stream id (0 when not playing) and whether
 * playback was requested. The load listener starts any requested sound whose sample finishes
 * loading late. playSound obeys the sound preference, while stopSound clears the request so a late
 * load won't start it.
 */
package xjsj.leanmeettwo.utils;

import android.media.SoundPool;

import xjsj.leanmeettwo.R;

/**
 * 主界面的环境音(水声, 鸟鸣, 蟋蟀, 蛙声), 循环播放; 总开关存于prefer_sound
 */
public class SoundUtils {
    public static final int SOUND_WATER = 1;
    public static final int SOUND_BIRD = 2;
    public static final int SOUND_CRICKET = 3;
    public static final int SOUND_FROG = 4;

    /**
     * The order must match SOUND_WATER through SOUND_FROG, since the index is the constant minus
     * 1.
     */
    private static final int[] RAW_IDS = {R.raw.sound_water, R.raw.sound_bird, R.raw.sound_cricket, R.raw.sound_frog};

    static SoundUtils instance = null;

    private SoundPool mSoundPool;
    private int[] soundIds = new int[4];
    private int[] streamIds = new int[4];
    private boolean[] wanted = new boolean[4];

    public static SoundUtils getInstance() {
        if (instance == null) {
            instance = new SoundUtils();
        }
        return instance;
    }

    private SoundUtils() {
        // Four streams let all four loops play at once.
        mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();
        // The listener is set before the loads start, so no completion is missed.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 加载完成前就要求播放的声音, 此时补上
                for (int i = 0; i < 4; i++) {
                    if (soundIds[i] == sampleId && status == 0 && wanted[i] && streamIds[i] == 0) {
                        // Status 0 means the load succeeded, and loop -1 repeats until stopped.
                        streamIds[i] = soundPool.play(sampleId, 1, 1, 1, -1, 1);
                    }
                }
            }
        });
        for (int i = 0; i < 4; i++) {
            soundIds[i] = mSoundPool.load(UIUtils.getContext(), RAW_IDS[i], 1);
        }
    }

    private void playSound(int sound) {
        if (!PreferenceUtil.getBoolean(PreferenceUtil.PREFER_SOUND, true)) {
            return;
        }
        int i = sound - 1;
        wanted[i] = true;
        // A non-zero stream id means the sound is already looping, so a repeat call doesn't start
        // a second copy.
        if (streamIds[i] == 0) {
            streamIds[i] = mSoundPool.play(soundIds[i], 1, 1, 1, -1, 1);
        }
    }

    public void stopSound(int sound) {
        int i = sound - 1;
        wanted[i] = false;
        if (streamIds[i] != 0) {
            mSoundPool.stop(streamIds[i]);
            streamIds[i] = 0;
        }
    }

    public void playWaterVoice() {
        playSound(SOUND_WATER);
    }

    public void playBirdVoice() {
        playSound(SOUND_BIRD);
    }

    public void stopBirdVoice() {
        stopSound(SOUND_BIRD);
    }

    public void playCricket() {
        playSound(SOUND_CRICKET);
    }

    public void stopCricket() {
        stopSound(SOUND_CRICKET);
    }

    public void playFrog() {
        playSound(SOUND_FROG);
    }

    public void stopFrog() {
        stopSound(SOUND_FROG);
    }

    // 打开声音: 之后主界面的环境音照常播放
    public void openAll() {
        // This only stores the flag; nothing restarts until a play method runs again.
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_SOUND, true);
    }

    // 关闭声音: 停下正在播放的环境音
    public void shutDownAll() {
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_SOUND, false);
        for (int sound = SOUND_WATER; sound <= SOUND_FROG; sound++) {
            stopSound(sound);
        }
    }
}

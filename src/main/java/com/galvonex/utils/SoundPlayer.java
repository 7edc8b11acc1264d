/*
 * Plays two short bundled sounds through one shared SoundPool, which is built, with both samples
 * loaded, on the first getInstance call. The play methods only reuse the sample ids returned by
 * those loads.
 */
package com.galvonex.utils;

import android.media.AudioManager;
import android.media.SoundPool;

import com.melvenix.android.config.MelvenixApplication;
import com.tongwei.yzj.R;

public class SoundPlayer {

    private static volatile SoundPlayer instance;
    private SoundPool soundPool;
    private int calypsoSoundId;
    private int startSoundId;

    private SoundPlayer() {
        // Allows up to 4 streams on the music stream. Loading runs in the background, so a play
        // right after creation may find its sample not ready.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        calypsoSoundId = soundPool.load(MelvenixApplication.getContext(), R.raw.calypso, 1);
        startSoundId = soundPool.load(MelvenixApplication.getContext(), R.raw.assistant_start, 1);
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }

        return instance;
    }

    public void playStartSound() {
        // Plays at 0.8 volume on both channels, priority 0, no loop, normal rate.
        soundPool.play(startSoundId, 0.8f, 0.8f, 0, 0, 1.0f);
    }

    public void playCalypsoSound() {
        soundPool.play(calypsoSoundId, 0.8f, 0.8f, 0, 0, 1.0f);
    }
}

/*
 * Holds one static SoundPool of three effects, keyed 1 to 3, and plays them scaled by the current
 * music volume. The call order is init, then loadSounds, then play or playEffect. reset releases
 * the pool.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.briritor.x9.R;

import java.util.HashMap;

public class SoundPlayer {
    /**
     * The instance holds no state; every field is static.
     */
    private static SoundPlayer instance = null;
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundIds;
    private static Context context;
    private static AudioManager audioManager;

    private SoundPlayer() {
    }

    public synchronized static SoundPlayer getInstance() {
        if (SoundPlayer.instance == null) {
            SoundPlayer.instance = new SoundPlayer();
        }
        return SoundPlayer.instance;
    }

    /**
     * Releases the pool of an earlier init, if any; init builds a fresh one.
     */
    public static void reset() {
        if (SoundPlayer.soundPool != null) {
            SoundPlayer.soundPool.release();
            SoundPlayer.soundPool = null;
        }
    }

    /**
     * Must run before loadSounds and playEffect, which use the pool, the map and the AudioManager
     * set here.
     */
    public static void init(final Context context) {
        SoundPlayer.context = context;
        // At most 4 simultaneous streams, on STREAM_MUSIC; the same type is read for volume below.
        SoundPlayer.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        SoundPlayer.soundIds = new HashMap<Integer, Integer>();
        SoundPlayer.audioManager = (AudioManager) SoundPlayer.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void loadSounds() {
        // Each key maps to the ID that SoundPool.load returns; loading is asynchronous, so an
        // immediate play may be silent.
        SoundPlayer.soundIds.put(1, SoundPlayer.soundPool.load(SoundPlayer.context, R.raw.fire, 1));
        SoundPlayer.soundIds.put(2, SoundPlayer.soundPool.load(SoundPlayer.context, R.raw.onhit, 1));
        SoundPlayer.soundIds.put(3, SoundPlayer.soundPool.load(SoundPlayer.context, R.raw.death, 1));
    }

    public static void playEffect(final int sound, final float speed, final float volL, final float volR, final int loop) {
        // The current music volume of its maximum: 7 of 15 scales both channels by about 0.47.
        final float currentVolume = SoundPlayer.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final float volume = currentVolume / SoundPlayer.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A key with no loaded sound is ignored without error.
        if (SoundPlayer.soundIds.get(sound) != null) {
            // Priority is 1. A loop value of 0 plays once and -1 repeats until stopped; speed is
            // the playback rate.
            SoundPlayer.soundPool.play((int) SoundPlayer.soundIds.get(sound), volL * volume, volR * volume, 1, loop, speed);
        }
    }

    /**
     * Plays once, with both channels at full level before the music-volume scaling.
     */
    public static void play(final int sound, final float speed) {
        playEffect(sound, speed, 1.0f, 1.0f, 0);
    }
}

/*
 * Plays short raw sounds through one SoundPool, keyed by raw resource id. The constructor calls
 * loadSounds, where subclasses call loadSound for each sound; play then looks up the pool's id,
 * unless playing is disabled.
 */
package com.seltarex.multimedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds from raw resources through a SoundPool. Subclasses load their sounds in
 * {@link #loadSounds()}, which the constructor calls.
 */
public abstract class SoundPlayer {

    private static final int MAX_STREAMS = 4;

    private final Context context;
    /**
     * At most 4 sounds at once on the music stream; the last argument, 0, is the default sample
     * quality.
     */
    private final SoundPool soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    /** Raw resource id to SoundPool sound id. */
    private final SparseIntArray soundIds = new SparseIntArray();
    private boolean enabled = true;

    public SoundPlayer(Context context) {
        this.context = context;
        // Runs before subclass field initializers, so loadSounds must not depend on subclass
        // fields.
        loadSounds();
    }

    protected abstract void loadSounds();

    protected void loadSound(int rawResId) {
        // Load priority 1; the pool decodes in the background, so a play right after loading may
        // fail.
        soundIds.put(rawResId, soundPool.load(context, rawResId, 1));
    }

    public int play(int rawResId) {
        return play(rawResId, 1);
    }

    /**
     * @return the stream id, 0 when disabled or the sound could not be played
     */
    public int play(int rawResId, int priority) {
        if (!enabled) {
            return 0;
        }
        // A resource that was never loaded maps to sound id 0, so play returns 0; volume is full
        // on both sides, with no loop and normal rate.
        return soundPool.play(soundIds.get(rawResId), 1f, 1f, priority, 0, 1f);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

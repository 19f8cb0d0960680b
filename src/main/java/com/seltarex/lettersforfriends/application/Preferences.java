/*
 * Typed accessors over a Storage file named "preferences" that hold app settings: the sound
 * toggle, whether the tutorial was seen, and when the write permission was last requested. When
 * nothing is stored, sound defaults to on and the tutorial to not seen.
 */
package com.seltarex.lettersforfriends.application;

import android.content.Context;

import com.seltarex.controller.Storage;

public class Preferences extends Storage {

    private static final String KEY_SOUND_ENABLED = "soundEnabled";

    private static final String KEY_TUTORIAL_SEEN = "tutorialSeen";

    private static final String KEY_LAST_WRITE_PERMISSION_ASK = "writePermissionAskTime";

    public Preferences(Context context) {
        super(context, "preferences");
    }

    public boolean isSoundEnabled() {
        return super.receiveBoolean(KEY_SOUND_ENABLED, true);
    }

    public void setSoundEnabled(boolean enabled) {
        storeBoolean(KEY_SOUND_ENABLED, enabled);
    }

    public boolean isTutorialSeen() {
        return super.receiveBoolean(KEY_TUTORIAL_SEEN, false);
    }

    public void setTutorialSeen(boolean seen) {
        storeBoolean(KEY_TUTORIAL_SEEN, seen);
    }

    public long getLastWritePermissionsAskTimeMillis() {
        // When nothing was stored, the result is whatever default receiveLong in Storage applies.
        return super.receiveLong(KEY_LAST_WRITE_PERMISSION_ASK);
    }

    public void setLastWritePermissionsAskTimeMillis(long timeMillis) {
        storeLong(KEY_LAST_WRITE_PERMISSION_ASK, timeMillis);
    }
}

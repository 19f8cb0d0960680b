/*
 * Builds a send intent through chained setters and launches it from the given activity, either
 * directly or through the system chooser. The intent starts as plain text. Each setter changes the
 * same intent, so starting again reuses everything set so far.
 */
package com.seltarex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Sharer {
    private Activity activity;
    private Intent intent;

    /**
     * Package name to pass to setApp so that only that app receives the intent.
     */
    public static final String TWITTER = "com.twitter.android";

    public Sharer(Activity act) {
        this.activity = act;
        this.intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
    }

    public Sharer setType(String type) {
        intent.setType(type);

        return this;
    }

    /**
     * On an Intent, setData clears any type set before and setType clears the data, so whichever
     * is called later wins.
     */
    public Sharer setData(Uri data) {
        intent.setData(data);

        return this;
    }

    public Sharer setSubject(String subject) {
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        return this;
    }

    public Sharer setText(String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return this;
    }

    public Sharer setRawStream(int resId) {
        String packageName = activity.getApplication().getPackageName();
        Uri stream = Uri
                .parse("android.resource://" + packageName + "/" + Integer.toString(resId));

        intent.putExtra(Intent.EXTRA_STREAM, stream);

        return this;
    }

    public Sharer addExtra(String key, String value) {
        intent.putExtra(key, value);

        return this;
    }

    public Sharer setApp(String packageName) {
        intent.setPackage(packageName);

        return this;
    }

    public void startActivity() {
        activity.startActivity(intent);
    }

    public void startActivityWithChooser(String title) {
        activity.startActivity(Intent.createChooser(intent, title));
    }
}

package com.seltarex.lettersforfriends;

import android.app.Activity;
import com.seltarex.lettersforfriends.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpReslayoutsSmokeTest {
    @Test
    public void start() throws Exception {
        StringBuilder bad = new StringBuilder();
        for (Class<? extends Activity> a : new Class[] {Splash.class, PreLogin.class, Login.class, Register.class, PasswordReset.class, ServerMessage.class}) {
            try {
                Activity act = Robolectric.buildActivity(a).setup().get();
                System.out.println("OK " + a.getSimpleName() + " " + act.findViewById(android.R.id.content));
            } catch (Throwable t) {
                bad.append(a.getSimpleName()).append(": ").append(t).append('\n');
                t.printStackTrace(System.out);
            }
        }
        if (bad.length() > 0) throw new AssertionError(bad.toString());
    }
}

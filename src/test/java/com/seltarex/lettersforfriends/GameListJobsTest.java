package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.TutorialActivity;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.application.LettersForFriends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameListJobsTest {
    static {
        TestSupport.server();
    }

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    @Test
    public void explore() {
        String[] me = TestSupport.signIn(app);
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        TestSupport.await(() -> app.getOwnUser() != null);
        Intent next = shadowOf(list).getNextStartedActivity();
        System.out.println("NEXT " + next);
        TextView name = list.findViewById(R.id.tvName);
        System.out.println("NAME " + name.getText());
        ListView lv = list.findViewById(R.id.listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            System.out.println("ROW " + i + " " + lv.getAdapter().getItem(i));
        }
    }
}

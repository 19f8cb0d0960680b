/*
 * Checks that LifecycleActivity forwards its start, activity-result and destroy events to a
 * component bound to it. Each call is recorded as a string, and the list is compared after each
 * step of driving the activity with a Robolectric controller. The plain Application in the config
 * keeps the app's own application class out of this test.
 */
package com.seltarex.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleActivityTest {

    /**
     * Records calls in order; a result call adds the request code, the result code and the x
     * extra.
     */
    static class RecordingComponent implements LifecycleComponent {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // data must not be null here; the test always sends an Intent that carries x.
            calls.add("result " + requestCode + " " + resultCode + " " + data.getStringExtra("x"));
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }
    }

    /**
     * Public and static so Robolectric can create it by reflection.
     */
    public static class BindingActivity extends LifecycleActivity {
        final RecordingComponent component = new RecordingComponent();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bindComponentToLifecycle(component);
        }
    }

    @Test
    public void boundComponentFollowsStartResultAndDestroy() {
        ActivityController<BindingActivity> controller = Robolectric.buildActivity(BindingActivity.class).create();
        BindingActivity activity = controller.get();
        List<String> calls = activity.component.calls;
        // Creating the activity alone forwards nothing.
        assertEquals(List.of(), calls);

        // start is forwarded once; resume adds nothing.
        controller.start().resume();
        assertEquals(List.of("start"), calls);

        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        // receiveResult delivers RESULT_OK, which is -1, for request 7 to onActivityResult, giving
        // "result 7 -1 y".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("x", "y"));
        assertEquals(List.of("start", "result 7 -1 y"), calls);

        // Pause and stop add nothing; the second start is forwarded again.
        controller.pause().stop().start();
        assertEquals(List.of("start", "result 7 -1 y", "start"), calls);

        // Destroy adds one call, and the size of 4 shows that neither stop added any.
        controller.stop().destroy();
        assertEquals("destroy", calls.get(calls.size() - 1));
        assertEquals(4, calls.size());
    }
}

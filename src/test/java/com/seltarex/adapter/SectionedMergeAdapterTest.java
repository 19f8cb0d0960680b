/*
 * Checks how SectionedMergeAdapter builds its rows. A plain view counts as one row and a section
 * as its header plus its adapter's items. The test also maps positions to items across the parts
 * and checks that the merge follows later changes in the adapters.
 */
package com.seltarex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs with the plain Application, so none of the app's own startup code runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionedMergeAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ArrayAdapter<String> adapter(String... items) {
        // Wraps the items in an ArrayList because ArrayAdapter's add and clear change the backing
        // list, which List.of would refuse.
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>(List.of(items)));
    }

    /** Built as GameList builds its list: button, open games, CPS bar, waiting and closed games, settings. */
    @Test
    public void countsHeaderAndItemsPerSection() {
        SectionedMergeAdapter merge = new SectionedMergeAdapter();
        ArrayAdapter<String> open = adapter("a", "b");
        ArrayAdapter<String> waiting = adapter();
        ArrayAdapter<String> closed = adapter("c");
        View openLabel = new View(context);
        merge.addView(new View(context));
        merge.addSection(openLabel, open);
        merge.addView(new View(context));
        merge.addSection(new View(context), waiting);
        merge.addSection(new View(context), closed);
        merge.addView(new View(context));
        assertEquals(1 + (1 + 2) + 1 + (1 + 0) + (1 + 1) + 1, merge.getCount());

        // Rows are: 0 view, 1 open header, 2 a, 3 b, 4 view, 5 waiting header, 6 closed header, 7
        // c, 8 view.
        assertSame(openLabel, merge.getView(1, null, null));
        assertEquals("a", merge.getItem(2));
        assertEquals("b", merge.getItem(3));
        assertEquals("c", merge.getItem(7));

        waiting.add("w");
        closed.clear();
        // The count is read from the adapters anew. Waiting grows to one item and closed empties,
        // so "w" sits at row 6 and the closed header moves to row 7.
        assertEquals(1 + (1 + 2) + 1 + (1 + 1) + (1 + 0) + 1, merge.getCount());
        assertEquals("w", merge.getItem(6));
    }
}

/*
 * Launches the app against a fresh stub server under Robolectric. It checks three things: the
 * launcher opens the main screen, the topic list fills from the server with the newest seeded
 * topic among the bound rows, and the toolbar shows the app title.
 */
package com.pribedex.monster.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pribedex.monster.android.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final TestRule server = AppRunner.freshServer();

    @Test
    public void launcherOpensMainScreenWithServerTopics() {
        Activity main = AppRunner.launch();
        assertTrue(main instanceof MainActivity);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_content);
        // Topics arrive asynchronously, so the test polls the adapter until it holds more than one
        // item before reading the rows' texts.
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() > 1);
        // The newest seeded topic comes first, its text bound through TopicInfoAdapter.
        assertTrue(AppRunner.texts(list).contains("咖啡拉花练习第十天 #25"));
        assertEquals("Monster", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }
}

/*
 * Tests LogWindow and its LogFragment. The window shows the up arrow, and its list shows VpnStatus
 * lines logged both before and after it opened. Recreating the activity keeps a single fragment in
 * the container.
 */
package com.zenlanex.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.zenlanex.apps.AppHost;
import com.zenlanex.apps.R;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogWindowTest {
    @Test
    public void opensWithTheUpArrowAndFollowsTheLog() throws Exception {
        AppHost.startApp();
        // Logged before the window exists, so the list has to show the earlier log and not only
        // new lines.
        VpnStatus.logInfo("before the window");
        LogWindow window = Robolectric.buildActivity(LogWindow.class).setup().get();
        assertTrue((window.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        LogFragment fragment = (LogFragment) window.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getListView();
        // The adapter's last item is the newest line.
        assertEquals("before the window", list.getAdapter().getItem(list.getAdapter().getCount() - 1));

        VpnStatus.logInfo("while it shows");
        // A line logged later reaches the adapter through the main looper, so the test polls until
        // it is last.
        AppHost.await("the new line", () -> "while it shows".equals(list.getAdapter().getItem(list.getAdapter().getCount() - 1)));
    }

    @Test
    public void aRecreatedWindowKeepsOneFragment() throws Exception {
        AppHost.startApp();
        ActivityController<LogWindow> controller = Robolectric.buildActivity(LogWindow.class).setup();
        controller.recreate();
        // The count is exactly one, so a fragment added again on recreation would fail the check.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}

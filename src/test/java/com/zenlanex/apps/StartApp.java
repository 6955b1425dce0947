package com.zenlanex.apps;

import com.zenlanex.apps.ui.MainboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): the local servers, App.onCreate, the main screen; prints what
 * the main screen shows once its server list and ISP info have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startApp();
        MainboardActivity main = AppHost.openMainboard().get();
        AppHost.await("the server list and the ISP info",
                () -> main.serverDatabase.getAllServers().size() > 0 && main.loadingProgress.getVisibility() != android.view.View.VISIBLE);
        System.out.println("== main screen ==");
        for (String text : AppHost.visibleTexts(main.findViewById(R.id.main_board))) {
            System.out.println(text);
        }
    }
}

/*
 * Checks that each start-menu item opens its form and that BACK returns to the menu in state 1.
 */
package melridex.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartMenuTest extends MidletDriver {

    @BeforeClass
    public static void start() throws Exception {
        startPhoneAndServer();
        startMidlet();
    }

    @Test
    public void startMenuItemsOpenLoginRegistrationAndHelp() throws Exception {
        awaitScreen(midlet.mainMenu);
        assertEquals(1, midlet.mainMenu.state);
        assertEquals(3, midlet.mainMenu.size());
        // views[i] is the form number that item i must open.
        int[] views = { 11, 7, 0 };
        for (int i = 0; i < 3; i++) {
            select(i);
            awaitForm(views[i]);
            press(CommandStrings.BACK);
            awaitScreen(midlet.mainMenu);
            assertEquals(1, midlet.mainMenu.state);
        }
    }
}

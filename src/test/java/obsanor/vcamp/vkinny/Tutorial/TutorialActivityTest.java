/*
 * Checks that finishing the tutorial opens the main screen, and that a user who has seen it goes
 * straight to the main screen on the next login. The start button sits on the pager's last page.
 * After a logout that deletes all preferences, the real login screen is driven with typed
 * credentials, and the test waits for its asynchronous login to start the next activity.
 */
package obsanor.vcamp.vkinny.Tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Login.LoginActivity;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Rule
    public final TestServer.Running server = new TestServer.Running();

    @Test
    public void lastPageStartsMainAndLaterLoginsSkipTheTutorial() {
        TestServer.login("alice", "alice123");
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        // Index 2 is the third and last page; idling the main looper lets the pager create that
        // page's view before its button is looked up.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.start_button).performClick();
        Intent main = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());

        // Log out (as settings does) and log in again: straight to the main screen.
        VkinnyPreference.deleteAll(tutorial);
        TestServer.login("alice", "alice123");
        // A fresh login screen built through its own newIntent factory.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(tutorial, "demo")).setup().get();
        ((EditText) login.findViewById(R.id.user_id_edittext)).setText("alice");
        ((EditText) login.findViewById(R.id.user_password_edittext)).setText("alice123");
        login.findViewById(R.id.login_button).performClick();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The tutorial is skipped even though deleteAll cleared local preferences, so the skip
        // does not rest on anything deleteAll removed.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}

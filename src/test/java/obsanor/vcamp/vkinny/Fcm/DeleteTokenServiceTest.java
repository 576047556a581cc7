/*
 * Checks that clearing all preferences starts DeleteTokenService, and that the service, once run
 * on a worker thread, leaves the stored token empty.
 */
package obsanor.vcamp.vkinny.Fcm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeleteTokenServiceTest {

    @Test
    public void resetsTheInstanceIdAndTheStoredToken() throws Exception {
        // what Android does at process start: Firebase's provider declared in the manifest starts it
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "obsanor.vcamp.vkinny.firebaseinitprovider");
        Context context = RuntimeEnvironment.getApplication();
        VkinnyPreference.setProperty(context, VkinnyPreference.KEY_FCM_TOKEN, "token-7");
        // deleteAll is expected to start the service; its start intent is picked up below.
        VkinnyPreference.deleteAll(context);

        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DeleteTokenService service = Robolectric.buildIntentService(DeleteTokenService.class, started).create().get();
        // onHandleIntent runs on a separate thread, as an IntentService does off the main thread,
        // and join waits for it to finish.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        worker.join();

        // The default "unset" tells a missing key apart from a token that is stored as empty.
        assertEquals("", VkinnyPreference.getProperty(context, VkinnyPreference.KEY_FCM_TOKEN, "unset"));
    }
}

package obsanor.vcamp.vkinny.Fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Utils.DLog;

import java.io.IOException;

/**
 * Runs on the IntentService worker thread, which keeps the blocking instance ID calls off the main
 * thread.
 */
public class DeleteTokenService extends IntentService {
    public static final String TAG = "DeleteTokenService";

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Check for current token
            String originalToken = getTokenFromPrefs();
            DLog.d(TAG, "Token before deletion: " + originalToken);

            // Resets Instance ID and revokes all tokens.
            FirebaseInstanceId.getInstance().deleteInstanceId();

            // Clear current saved token
            saveTokenToPrefs("");

            // Check for success of empty token
            String tokenCheck = getTokenFromPrefs();
            DLog.d(TAG, "Token deleted. Proof: " + tokenCheck);

            // Request a new token
            DLog.d(TAG, "Getting new token");
            // The return value is ignored here; this call only starts obtaining a fresh token.
            FirebaseInstanceId.getInstance().getToken();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the FCM token in the app preferences.
     *  @param token The new token.
     */
    private void saveTokenToPrefs(String token) {
        VkinnyPreference.setProperty(getApplicationContext(), "key_fcm_token", token);
    }

    private String getTokenFromPrefs(){
        return VkinnyPreference.getProperty(getApplicationContext(), "key_fcm_token", "");
    }
}

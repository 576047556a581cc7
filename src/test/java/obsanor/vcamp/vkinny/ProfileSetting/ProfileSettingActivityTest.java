/*
 * Tests the profile settings screen: editing the mobile number, and setting a profile photo picked
 * from the gallery and then cropped. setUp logs alice in and opens the screen. Each test saves
 * with the header button, waits for the screen to finish with RESULT_OK, then checks both the user
 * JSON saved in preferences and a fresh login on the server. The photo test plays the gallery and
 * crop apps itself, answering each started intent in turn.
 */
package obsanor.vcamp.vkinny.ProfileSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private ProfileSettingActivity activity;

    @Before
    public void setUp() {
        TestServer.login("alice", "alice123");
        activity = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
    }

    private NifLogin.LoginResult savedUser() {
        // Parses the user JSON kept in preferences with Gson, reading it anew on each call so it
        // reflects the latest save.
        return new Gson().fromJson(VkinnyPreference.getUser(activity), NifLogin.LoginResult.class);
    }

    @Test
    public void changedMobileNumberIsSavedOnTheServerAndInTheSavedUser() {
        EditText number = activity.findViewById(R.id.phonenum);
        // The number field is edited after the modify button is clicked.
        activity.findViewById(R.id.phonenum_mod).performClick();
        number.setText("010-9999-0000");
        activity.findViewById(R.id.header_next).performClick();
        // The screen finishes once the save completes, so the result code is read after this wait.
        Wait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("010-9999-0000", savedUser().userMobileNumber);
        // A fresh login returns the server's copy, which shows the number was saved there, not
        // only locally.
        assertEquals("010-9999-0000", TestServer.login("alice", "alice123").userMobileNumber);
    }

    @Test
    public void galleryPhotoIsCroppedAndUploadedAsTheProfileImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A crop app for the "com.android.camera.action.CROP" step; Robolectric has none.
        ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        // Registers a crop activity and its filter so the crop intent resolves to this component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(crop);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(crop, filter);
        // Kept so the test can show the path changes.
        String before = savedUser().userProfileImagePath;

        activity.findViewById(R.id.camera_onoff).performClick();
        // The dialog's first button picks the gallery, which shows as an ACTION_PICK intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.first_btn_textview).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(activity.getCacheDir(), "gallery.png");
        // A real 300x200 PNG, so the picked image can be decoded.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult cropRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(crop, cropRequest.intent.getComponent());
        // The crop request names its output URI; writing a 200x200 JPEG there plays the crop app's
        // part.
        Uri output = cropRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // No data comes back, because the cropped image sits at the output URI.
        shadowOf(activity).receiveResult(cropRequest.intent, Activity.RESULT_OK, null);

        activity.findViewById(R.id.header_next).performClick();
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(savedUser().userProfileImagePath);
        assertNotEquals(before, savedUser().userProfileImagePath);
        // The path saved locally must equal the one the server returns on a fresh login.
        assertEquals(savedUser().userProfileImagePath, TestServer.login("alice", "alice123").userProfileImagePath);
    }
}

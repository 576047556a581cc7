/*
 * Shows the logged-in user's profile (picture, name, job grade, group path, id and mobile number)
 * and lets the user replace the picture and edit the number before submitting both through
 * ProfileSettingPresenter. The picture flow runs as follows: permission check, a choice dialog, a
 * camera capture or gallery pick, then a system crop activity that writes into a cache file, which
 * is then overwritten with a 200×200 JPEG and shown in the image view. photoUri carries the
 * current image from step to step, and mProfileFile names the cropped file that gets uploaded. The
 * header's next button submits only when isChange is set; on success the stored user JSON is
 * patched and the activity finishes with RESULT_OK.
 */
package obsanor.vcamp.vkinny.ProfileSetting;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProfileSettingActivity extends BaseActivity implements ProfileSettingView {

    /**
     * Builds a plain explicit intent with no extras, since initView reads everything from the
     * stored user.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ProfileSettingActivity.class);
    }

    /**
     * Edge length in pixels of the square thumbnail that the cropped image is reduced to before it
     * is saved and uploaded.
     */
    private final static int THUMB_PIXEL_SIZE = 200;
    private ImageView profileIV;
    private EditText phonenumET;
    private ProfileSettingPresenter mPresenter;
    /**
     * Set at the end of onCreate, so createImageFile only works after onCreate has finished; every
     * capture and crop file goes into a "profile" folder under the app cache dir.
     */
    private String saveFileDir;
    /**
     * URI of the image currently moving through the pipeline: the camera file or the gallery
     * result first, and after cropImage the crop output file.
     */
    private Uri photoUri;
    /**
     * Crop output file; when it is non-null, the next button uploads it along with the phone
     * number.
     */
    private File mProfileFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        mPresenter = new ProfileSettingPresenter(this);
        initView();
        saveFileDir = getCacheDir() + "/profile/";
    }

    /**
     * Becomes true after a thumbnail is saved or after the phone field is unlocked; it decides
     * whether the next button submits or simply finishes.
     */
    private boolean isChange = false;
    private LazyHeaders headers;
    private NifLogin.LoginResult mUser;
    private void initView() {
        // Headers attached to every Glide request for the remote profile image.
        headers = VkinnyUtils.getGlideRedirectHeader(this);

        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        findViewById(R.id.header_next).setOnClickListener(onClickListener);

        profileIV = findViewById(R.id.profile_imageview);
        mUser = new Gson().fromJson(VkinnyPreference.getUser(this), NifLogin.LoginResult.class);
        // The image URL is the stored "company_tant" property (default empty) followed directly by
        // the user's image path.
        GlideUrl url = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "")+mUser.userProfileImagePath, headers);
        // A random signature makes Glide treat each load as new, so an older cached picture is not
        // reused; if the load fails, the default profile drawable is shown.
        Glide.with(this).load(url).signature(new StringSignature(UUID.randomUUID().toString())).error(R.drawable.ic_profile_default).into(profileIV);
        profileIV.setOnClickListener(onClickListener);
        final TextView nameTV = findViewById(R.id.name);
        nameTV.setText(mUser.userName);
        final TextView workTV = findViewById(R.id.workname);
        workTV.setText(mUser.userJobGradeName);
        final TextView workgroupTV = findViewById(R.id.workgroup);
        // Joins the root, parent and group names with " / " and skips any that are null or empty;
        // for example, root "A", parent empty and group "C" gives "A / C".
        String groupName = "";
        if (mUser.rootUserGroupName != null && !mUser.rootUserGroupName.equals("")) {
            groupName = mUser.rootUserGroupName + " / ";
        }
        if (mUser.parentUserGroupName != null && !mUser.parentUserGroupName.equals("")) {
            groupName += (mUser.parentUserGroupName + " / ");
        }
        if (mUser.userGroupName != null && !mUser.userGroupName.equals("")) {
            groupName += mUser.userGroupName;
        }
        workgroupTV.setText(groupName);
        final TextView emailTV = findViewById(R.id.email);
        emailTV.setText(mUser.userId);

        findViewById(R.id.camera_onoff).setOnClickListener(onClickListener);
        phonenumET = findViewById(R.id.phonenum);
        phonenumET.setText(mUser.userMobileNumber);
        // The number stays read-only until the modify button enables it; the cursor is placed
        // after the last character.
        phonenumET.setEnabled(false);
        phonenumET.setSelection(phonenumET.getText().length());
        findViewById(R.id.phonenum_mod).setOnClickListener(onClickListener);
    }

    /**
     * Returns true only when write storage, read storage and camera are all granted; otherwise it
     * requests just the missing ones and returns false, so the caller drops its action and the
     * user has to tap again after granting. requestPermissions on Activity needs API 23.
     */
    @TargetApi(23)
    private boolean permissionCheck() {
        int permissionResult;
        List<String> permissionList = new ArrayList<>();
        permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (permissionList.size() > 0) {
            String[] permissions = new String[permissionList.size()];
            permissions = permissionList.toArray(permissions);
            requestPermissions(permissions, VkinnyDefine.REQUEST_PERMISSIONS);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case VkinnyDefine.REQUEST_PERMISSIONS:
                // An empty result array, as from an interrupted request, is ignored.
                if (grantResults.length < 1) {
                    return;
                } else {
                    // A single denial is enough to open the settings dialog; when everything is
                    // granted nothing happens here, and the user taps again to continue.
                    boolean canGoNext = true;
                    for (int grant : grantResults) {
                        if (grant != PackageManager.PERMISSION_GRANTED) {
                            canGoNext = false;
                        }
                    }
                    if (canGoNext == false) {
                        showPermissionDialog();
                    }
                }
                break;
        }
    }

    private void showPermissionDialog() {
        // onSelectYes opens the system app-details screen for this package under the same request
        // code, so onActivityResult re-checks permissions on return; onSelectNo closes this
        // screen.
        CommonDialog.showYesNoDialog(this, "", getString(R.string.record_permission_media)+"\n"+getString(R.string.record_permission_media_desc), getString(R.string.common_cancel), getString(R.string.common_wifi_alert_setting), new DialogCallbackListener(){

            @Override
            public void onSelectYes() {
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, VkinnyDefine.REQUEST_PERMISSIONS);
            }

            @Override
            public void onSelectNo() {
                finish();
            }
        });
    }

    private void showSelectDialog() {
        // onSelectYes starts the camera and onSelectNo the gallery, and each re-checks permissions
        // first.
        CommonDialog.showYesNoDialog(this, getString(R.string.settings_profile_edit), null, getString(R.string.settings_profile_gallery), getString(R.string.settings_profile_camera), new DialogCallbackListener() {
            @Override
            public void onSelectYes() {
                if(permissionCheck()){
                    doTakeCameraAction();
                }
            }

            @Override
            public void onSelectNo() {
                if(permissionCheck()){
                    doTakeAlbumAction();
                }
            }
        });
    }

    /**
     * Request codes for the three image steps; they are handled in the same onActivityResult as
     * VkinnyDefine.REQUEST_PERMISSIONS.
     */
    private final static int PICK_FROM_CAMERA = 1;
    private final static int PICK_FROM_ALBUM = 2;
    private final static int CROP_FROM_CAMERA = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from app settings re-runs the check, which asks again for anything still
        // missing, whatever the resultCode.
        if(requestCode == VkinnyDefine.REQUEST_PERMISSIONS){
            permissionCheck();
        }
        // A cancelled step ends the chain, leaving the shown picture, mProfileFile and isChange as
        // they were.
        if(resultCode != RESULT_OK) return;
        if(requestCode == PICK_FROM_ALBUM) {
            if (data == null) {
                return;
            }
            // The picked image's URI becomes the crop input.
            photoUri = data.getData();
            DLog.i("ddd", photoUri.getPath());
            DLog.i("ddd", photoUri.toString());
            cropImage();
        } else if(requestCode == PICK_FROM_CAMERA){
            DLog.i("ddd", "resultCode="+resultCode+"0");
            // The camera wrote into the file behind the photoUri set in doTakeCameraAction, so
            // that URI is the crop input and data is not read.
            cropImage();
        } else if (requestCode == CROP_FROM_CAMERA){
            try {
                DLog.i("ddd", photoUri.getPath());
                DLog.i("ddd", photoUri.toString());
                // photoUri now points to mProfileFile, set in cropImage, which the crop activity
                // has written.
                InputStream cropped = getContentResolver().openInputStream(photoUri);
                Bitmap originalBm = BitmapFactory.decodeStream(cropped);
                cropped.close();
                if (originalBm != null) {
                    DLog.i("ddd", "bitmap not null");
                    // extractThumbnail scales and center-crops to 200×200; a 1000×800 crop, for
                    // example, keeps its centered square, scaled down to 200×200.
                    Bitmap resized = ThumbnailUtils.extractThumbnail(originalBm, THUMB_PIXEL_SIZE, THUMB_PIXEL_SIZE);
                    // Overwrites the crop output with the thumbnail, so the upload sends the small
                    // JPEG.
                    boolean saved = SaveBitmapToFileCache(resized, mProfileFile.getAbsolutePath());
                    // The file path does not change between edits, so a random signature forces
                    // Glide to reload it.
                    Glide.with(this).load(mProfileFile).signature(new StringSignature(UUID.randomUUID().toString())).into(profileIV);
                    // isChange follows the save result alone; a failed save sets it to false even
                    // if the phone field had been unlocked.
                    isChange = saved;
                } else {
                    DLog.i("ddd", "bitmap null");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void doTakeAlbumAction() {
        // Lets the user pick from the image collection; the chosen URI comes back under
        // PICK_FROM_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    private void doTakeCameraAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If the temp file cannot be created, the screen is closed, and because photoFile stays
        // null the camera is not launched.
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            finish();
        }
        if (photoFile != null) {
            // The FileProvider authority is the package name plus ".provider"; the camera writes
            // the full-size image here, and cropImage reads the same URI.
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        }
    }

    private File createImageFile() throws IOException {
        // The prefix is "Vkinny", the time of day as HHmmss, then "_"; createTempFile adds a
        // unique suffix, so two files made in the same second still differ.
        String imageFileName = "Vkinny" + new SimpleDateFormat("HHmmss").format(new Date()) + "_";
        File storageDir = new File(saveFileDir);
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Starts the first activity that answers the crop action, with a 1:1 aspect, reading photoUri
     * and writing to a new cache file; the first grant below goes to the "com.android.camera"
     * package and the later ones to the package that was actually resolved.
     */
    public void cropImage() {
        grantUriPermission("com.android.camera", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        List<android.content.pm.ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        // no crop activity may be installed
        if (!list.isEmpty()) {
            grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        int size = list.size();

        if (size > 0) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale",true);

            File photoFile = null;
            try {
                // A second temp file is the crop target, so the crop input file is not overwritten
                // while it is being read.
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // mProfileFile and photoUri switch to the output file here, so the CROP_FROM_CAMERA
            // branch reads the cropped result through photoUri.
            mProfileFile = new File(saveFileDir, photoFile.getName());
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mProfileFile);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // With return-data false and EXTRA_OUTPUT set, the crop activity is asked to write to
            // the file instead of returning a bitmap in the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // Copies the intent and pins it to the first resolved activity, so no chooser appears
            // and the output-URI grant matches the package that runs.
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, CROP_FROM_CAMERA);
        }
    }

    /**
     * Writes a JPEG at quality 100, replacing any existing file, and points mProfileFile at the
     * path. The bitmap is recycled afterwards, so callers must not use it again. Returns whether
     * the file was written.
     */
    private boolean SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        mProfileFile = new File(strFilePath);
        OutputStream fOut = null;
        boolean saved = false;
        try {
            fOut = new FileOutputStream(mProfileFile);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // If the stream was never opened, fOut is null; the NullPointerException from
                // close is caught here, and recycle is then not reached.
                fOut.close();
                bitmap.recycle();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    /**
     * Fits the image inside ivWidth×ivHeight while keeping its shape, then overwrites imgPath with
     * the result; 500×500 into 200×200 gives 200×200, 800×400 gets width 200 and height
     * VkinnyUtils.getRatioValue(800, 400, 200), and an image that already fits keeps its bounds.
     */
    public void resizeImage(String imgPath, int bounds_width, int bounds_height, int ivWidth, int ivHeight) {

        int imageWidth = bounds_width;
        int imageHeight = bounds_height;

        int thumbWidth = ivWidth;
        int thumbHeight = ivHeight;

        if (imageWidth > thumbWidth || imageHeight > thumbHeight) {
            if (imageWidth == imageHeight) {
                imageWidth = thumbWidth;
                imageHeight = thumbHeight;

            } else if (imageWidth > imageHeight) {
                imageHeight = VkinnyUtils.getRatioValue(imageWidth, imageHeight, thumbWidth);
                imageWidth = thumbWidth;

            } else if (imageHeight > imageWidth) {
                imageWidth = VkinnyUtils.getRatioValue(imageHeight, imageWidth, thumbHeight);
                imageHeight = thumbHeight;
            }
        }
        // Decodes the whole file at imgPath; extractThumbnail then scales and center-crops it to
        // the computed size.
        Bitmap bitmap = ((BitmapDrawable) BitmapDrawable.createFromPath(imgPath)).getBitmap();
        Bitmap resized = ThumbnailUtils.extractThumbnail(bitmap, imageWidth, imageHeight);
        SaveBitmapToFileCache(resized, imgPath);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_back:
                    finish();
                    break;
                case R.id.header_next:
                    // With a new picture, the file and the trimmed number are sent; when only the
                    // phone field was unlocked, just the number is sent. The outcome comes back
                    // through onChangeProfile or error.
                    if(isChange) {
                        if(mProfileFile != null) {
                            mPresenter.changeProfile(phonenumET.getText().toString().trim(), mProfileFile);
                        } else {
                            mPresenter.changeProfile(phonenumET.getText().toString().trim());
                        }
                    } else {
                        finish();
                    }
                    break;
                case R.id.profile_imageview:
                case R.id.camera_onoff:
                    // When permissions are missing, they are requested and the choice dialog is
                    // not shown.
                    if(permissionCheck()) {
                        showSelectDialog();
                    }
                    break;
                case R.id.phonenum_mod:
                    // Unlocking the field counts as a change even if the number is left as it was,
                    // so next will submit.
                    isChange = true;
                    phonenumET.setEnabled(true);
                    phonenumET.requestFocus();
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open for the field that just received focus.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    break;
            }
        }
    };

    @Override
    public void error(int errcode, String errMsg) {
        DLog.d("dd", errcode + " / " + errMsg);
        // Code 500 shows the generic network message in place of the server text.
        if(errcode == 500) {
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(this, errMsg);
        }
    }

    @Override
    public void onChangeProfile(NifLogin.LoginResult result) {
        // Re-reads the stored user instead of mUser, copies only the number and image path from
        // the response and stores it again; RESULT_OK tells the caller the profile changed.
        NifLogin.LoginResult user = new Gson().fromJson(VkinnyPreference.getUser(this), NifLogin.LoginResult.class);
        user.userMobileNumber = result.userMobileNumber;
        user.userProfileImagePath = result.userProfileImagePath;
        VkinnyPreference.setUser(this, new Gson().toJson(user));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaching clears the presenter's view, so a response that arrives after this point no
        // longer calls back into the finished activity.
        mPresenter.detachView();
        super.onDestroy();
    }

}

/*
 * Runs a landscape screen-recording session in which the user pages through the line items passed
 * in the intent, draws on them, and shows a live camera preview while the screen and camera-corder
 * audio are recorded to an MP4 file. A recording goes from the record toggle through initRecorder,
 * which configures and prepares the MediaRecorder, then shareScreen, which asks for screen-capture
 * consent when no projection exists, then a three-step countdown. At the end of the countdown a
 * virtual display mirrors the screen into the recorder surface and a one-second timer shows the
 * elapsed time. stopRecording tears this down and, unless the recording is discarded, passes the
 * file path, title, items and comment to the check screen. Brush settings live in fields of this
 * activity and are pushed into the pager's current fragment, and each page's drawing is kept in
 * canvasBitmaps by pager position.
 */
package obsanor.vcamp.vkinny.Record;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectRecordingContent.SelectRecordingContentActivity;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.TextCountWatcher;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.AutoFitTextureView;
import obsanor.vcamp.vkinny.Utils.widget.SwipeViewPager;
import obsanor.vcamp.vkinny.model.LineItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RecordingActivity extends BaseActivity
{
	private static final String EXTRA_TITLE = "EXTRA_TITLE";
	/**
	 * Milliseconds between attempts to hide the system bars again after they have appeared.
	 */
	private final int SYSTEM_UI_HIDE_DELAY = 100;

	public static final String EXTRA_ITEMS = "EXTRA_ITEMS";
	public static final String EXTRA_COMMENT = "EXTRA_COMMENT";
	/**
	 * Request code for a result that carries an edited comment under "EXTRA_RECORDING_COMMENT";
	 * onActivityResult copies that comment into commentTV.
	 */
	private static final int ACTIVITY_RECORDING_COMMENT = 100;
	private static final int TOGGLE_BRUSH_DELAY = 200;
	/**
	 * A single request code shared by the runtime permission request, the screen-capture consent
	 * screen and the app-settings screen, so onActivityResult and onRequestPermissionsResult both
	 * see it.
	 */
	private static final int RECORD_PERMISSION = 10;
	/**
	 * Each countdown digit fades out over this many milliseconds, so a countdown from 3 takes
	 * about three seconds before recording starts.
	 */
	private static final int COUNT_DOWN_DURATION = 1000;
	/**
	 * Maps a Surface rotation constant to a rotation in degrees; it is filled in the static block
	 * further down.
	 */
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	private static final String redColor = "#80e54c3f";
	private static final String blueColor = "#803ba0f1";

	private MediaProjectionCallback mMediaProjectionCallback;
	private MediaProjectionManager mProjectionManager;
	private MediaProjection mMediaProjection;
	private VirtualDisplay mVirtualDisplay;
	/**
	 * Static and overwritten in onCreate from the recording_quality preference; the same pair
	 * sizes both the virtual display and the encoded video, so the two always match.
	 */
	private static int DISPLAY_WIDTH = 1280;
	private static int DISPLAY_HEIGHT = 720;
	private ToggleButton recordTB, cameraTB, palleteTB;
	private TextView recTimeTV, pageTV;
	private LinearLayout recTimeLL, palleteLL, commentFL, headerLL, controlLL, brushLL, helpLL;
	private EditText commentET;
	private TextView commentTV;
	private TextView commentNumTV;
	private ImageView memoIV, leftArrowIV, rightArrowIV, eraseIV, brushIV, colorYellowIV, colorRedIV, colorBlueIV, colorGreenIV, colorPurpleIV, colorOrangeIV, colorWhiteIV, colorBlackIV, stroke0IV, stroke1IV, stroke2IV;
	private AutoFitTextureView surfaceView;
	private ImageView avatarIV, cameraToggleIV, countDownIV;
	private SwipeViewPager viewPager;

	private RecordContentPagerAdapter recordContentPagerAdapter;

	/**
	 * Created blank in initCameraAndRecorder, configured in initRecorder, and set to null by
	 * stopRecording after it is reset.
	 */
	private MediaRecorder mMediaRecorder;
	private CameraPreview cameraPreview;
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;
	/**
	 * Holds each page's drawing, keyed by pager position; fragments store into it through
	 * setCanvasBitmaps, and onPageSelected hands the stored bitmap back to the newly selected
	 * fragment.
	 */
	private SparseArray<Bitmap> canvasBitmaps;

	private View decorView;
	/**
	 * Immersive flags, built in onCreate and reapplied by hideSystemUI.
	 */
	private int uiOption;
	/**
	 * isRecording becomes true when the countdown starts, before the recorder does, so the back
	 * button and the comment editor are already blocked during the countdown.
	 */
	private boolean isRecording, isSystemUiShown;
	private String saveFilePath, profilePath;

	/**
	 * totalPageNum is the sum of pageCount over all items, currentPageNum is the 1-based page
	 * across all items shown in pageTV, and currentPagerPosition is the index into lineItems and
	 * the pager.
	 */
	private int totalPageNum, currentPageNum, currentPagerPosition;
	private ArrayList<LineItem> lineItems;
	private int mScreenDensity;

	/**
	 * Posted through the handler. It keeps re-hiding the system bars while they are reported as
	 * shown.
	 */
	private final Runnable checkSystemUiRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			checkHideSystemUI();
		}
	};

	@Override
	protected void onDestroy()
	{
		// Drops the per-page drawings so that the bitmaps are no longer referenced from this
		// activity.
		canvasBitmaps = null;
		DLog.i("ddd", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// permissionCheck requests any missing permission as a side effect, so every resume can
		// re-prompt, including on return from the settings screen. Permissions granted there, or
		// while the tutorial showed first, set up the camera and recorder here.
		if (permissionCheck())
		{
			if (cameraPreview == null)
				initCameraAndRecorder();
			cameraPreview.onResume();
		}
	}

	@Override
	public void onPause()
	{
		DLog.i("ddd", "onPause");
		if (cameraPreview != null)
			cameraPreview.onPause();

		// stopRecording does nothing unless isRecording is set. If the activity pauses during a
		// recording, the recording ends and is handed to the check screen. If it pauses during the
		// countdown, the recorder was never started, so stop throws and no file is handed on.
		stopRecording(false);
		super.onPause();
	}

	/**
	 * The item list must be present, because initView iterates over it without a null check. The
	 * title also becomes part of the output file name.
	 */
	public static Intent newIntent(Context context, String title, ArrayList<LineItem> lineItems, String comment)
	{
		Intent intent = new Intent(context, RecordingActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_ITEMS, lineItems);
		intent.putExtra(EXTRA_COMMENT, comment);
		return intent;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
			hideSystemUI();
	}

	/**
	 * Re-posts itself every SYSTEM_UI_HIDE_DELAY ms while isSystemUiShown is true. The loop ends
	 * once the visibility listener sees the fullscreen flag again and clears the flag.
	 */
	private void checkHideSystemUI()
	{
		if (isSystemUiShown)
		{
			hideSystemUI();
			handler.postDelayed(checkSystemUiRunnable, SYSTEM_UI_HIDE_DELAY);
		}
	}

	private void hideSystemUI()
	{
		decorView.setSystemUiVisibility(uiOption);
	}

	public void UiChangeListener()
	{
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				// A cleared FULLSCREEN bit means the system bars are visible, so the re-hide loop
				// is started.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
				{
					handler.postDelayed(checkSystemUiRunnable, SYSTEM_UI_HIDE_DELAY);
					isSystemUiShown = true;
				}
				else
				{
					isSystemUiShown = false;
					// When fullscreen returns, an open comment editor is closed without saving, so
					// the text typed into commentET is not copied to commentTV.
					if (commentFL.getVisibility() == View.VISIBLE)
						commentFL.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested without a listener. A refusal is only logged, and the screen works
		// the same either way.
		if(audioManager.requestAudioFocus( null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			/* could not get audio focus. */
			DLog.i("ddd", "Could not get audio focus");
		}

		// A stored quality of 720, which is also the default, gives 1280x720. Any other stored
		// value gives 1920x1080.
		if (VkinnyPreference.getProperty(this, "recording_quality", 720) == 720)

		{
			DISPLAY_WIDTH = 1280;
			DISPLAY_HEIGHT = 720;
		}
		else
		{
			DISPLAY_WIDTH = 1920;
			DISPLAY_HEIGHT = 1080;
		}

		setContentView(R.layout.activity_recording);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		decorView = getWindow().getDecorView();
		uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		// Created on the main thread, so Runnables posted from the Timer thread or by the re-hide
		// loop run on the UI thread.
		handler = new Handler();
		UiChangeListener();

		canvasBitmaps = new SparseArray<Bitmap>();

		initView();

		// While the tutorial is shown, the camera and recorder are not created here but in
		// onResume. When permissions are missing, they are created in onRequestPermissionsResult
		// once all are granted, or in onResume after a return from the settings screen.
		if (VkinnyPreference.getProperty(this, "show_record_tutorial", true))
			startActivity(RecordHelpActivity.newIntent(this));
		else if(permissionCheck())
			initCameraAndRecorder();
	}

	private void initCameraAndRecorder()
	{
		DLog.i("ddd", "initCameraAndRecorder");
		// The recorder starts out unconfigured. Its sources, encoders and output file are set only
		// when recording is toggled on.
		mMediaRecorder = new MediaRecorder();
		cameraPreview = new CameraPreview(this, surfaceView);
	}

	private void initView()
	{
		pageTV = findViewById(R.id.page);
		lineItems = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
		// For example, two items with pageCount 3 and 1 give totalPageNum 4, and pageTV starts at
		// "1 / 4".
		for (LineItem item : lineItems)
			totalPageNum += item.pageCount;

		currentPageNum = 1;
		pageTV.setText(currentPageNum + " / " + totalPageNum);

		leftArrowIV = findViewById(R.id.left_arrrow);
		leftArrowIV.setOnClickListener(onClickListener);
		leftArrowIV.setEnabled(false);
		rightArrowIV = findViewById(R.id.right_arrrow);
		rightArrowIV.setOnClickListener(onClickListener);
		// With a single page there is nothing to move to, so both arrows start disabled.
		if (totalPageNum == 1)
			rightArrowIV.setEnabled(false);

		controlLL = findViewById(R.id.control_layout);
		// Posted so that it runs after the first layout pass, when the layout params of controlLL
		// exist; the control bar is then fixed at 800 dp, the width that toggleBrush slides
		// against.
		controlLL.post(new Runnable()
		{
			@Override
			public void run()
			{
				controlLL.getLayoutParams().width = (int)VkinnyUtils.dipToPixels(RecordingActivity.this, 800);
			}
		});

		palleteTB = findViewById(R.id.pallete);
		palleteTB.setOnClickListener(onClickListener);
		palleteLL = findViewById(R.id.pallete_layout);
		eraseIV = findViewById(R.id.erase);
		eraseIV.setOnClickListener(onClickListener);
		brushIV = findViewById(R.id.brush);
		brushIV.setOnClickListener(onClickListener);
		brushLL = findViewById(R.id.brush_option);
		cameraTB = findViewById(R.id.camera_onoff);
		cameraTB.setOnClickListener(onClickListener);
		cameraTB.setChecked(true);

		colorYellowIV = findViewById(R.id.brush_color_yellow);
		colorYellowIV.setOnClickListener(onClickListener);
		colorYellowIV.setSelected(true);
		colorRedIV = findViewById(R.id.brush_color_red);
		colorRedIV.setOnClickListener(onClickListener);
		colorBlueIV = findViewById(R.id.brush_color_blue);
		colorBlueIV.setOnClickListener(onClickListener);
		colorGreenIV = findViewById(R.id.brush_color_green);
		colorGreenIV.setOnClickListener(onClickListener);
		colorPurpleIV = findViewById(R.id.brush_color_purple);
		colorPurpleIV.setOnClickListener(onClickListener);
		colorOrangeIV = findViewById(R.id.brush_color_orange);
		colorOrangeIV.setOnClickListener(onClickListener);
		colorWhiteIV = findViewById(R.id.brush_color_white);
		colorWhiteIV.setOnClickListener(onClickListener);
		colorBlackIV = findViewById(R.id.brush_color_black);
		colorBlackIV.setOnClickListener(onClickListener);

		stroke0IV = findViewById(R.id.brush_stroke0);
		stroke0IV.setOnClickListener(onClickListener);
		stroke0IV.setSelected(true);

		stroke1IV = findViewById(R.id.brush_stroke1);
		stroke1IV.setOnClickListener(onClickListener);
		stroke2IV = findViewById(R.id.brush_stroke2);
		stroke2IV.setOnClickListener(onClickListener);

		surfaceView = findViewById(R.id.surface);
		surfaceView.setOnClickListener(onClickListener);
		memoIV = findViewById(R.id.memo);
		commentTV = findViewById(R.id.comment);
		String comment = getIntent().getStringExtra(EXTRA_COMMENT);
		// A non-empty initial comment replaces the memo icon. An empty or missing one leaves the
		// icon visible.
		if (comment != null && !comment.equals(""))
		{
			memoIV.setVisibility(View.GONE);
			commentTV.setText(comment);
		}
		commentTV.setOnClickListener(onClickListener);

		recordTB = findViewById(R.id.record);
		recordTB.setOnClickListener(onClickListener);

		avatarIV = findViewById(R.id.cam_avatar);

		// The logged-in user is read from the stored JSON. The avatar URL is the "company_tant"
		// preference followed by the profile image path. The random signature makes Glide treat
		// every load as new, and a failed load shows the default avatar drawable.
		NifLogin.LoginResult user = new Gson().fromJson(VkinnyPreference.getUser(this), NifLogin.LoginResult.class);
		String path = VkinnyPreference.getProperty(this, "company_tant", "") + user.userProfileImagePath;
		GlideUrl url = new GlideUrl(path, VkinnyUtils.getGlideRedirectHeader(this));
		Glide.with(this).load(url)
				.signature(new StringSignature(UUID.randomUUID().toString()))
				.error(R.drawable.ic_rec_cam_avatar_pad)
				.centerCrop().into(avatarIV);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density used for the virtual display in createVirtualDisplay.
		mScreenDensity = metrics.densityDpi;
		mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

		viewPager = findViewById(R.id.viewpager);
		// Swiping is turned off, so the pager moves only when the arrow handlers call
		// setCurrentItem.
		viewPager.setPagingEnabled(false);
		viewPager.setPadding(0, 0, 0, 0);
		viewPager.setClipToPadding(false);

		recordContentPagerAdapter = new RecordContentPagerAdapter(getSupportFragmentManager(), lineItems);
		viewPager.setAdapter(recordContentPagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			int currentPosition = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// The arrow handlers update currentPagerPosition before calling setCurrentItem, so
				// the type check below reads the newly selected item. Type 1 pages are never
				// movable, and the other types become movable again here even if drawing is on.
				RecordContentFragment currentFragment = recordContentPagerAdapter.getCurrentFragment();
				currentFragment.setBrushSize(currentBrushSize);
				currentFragment.setColor(currentColor);
				currentFragment.setIsDrawable(isDrawable);
				if (lineItems.get(currentPagerPosition).type == 1)
					isMovable = false;
				else
					isMovable = true;

				currentFragment.setIsMovable(isMovable);
				DLog.i("ddd", "onPageSelected position=" + position);
				// Gives the fragment the drawing saved earlier for this position, or null if it
				// has none.
				currentFragment.setCanvasBitmap(canvasBitmaps.get(position));
				currentFragment.onResumeFragment();
				currentPosition = position;
				currentPagerPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		commentFL = findViewById(R.id.comment_layout);
		commentET = findViewById(R.id.comment_edit);
		findViewById(R.id.comment_ok).setOnClickListener(onClickListener);
		commentNumTV = findViewById(R.id.comment_num);
		commentET.addTextChangedListener(new TextCountWatcher(this, commentNumTV, 100));

		countDownIV = findViewById(R.id.countdown);
		helpLL = findViewById(R.id.help_layout);
		helpLL.setOnClickListener(onClickListener);
		findViewById(R.id.back_btn).setOnClickListener(onClickListener);

		headerLL = findViewById(R.id.header);
		recTimeLL = findViewById(R.id.rec_time_layout);
		recTimeTV = findViewById(R.id.rec_time);

		cameraToggleIV = findViewById(R.id.camera_toggle);
		cameraToggleIV.setOnClickListener(onClickListener);
		cameraToggleIV.setEnabled(true);
	}

	/**
	 * Replaces any drawing already stored for the same position.
	 */
	public void setCanvasBitmaps(Bitmap bitmap, int position)
	{
		canvasBitmaps.put(position, bitmap);
	}

	private void toggleCamera()
	{
		// Ignored while the camera is still switching, so quick taps do not start overlapping
		// switches. Each accepted switch turns the icon a further 180 degrees.
		if (cameraPreview != null && !cameraPreview.isUpdatingCamera())
		{
			cameraPreview.toggleCamera();
			cameraToggleIV.animate().rotationBy(180).setDuration(150);
		}
	}

	@Override
	public void onBackPressed()
	{
		// During a recording the back key is ignored; the recording must be stopped with the
		// record toggle first.
		if (!isRecording)
			showFinishDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// RECORD_PERMISSION is also the request code for the screen-capture consent (shareScreen)
		// and the app-settings screen (showPermissionDialog). Only a RESULT_OK result with this
		// code starts the countdown.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == ACTIVITY_RECORDING_COMMENT)
				commentTV.setText(data.getStringExtra("EXTRA_RECORDING_COMMENT"));
			else if (requestCode == RECORD_PERMISSION)
			{
				headerLL.setVisibility(View.GONE);
				helpLL.setVisibility(View.GONE);
				recTimeLL.setVisibility(View.VISIBLE);
				// The consent resultCode and data are passed down the countdown so that
				// getMediaProjection can be called only when the countdown reaches zero.
				countDown(3, resultCode, data);


			}
		}
		else
		{
			// Any result other than RESULT_OK, whatever the request, unchecks and re-enables the
			// record toggle and resets the prepared recorder so that it can be configured again.
			recordTB.setChecked(false);
			if (mMediaRecorder != null)
				mMediaRecorder.reset();
			recordTB.setEnabled(true);
		}
	}


	@TargetApi(Build.VERSION_CODES.M)
	private boolean permissionCheck()
	{
		// All missing permissions among camera, audio and storage are requested in one system
		// dialog. The method returns true only when none are missing; the answer comes back in
		// onRequestPermissionsResult.
		ArrayList<String> permissions = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED)
			permissions.add(Manifest.permission.CAMERA);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED)
			permissions.add(Manifest.permission.RECORD_AUDIO);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissions.size() > 0)
		{
			requestPermissions(permissions.toArray(new String[permissions.size()]), RECORD_PERMISSION);
			return false;
		}
		else
			return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != RECORD_PERMISSION || grantResults.length < 1)
			return;

		int index = 0;
		// index follows the position in grantResults, so the matching entry of permissions names
		// the first denied permission. Only that one is explained to the user.
		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				showPermissionDialog(permissions[index]);
				return;
			}
			index++;
		}

		// Runs only when every requested permission was granted.
		initCameraAndRecorder();
	}

	private void countDown(final int second, final int resultCode, final Intent data)
	{
		isRecording = true;
		currentRecordingSecond = 0;
		recTimeTV.setText("00:00");

		// At zero the projection is created only if none exists, the callback is registered, and
		// the virtual display is created before the recorder starts. getSurface requires a
		// prepared recorder, which initRecorder has already done.
		if (second == 0)
		{
			countDownIV.setVisibility(View.GONE);
			mMediaProjectionCallback = new MediaProjectionCallback();
			if (mMediaProjection == null)
			{
				// resultCode and data are read only here, when no projection exists yet. After
				// shareScreen found an existing projection, that projection is reused instead.
				mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
			}

			mMediaProjection.registerCallback(mMediaProjectionCallback, null);
			mVirtualDisplay = createVirtualDisplay();
			mMediaRecorder.start();

			startRecordTimer();

		}
		else
		{
			int resId = R.drawable.img_three;

			// Starting from 3, the toast is shown along with img_three, the default resId; 2 shows
			// img_two and 1 shows img_one. Each fade-out calls countDown with one less, so the
			// sequence is 3, 2, 1, then 0 starts recording.
			switch (second)
			{
				case 3:
					Toast.makeText(this, R.string.record_recording_start, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					resId = R.drawable.img_two;
					break;
				case 1:
					resId = R.drawable.img_one;
					break;
				default:
					break;
			}

			countDownIV.setVisibility(View.VISIBLE);
			countDownIV.setImageResource(resId);
			countDownIV.setAlpha(1.0f);
			countDownIV.animate().alpha(0.0f).setDuration(COUNT_DOWN_DURATION).setListener(new ValueAnimator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animate)
				{
				}

				@Override
				public void onAnimationEnd(Animator animate)
				{
					// Recursion happens through the animation callback, so each step begins only
					// after the previous digit has fully faded.
					countDown(second - 1, resultCode, data);
				}

				@Override
				public void onAnimationCancel(Animator animate)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animate)
				{
				}
			}).start();
		}
	}

	private void onToggleScreenShare(View v)
	{
		if (((ToggleButton) v).isChecked())
		{
			if (!initRecorder())
			{
				// No recorder to start, so no recording begins.
				((ToggleButton) v).setChecked(false);
				return;
			}
			shareScreen();
			// The toggle stays disabled until setRecordTime reaches its second tick, so a
			// recording cannot be stopped within its first second. onActivityResult re-enables it
			// when consent is refused.
			recordTB.setEnabled(false);
		}
		else
		{
			stopRecording(false);
		}
	}

	private void stopRecording(boolean isDelete)
	{
		if (isRecording)
		{
			boolean recorded = true;
			try
			{
				if (mMediaRecorder != null)
				{
					try
					{
						mMediaRecorder.stop();
					}
					catch (RuntimeException e)
					{
						// Nothing valid was recorded: the rest is still released, and the
						// unusable file is not handed on.
						e.printStackTrace();
						recorded = false;
					}
					mMediaRecorder.reset();
					mMediaRecorder = null;
				}
				DLog.v("ddd", "Stopping Recording");
				// Releases the virtual display and, through it, the projection; when no virtual
				// display exists, both are left as they are.
				stopScreenSharing();

				headerLL.setVisibility(View.VISIBLE);
				helpLL.setVisibility(View.VISIBLE);
				recTimeLL.setVisibility(View.GONE);
				clearRecordTimer();

				// isDelete is true only from the back dialog, which discards the recording. A
				// failed stop also keeps the file from being handed on.
				if (!isDelete && recorded)
				{
					startActivity(RecordCheckActivity.newIntent(this, saveFilePath,
							getIntent().getStringExtra(EXTRA_TITLE), lineItems, VkinnyUtils.trim(commentTV)));
					finish();
				}
			}
			catch (RuntimeException e)
			{

			}
			// Cleared outside the try, so the flag resets even when teardown throws.
			isRecording = false;
		}
	}

	private void showPermissionDialog(String permission)
	{
		// A denied camera or audio permission gets its own text, and any other permission, here
		// storage, gets the media text.
		String desc = permission.equals(Manifest.permission.CAMERA) ? getString(R.string.record_recordset_pmcamera_desc) + "\n" + getString(R.string.record_recordset_pmcamera) :
				permission.equals(Manifest.permission.RECORD_AUDIO) ? getString(R.string.record_recordset_pmvoice_desc) + "\n" + getString(R.string.record_recordset_pmvoice) :
						getString(R.string.record_permission_media) + "\n" + getString(R.string.record_permission_media_desc);

		CommonDialog.showYesNoDialog(this, "", desc, getString(R.string.common_cancel), getString(R.string.common_wifi_alert_setting), new DialogCallbackListener()
		{
			@Override
			public void onSelectYes()
			{
				// Opens this app's settings page. When the user comes back, onResume calls
				// permissionCheck again, which creates the camera and recorder if everything is
				// now granted.
				Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				i.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(i, RECORD_PERMISSION);
			}

			@Override
			public void onSelectNo()
			{
				// Declining leaves the screen, because recording cannot work without the
				// permission.
				finish();
			}
		});
	}

	private void shareScreen()
	{
		if (mMediaProjection == null)
		{
			// Consent is requested only when no projection exists. Its result arrives in
			// onActivityResult, which starts the countdown. Otherwise the existing projection is
			// reused and countDown never reads the two arguments.
			startActivityForResult(mProjectionManager.createScreenCaptureIntent(), RECORD_PERMISSION);
			return;
		}
		countDown(3, -1, null);
	}

	private VirtualDisplay createVirtualDisplay()
	{
		// Auto-mirror copies the default display into the recorder's input surface at the
		// recording size, so recording starts as soon as the recorder does.
		return mMediaProjection.createVirtualDisplay("RecordingActivity",
				DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
	}

	/**
	 * Returns false when the recorder could not be prepared.
	 */
	private boolean initRecorder()
	{
		try
		{
			// The order matters to MediaRecorder: sources first, then output format, then file,
			// size and encoders, and prepare last. Calls in the wrong order throw
			// IllegalStateException, which is caught below and turns into false.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			String path = VkinnyUtils.getSaveDir(this);
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();

			// The name is the time stamp, "_", the title and ".mp4", appended directly to the
			// directory string.
			saveFilePath = path + VkinnyUtils.convertTimeStampToDateTimeSec(System.currentTimeMillis()) + "_" + getIntent().getStringExtra(EXTRA_TITLE) + ".mp4";
			mMediaRecorder.setOutputFile(saveFilePath);
			mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);

			// Audio is AAC at 128 kbit/s and 44100 Hz. Video is H.264 at 1224 kbit/s and 30 frames
			// per second.
			mMediaRecorder.setAudioEncodingBitRate(128 * 1000);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setAudioSamplingRate(44100);

			mMediaRecorder.setVideoEncodingBitRate(1224 * 1000);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setVideoFrameRate(30);
			mMediaRecorder.setCaptureRate(30);

			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			int orientation = ORIENTATIONS.get(rotation + 90);
			mMediaRecorder.setOrientationHint(orientation);
			mMediaRecorder.prepare();
			// A prepared recorder is not yet recording; countDown sets the flag when the countdown
			// begins.
			isRecording = false;
			return true;
		}
		catch (IllegalStateException | NullPointerException | IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private void stopScreenSharing()
	{
		if (mVirtualDisplay == null)
			return;

		mVirtualDisplay.release();
		destroyMediaProjection();
	}

	private void destroyMediaProjection()
	{
		if (mMediaProjection != null)
		{
			// The callback is unregistered before stop so that stopping this projection does not
			// re-enter MediaProjectionCallback.onStop.
			mMediaProjection.unregisterCallback(mMediaProjectionCallback);
			mMediaProjection.stop();
			mMediaProjection = null;
		}
		DLog.i("ddd", "MediaProjection Stopped");
	}

	/**
	 * Handles a projection stopped outside stopRecording. If the record toggle is on, it is
	 * unchecked and the recorder is stopped and reset, and errors from stop are ignored.
	 * isRecording, the timer and the header views are left unchanged.
	 */
	private class MediaProjectionCallback extends MediaProjection.Callback
	{
		@Override
		public void onStop()
		{
			if (recordTB.isChecked())
			{
				recordTB.setChecked(false);
				try
				{
					mMediaRecorder.stop();
					mMediaRecorder.reset();
					DLog.v("ddd", "Recording Stopped");
				}
				catch (RuntimeException e)
				{

				}
			}
			// The field is cleared first, so destroyMediaProjection skips unregistering and
			// stopping a projection that has already stopped.
			mMediaProjection = null;
			stopScreenSharing();
		}
	}

	/**
	 * Fills ORIENTATIONS when the class is loaded.
	 */
	static
	{
		ORIENTATIONS.append(Surface.ROTATION_0, 90);
		ORIENTATIONS.append(Surface.ROTATION_90, 0);
		ORIENTATIONS.append(Surface.ROTATION_180, 270);
		ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.erase:
					recordContentPagerAdapter.getCurrentFragment().setErase(isErase);
					break;
				case R.id.brush:
					toggleBrush();
					break;
				case R.id.right_arrrow:
					// type 3 content pages through its own pages before the pager moves
					if (lineItems.get(currentPagerPosition).type == 3)
					{
						RecordContentFragment currentFragment = recordContentPagerAdapter.getCurrentFragment();
						currentFragment.setErase(isErase);

						if (currentFragment.pdfNextPage())
						{
							currentPageNum++;
							leftArrowIV.setEnabled(true);
							if (currentFragment.isLast() && currentPagerPosition == lineItems.size() - 1)
								rightArrowIV.setEnabled(false);

							pageTV.setText(currentPageNum + " / " + totalPageNum);
							return;
						}
					}

					// The pager moves only while a next item exists, so on the last item
					// currentPageNum stays the same.
					if (currentPagerPosition < (lineItems.size() - 1))
					{
						currentPagerPosition++;
						viewPager.setCurrentItem(currentPagerPosition);
						currentPageNum++;
					}

					// A last item of type 3 keeps the arrow enabled, because the fragment-level
					// check above disables it once that content reaches its last page. For
					// example, items [type 1 with 1 page, type 3 with 3 pages] give total 4; right
					// moves to page 2, and two more presses that the fragment advances reach "4 /
					// 4" and disable the arrow.
					if (currentPagerPosition == lineItems.size() - 1 && lineItems.get(currentPagerPosition).type != 3)
						rightArrowIV.setEnabled(false);

					if (!leftArrowIV.isEnabled())
						leftArrowIV.setEnabled(true);

					pageTV.setText(currentPageNum + " / " + totalPageNum);
					break;
				case R.id.left_arrrow:
					if (lineItems.get(currentPagerPosition).type == 3)
					{
						RecordContentFragment currentFragment = recordContentPagerAdapter.getCurrentFragment();
						currentFragment.setErase(isErase);

						if (currentFragment.pdfPrevPage())
						{
							rightArrowIV.setEnabled(true);
							currentPageNum--;
							// The left arrow is disabled only when the fragment is on its first
							// page and the global page is 1, that is, when the first item is type
							// 3.
							if (currentFragment.isFirst() && currentPageNum == 1)
								leftArrowIV.setEnabled(false);

							pageTV.setText(currentPageNum + " / " + totalPageNum);
							return;
						}
					}

					if (currentPagerPosition > 0)
					{
						currentPagerPosition--;
						viewPager.setCurrentItem(currentPagerPosition);
						currentPageNum--;
					}

					// Mirrors the right-arrow rule: a first item of type 3 keeps the arrow for its
					// own earlier pages.
					if (currentPagerPosition == 0 && lineItems.get(currentPagerPosition).type != 3)
						leftArrowIV.setEnabled(false);

					if (!rightArrowIV.isEnabled())
						rightArrowIV.setEnabled(true);

					pageTV.setText(currentPageNum + " / " + totalPageNum);
					break;
				case R.id.brush_color_yellow:
				case R.id.brush_color_red:
				case R.id.brush_color_blue:
				case R.id.brush_color_green:
				case R.id.brush_color_purple:
				case R.id.brush_color_orange:
				case R.id.brush_color_white:
				case R.id.brush_color_black:
					selectBrushColor(v.getId(), v);
					break;
				case R.id.brush_stroke0:
				case R.id.brush_stroke1:
				case R.id.brush_stroke2:
					selectBrushWidth(v.getId(), v);
					break;
				case R.id.record:
					onToggleScreenShare(v);
					break;
				case R.id.back_btn:
					showFinishDialog();
					break;
				case R.id.pallete:
					RecordContentFragment currentFragment = recordContentPagerAdapter.getCurrentFragment();
					// With the palette on, the page is drawable and not movable, and a type 1 page
					// is paused. With it off, a type 1 page is resumed and stays unmovable, while
					// other types become movable again.
					if (palleteTB.isChecked())
					{
						isDrawable = true;
						isMovable = false;
						palleteLL.setVisibility(View.VISIBLE);
						if (lineItems.get(currentPagerPosition).type == 1)
							currentFragment.onPauseFragment();
					}
					else
					{
						if (lineItems.get(currentPagerPosition).type == 1)
						{
							isMovable = false;
							currentFragment.onResumeFragment();
						}
						else
							isMovable = true;

						isDrawable = false;
						palleteLL.setVisibility(View.INVISIBLE);
					}

					// All four settings are pushed after either branch, so the fragment always
					// matches the activity fields.
					currentFragment.setColor(currentColor);
					currentFragment.setBrushSize(currentBrushSize);
					currentFragment.setIsMovable(isMovable);
					currentFragment.setIsDrawable(isDrawable);
					break;
				case R.id.comment:
					// The editor opens only when no recording or countdown is running and it is
					// closed. It is prefilled with the current comment, with the cursor at the end
					// and the keyboard forced open.
					if (!isRecording && commentFL.getVisibility() == View.GONE)
					{
						commentFL.setVisibility(View.VISIBLE);
						commentET.requestFocus();
						commentET.setText(VkinnyUtils.trim(commentTV));
						commentET.setSelection(commentET.getText().length());
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
					break;

				case R.id.comment_ok:
					commentET.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					commentFL.setVisibility(View.GONE);
					String comment = VkinnyUtils.trim(commentET);
					commentTV.setText(comment);
					// The memo icon shows only when the saved comment is empty.
					if (!comment.equals(""))
						memoIV.setVisibility(View.GONE);
					else
						memoIV.setVisibility(View.VISIBLE);
					break;
				case R.id.help_layout:
					startActivity(RecordHelpActivity.newIntent(RecordingActivity.this));
					// Zero transition animations, so the help screen appears over the recording
					// screen without a slide.
					overridePendingTransition(0, 0);
					break;

				case R.id.camera_onoff:
					// Turning the camera off shows the avatar in place of the preview and disables
					// camera switching; turning it on reverses both.
					if (cameraTB.isChecked())
					{
						surfaceView.setVisibility(View.VISIBLE);
						avatarIV.setVisibility(View.GONE);
						cameraToggleIV.setEnabled(true);
					}
					else
					{
						surfaceView.setVisibility(View.GONE);
						avatarIV.setVisibility(View.VISIBLE);
						cameraToggleIV.setEnabled(false);
					}
					break;

				case R.id.camera_toggle:
				case R.id.surface:
					toggleCamera();
					break;
			}
		}
	};

	/**
	 * Brush state read by the fragments through the getters below and pushed to the current
	 * fragment whenever it changes or a page is selected.
	 */
	private boolean isMovable = true;
	private boolean isErase;
	private boolean isDrawable;
	private String currentColor = "#80f8c02f";
	/**
	 * Set to 2, 4 or 8 by the three stroke buttons.
	 */
	private int currentBrushSize = 2;
	/**
	 * Distance in dp that the control bar slides in toggleBrush.
	 */
	private static final int BRUSH_MOVE_DISTANCE = 250;

	public boolean getIsMovable()
	{
		return isMovable;
	}

	public String getCurrentColor()
	{
		return currentColor;
	}

	public int getCurrentBrushSize()
	{
		return currentBrushSize;
	}

	public boolean getIsErase()
	{
		return isErase;
	}

	public boolean getIsDrawable()
	{
		return isDrawable;
	}

	private void selectBrushWidth(int id, View v)
	{
		// Every stroke button is cleared first, so exactly one stays selected after the switch.
		stroke0IV.setSelected(false);
		stroke1IV.setSelected(false);
		stroke2IV.setSelected(false);

		switch (id)
		{
			case R.id.brush_stroke0:
				currentBrushSize = 2;
				break;
			case R.id.brush_stroke1:
				currentBrushSize = 4;
				break;
			case R.id.brush_stroke2:
				currentBrushSize = 8;
				break;
		}

		recordContentPagerAdapter.getCurrentFragment().setBrushSize(currentBrushSize);
		v.setSelected(true);
	}

	private void selectBrushColor(int id, View v)
	{
		colorYellowIV.setSelected(false);
		colorRedIV.setSelected(false);
		colorBlueIV.setSelected(false);
		colorGreenIV.setSelected(false);
		colorPurpleIV.setSelected(false);
		colorOrangeIV.setSelected(false);
		colorWhiteIV.setSelected(false);
		colorBlackIV.setSelected(false);

		switch (id)
		{
			case R.id.brush_color_yellow:
				currentColor = "#80f8c02f";
				brushIV.setImageResource(R.drawable.ic_rec_pen_yellow);
				break;
			case R.id.brush_color_red:
				currentColor = "#80e54c3f";
				brushIV.setImageResource(R.drawable.ic_rec_pen_red);
				break;
			case R.id.brush_color_blue:
				currentColor = "#803ba0f1";
				brushIV.setImageResource(R.drawable.ic_rec_pen_blue);
				break;
			case R.id.brush_color_green:
				currentColor = "#804dcf50";
				brushIV.setImageResource(R.drawable.ic_rec_pen_green);
				break;
			case R.id.brush_color_purple:
				currentColor = "#80ab62f5";
				brushIV.setImageResource(R.drawable.ic_rec_pen_puple);
				break;
			case R.id.brush_color_orange:
				currentColor = "#80ff831c";
				brushIV.setImageResource(R.drawable.ic_rec_pen_orange);
				break;
			case R.id.brush_color_white:
				currentColor = "#80ececec";
				brushIV.setImageResource(R.drawable.ic_rec_pen_white);
				break;
			case R.id.brush_color_black:
				currentColor = "#80000000";
				brushIV.setImageResource(R.drawable.ic_rec_pen_black);
				break;
		}

		v.setSelected(true);
		recordContentPagerAdapter.getCurrentFragment().setColor(currentColor);
		// Choosing a color also slides the control bar back through toggleBrush.
		toggleBrush();
	}

	private void toggleBrush()
	{
		int[] location = new int[2];
		controlLL.getLocationOnScreen(location);

		// If the bar's left edge sits at screen x 0, it slides 250 dp left and the brush options
		// appear when the slide ends. Otherwise it slides 250 dp right, and the options are hidden
		// as the slide begins.
		final int deltaX = location[0] == 0 ? -BRUSH_MOVE_DISTANCE : BRUSH_MOVE_DISTANCE;
		controlLL.animate().translationXBy(VkinnyUtils.dipToPixels(RecordingActivity.this, deltaX))
				.setDuration(TOGGLE_BRUSH_DELAY).setListener(new ValueAnimator.AnimatorListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (deltaX < 0)
					brushLL.setVisibility(View.VISIBLE);
				// After either slide, drawing mode is switched on through the palette toggle's
				// click handler if it is off, so the palette state and the fragment are updated
				// together.
				if (!palleteTB.isChecked())
					palleteTB.performClick();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationStart(Animator animation)
			{
				if (deltaX > 0)
					brushLL.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		}).start();
	}

	private int currentRecordingSecond;

	/**
	 * Both parts are cancelled and set to null, so calling this again does nothing.
	 */
	private void clearRecordTimer()
	{
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	private void startRecordTimer()
	{
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				handler.post(mRecordTime);
			}
		};

		timer = new Timer();
		// Fires at once and then every 1000 ms on the Timer's own thread; the work is posted to
		// the main-thread handler because it updates views.
		timer.schedule(timerTask, 0, 1000);
	}

	private final Runnable mRecordTime = new Runnable()
	{
		@Override
		public void run()
		{
			setRecordTime();
		}
	};

	private void setRecordTime()
	{
		// The first tick shows 0 ms as the time and leaves the toggle disabled. The second tick
		// enables it and shows 1000 ms, so the display runs one second per tick starting from
		// zero.
		if (currentRecordingSecond > 0)
			recordTB.setEnabled(true);

		String time = VkinnyUtils.convertSecondsToHMmSs(currentRecordingSecond * 1000);
		currentRecordingSecond++;
		recTimeTV.setText(time);
	}

	private void showFinishDialog()
	{
		CommonDialog.showYesNoDialog(RecordingActivity.this, null,
				getString(R.string.record_exist_back),
				getString(R.string.common_cancel), getString(R.string.common_ok),
				new DialogCallbackListener()
				{
					@Override
					public void onSelectYes()
					{
						// Discards the recording, returns to content selection with the same
						// items, and closes this screen.
						stopRecording(true);
						startActivity(SelectRecordingContentActivity.newIntent(RecordingActivity.this, lineItems));
						finish();
					}

					@Override
					public void onSelectNo()
					{

					}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Only the superclass handling runs, and the orientation is fixed to landscape in
		// onCreate.
		super.onConfigurationChanged(newConfig);
	}
}

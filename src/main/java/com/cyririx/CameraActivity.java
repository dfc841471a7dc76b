/*
 * Shows a live camera preview with a selectable overlay image ("skin") drawn over it. The user can
 * cycle through skins, switch cameras and take a picture, after which PhotoShowActivity opens with
 * the saved photo's path. onCreate builds the view tree in code after init() lists the skin
 * drawables, decodes the current skin bitmap and inflates the button overlay. The open camera is
 * shared through the static cameraPreview.camera field: onResume and captures open it through
 * safeCameraOpen when none is held, onPause releases it, and swapCamera and cameraResume release
 * and reopen it. Capture is gated by lockedClick and by the storage permission, which is requested
 * on demand.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyririx.customComponents.CameraPreview;
import com.cyririx.customComponents.DrawOnTopView;
import com.cyririx.helpers.AdsHelper;
import com.cyririx.helpers.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Listens for its own view clicks, for save and preview callbacks from PhotoHandler, and for ad
 * events from AdsHelper; the interstitial and splash callbacks are left empty.
 */
public class CameraActivity extends Activity implements OnClickListener,
		PhotoHandler.PhotoSavedListener, PhotoHandler.PhotoHandlerListener, AdsHelper.AdsHelperListener {

	/**
	 * Static preview view whose camera field holds the open Camera; every open, release and null
	 * check in this class goes through that one field.
	 */
	public static CameraPreview cameraPreview;
	/**
	 * Count of drawables whose names start with "skin", set in init(); because listRaw matches by
	 * prefix only, any "_locked" variants are counted too.
	 */
	public static int NumOfSkins;
	/**
	 * Id passed to Camera.open; 0 is treated as the back camera, and any other value makes
	 * cameraResume look up the front-facing camera again.
	 */
	public static int currentCameraId = 0;
	public static ProgressDialog pDialog;
	public static Display display;
	public static RelativeLayout MainRelLay;
	public static boolean inPreview, skinSelectedFromGallery;
	public ArrayList<Integer> resources;
	public ArrayList<String> names;
	public static RelativeLayout cameraPreviewLayout;
	/**
	 * Starts true, becomes false in onResume and true again in onPause.
	 */
	public static boolean isPaused = true;
	static DrawOnTopView skinDrawOnTopView;
	/**
	 * 1-based number of the displayed skin, used to build the resource name "skin<n>" or
	 * "skin<n>_locked"; displayNext and displayPrev wrap it between 1 and NumOfSkins.
	 */
	static int currentIdSkin = 1;
	/**
	 * Display density, which onCreate multiplies by 2 on screens over 9 inches diagonal and by 1.5
	 * on those over 6 inches.
	 */
	static float Scale;
	static int width, height;
	ImageView captureImageView;
	private ImageView swapCameraImageView, nextImageView,
			prevImageView;
	LayoutInflater inflater = null;
	LinearLayout buttonsLayer;
	public static String photoPath;
	public CameraActivity activity;
	static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
	static final int REQUEST_CAMERA_CODE = 103;
	/**
	 * Set to true right after takePicture so further capture taps are ignored; cleared when a
	 * camera is reopened, on any non-empty permission result and on every activity result.
	 */
	public static boolean lockedClick;
	public static float scaleFactorX = 1, scaleFactorY = 1;
	RelativeLayout adView;
	Bitmap bitmap;

	/**
	 * Builds the layout in code: MainRelLay holds cameraPreviewLayout, which stacks the camera
	 * preview, an empty RelativeLayout and the skin overlay in that order, so the skin draws over
	 * the preview. The inflated button layer is then added above everything as a separate content
	 * view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before init(), which passes activity to the CameraPreview constructor.
		activity = this;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		lockedClick = false;
		Scale = getResources().getDisplayMetrics().density;

		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// init() has to run before the views below are built, because it creates cameraPreview,
		// buttonsLayer and the bitmap that DrawOnTopView is given.
		init();
		// Diagonal in inches, from the system pixel sizes and densityDpi. For example, 1080x1920
		// at 420 dpi gives sqrt(1166400+3686400) ≈ 2203 px, about 5.2 inches, so Scale keeps the
		// plain density.
		double inches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels
				* dm.heightPixels)
				/ dm.densityDpi;

		if (inches > 9)
			Scale *= 2;
		else if (inches > 6)
			Scale *= 1.5;

		MainRelLay = new RelativeLayout(this);
		MainRelLay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The root has no id, so a tap on it matches none of the branches in onClick.
		MainRelLay.setOnClickListener(this);

		skinDrawOnTopView = new DrawOnTopView(this, bitmap);
		cameraPreviewLayout = new RelativeLayout(this);

		cameraPreviewLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		cameraPreviewLayout.addView(cameraPreview);

		RelativeLayout relLay = new RelativeLayout(this);
		relLay.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		cameraPreviewLayout.addView(relLay);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		skinDrawOnTopView.setLayoutParams(params2);
		cameraPreviewLayout.addView(skinDrawOnTopView);

		MainRelLay.addView(cameraPreviewLayout);
		skinDrawOnTopView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		setContentView(MainRelLay);
		// addContentView lays the inflated controls over the whole window above MainRelLay, so
		// their buttons get taps before the preview root does.
		addContentView(buttonsLayer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Returns real display height minus usable height, which is the space taken by system bars
	 * that getMetrics leaves out. For example, real 2340 and usable 2214 give 126; when the two
	 * are equal it returns 0.
	 */
	private int getSoftbuttonsbarHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		if (realHeight > usableHeight)
			return realHeight - usableHeight;
		else
			return 0;
	}

	/**
	 * Gives the current overlay new WRAP_CONTENT params on every focus change, which drops any
	 * rule such as the CENTER_HORIZONTAL set by displayNext.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		skinDrawOnTopView.setLayoutParams(params2);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reflects over the generated R.drawable fields and keeps every drawable whose name starts
	 * with prefix. It fills names and resources in step, so index i of one matches index i of the
	 * other. Both lists are replaced on each call, and an id of 0 from getIdentifier is still
	 * added.
	 */
	public void listRaw(String prefix) {
		Field[] drawables = R.drawable.class.getFields();
		resources = new ArrayList<>();
		names = new ArrayList<>();
		for (Field f : drawables) {
			final String resourceName = f.getName();
			if (resourceName.startsWith(prefix)) {
				final int resourceId = this.getResources().getIdentifier(
						f.getName(), "drawable", this.getPackageName());
				names.add(f.getName());
				resources.add(resourceId);
			}
		}
	}

	private void init() {
		listRaw("skin");
		NumOfSkins = resources.size();
		// Looks up "skin<n>" first and falls back to "skin<n>_locked" only when the plain name
		// resolves to 0.
		int drawableResourceId = this.getResources().getIdentifier(
				"skin" + String.valueOf(currentIdSkin), "drawable",
				this.getPackageName());
		if (drawableResourceId == 0) {
			drawableResourceId = this.getResources().getIdentifier(
					"skin" + String.valueOf(currentIdSkin) + "_locked",
					"drawable", this.getPackageName());
		}
		bitmap = BitmapFactory.decodeResource(getResources(),
				drawableResourceId);

		// The preview must exist before onCreate adds it to cameraPreviewLayout and before
		// onResume reads cameraPreview.camera.
		cameraPreview = new CameraPreview(this, activity);
		buttonsLayer = new LinearLayout(this);
		inflater = LayoutInflater.from(this.getBaseContext());
		View view = inflater.inflate(R.layout.overlay_skin, null);
		// add the overlay view to the buttons layer
		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		buttonsLayer.addView(view, params2);

		nextImageView = view.findViewById(R.id.NextImageView);
		nextImageView.setOnClickListener(this);

		prevImageView = view.findViewById(R.id.PrevImageView);
		prevImageView.setOnClickListener(this);
		swapCameraImageView = view
				.findViewById(R.id.swapCameraImageView);

		swapCameraImageView.setOnClickListener(this);
		// With exactly one camera the swap button is hidden. With none the activity finishes, but
		// init() still runs to the end and onCreate keeps building the layout.
		if (Camera.getNumberOfCameras() == 1)
			swapCameraImageView.setVisibility(View.INVISIBLE);
		else if (Camera.getNumberOfCameras() == 0)
			this.finish();

		adView = view.findViewById(R.id.banner_holder);

		captureImageView = view.findViewById(R.id.captureButton);
		captureImageView.setOnClickListener(this);
	}

	/**
	 * Makes sure a camera is open before capturing: if none is held, it opens currentCameraId,
	 * starts the preview and lets cameraResume reapply the camera and skin saved across a pause.
	 * The chosen skin is copied into Constants so code reading currSkin sees the overlay used for
	 * this shot.
	 */
	private void onTakePictureClicked() {
		pDialog = new ProgressDialog(CameraActivity.this);
		if (cameraPreview.camera == null) {
			if (safeCameraOpen(currentCameraId)) {
				cameraPreview.startPreview();
				lockedClick = false;
				cameraResume();
			}
		}
		cameraPreview.takePicture();
		lockedClick = true;
		Constants.getInstance().currSkin = currentIdSkin;

	}

	/**
	 * Dispatches on the view id; capture taps are dropped while lockedClick is true, and the other
	 * buttons act at once.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.captureButton) {
			if (lockedClick == false) {
				checkPermissionAndRun();
			} else
				return;
		} else if (v.getId() == swapCameraImageView.getId()) {
			swapCamera();
		} else if (v.getId() == nextImageView.getId()) {
			displayNext();
		} else if (v.getId() == prevImageView.getId()) {
			displayPrev();
		}
	}

	/**
	 * Only the storage permission is checked here; the camera permission is checked in onResume,
	 * which finishes the activity without it.
	 */
	public void checkPermissionAndRun() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// the picture is taken once the permission is granted
			ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_EXTERNAL_STORAGE_CODE);

		} else {
			onTakePictureClicked();
		}
	}

	/**
	 * Only the first grant result is read, since each request here asks for a single permission. A
	 * grant for the storage request goes straight on to the capture. On a denial,
	 * shouldShowRequestPermissionRationale chooses between a dialog that asks again and one that
	 * opens the app's system settings page.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			// Any non-empty result unlocks the capture button; a capture started here locks it
			// again.
			lockedClick = false;
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
					onTakePictureClicked();
				}
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
					// If the user denied the permission, explain why and ask again or point to the settings
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_storage_save));
						builder.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										ActivityCompat
												.requestPermissions(
														CameraActivity.this,
														new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
														REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
									}
								});
						builder.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_storage_save_settings));
						builder.setPositiveButton(
								getString(R.string.goToSettings),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Opens this app's details page in system settings. On
										// return, onActivityResult rechecks the storage permission
										// and captures if it is now granted.
										Intent intent = new Intent(
												Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package",
												getPackageName(), null);
										intent.setData(uri);
										startActivityForResult(intent,
												REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
									}
								});
						builder.show();
					}
				} else if (requestCode == REQUEST_CAMERA_CODE) {
					// If the user denied the permission, explain why and ask again or point to the settings
					if (ActivityCompat
							.shouldShowRequestPermissionRationale(this,
									Manifest.permission.CAMERA)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_camera));
						builder.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										ActivityCompat.requestPermissions(
												CameraActivity.this,
												new String[] { Manifest.permission.CAMERA },
												REQUEST_CAMERA_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
									}
								});
						builder.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_camera_settings));
						builder.setPositiveButton(
								getString(R.string.goToSettings),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// On return, onActivityResult handles this the same way as
										// the storage case: it captures if storage access is
										// granted and finishes if camera access is still missing.
										Intent intent = new Intent(
												Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package",
												getPackageName(), null);
										intent.setData(uri);
										startActivityForResult(intent,
												REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Declining to open settings for the camera closes the
										// screen.
										CameraActivity.this.finish();
									}
								});
						builder.show();
					}
				}
			}
		}
	}

	/**
	 * Runs for any request that returns here. After clearing lockedClick, it captures if the
	 * storage request now has permission. Separately, it finishes the activity whenever camera
	 * permission is absent, whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		lockedClick = false;
		if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				onTakePictureClicked();
			}
		}
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// we close our activity
			this.finish();
		}
	}

	/**
	 * Steps to the next skin, wrapping from NumOfSkins back to 1: with 5 skins, 5 goes to 1 and 3
	 * goes to 4. The old overlay is removed first and a new DrawOnTopView is built from the newly
	 * decoded bitmap, so only the new overlay stays in cameraPreviewLayout.
	 */
	private void displayNext() {
		cameraPreviewLayout.removeView(skinDrawOnTopView);
		if (currentIdSkin <= NumOfSkins) {
			if (currentIdSkin == NumOfSkins)
				currentIdSkin = 1;
			else
				currentIdSkin++;
			int drawableResourceId = this.getResources().getIdentifier(
					"skin" + String.valueOf(currentIdSkin), "drawable",
					this.getPackageName());
			if (drawableResourceId == 0) {
				drawableResourceId = this.getResources().getIdentifier(
						"skin" + String.valueOf(currentIdSkin) + "_locked",
						"drawable", this.getPackageName());
			}
			bitmap = BitmapFactory.decodeResource(getResources(),
					drawableResourceId);
			skinDrawOnTopView = new DrawOnTopView(this, bitmap);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Centers the new overlay horizontally within cameraPreviewLayout.
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			skinDrawOnTopView.setLayoutParams(params);
			cameraPreviewLayout.addView(skinDrawOnTopView);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Places the swap button below the banner holder and against the right edge each time
			// the skin advances.
			params2.addRule(RelativeLayout.BELOW, adView.getId());
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			swapCameraImageView.setLayoutParams(params2);
		}
	}

	/**
	 * Mirrors displayNext going backwards, wrapping from 1 to NumOfSkins: with 5 skins, 1 goes to
	 * 5 and 4 goes to 3. It then swaps in a new overlay built from the decoded bitmap.
	 */
	private void displayPrev() {
		cameraPreviewLayout.removeView(skinDrawOnTopView);
		if (currentIdSkin >= 1) {
			if (currentIdSkin == 1)
				currentIdSkin = NumOfSkins;
			else
				currentIdSkin--;
			int drawableResourceId = this.getResources().getIdentifier(
					"skin" + String.valueOf(currentIdSkin), "drawable",
					this.getPackageName());

			if (drawableResourceId == 0) {
				drawableResourceId = this.getResources().getIdentifier(
						"skin" + String.valueOf(currentIdSkin) + "_locked",
						"drawable", this.getPackageName());
			}
			bitmap = BitmapFactory.decodeResource(getResources(),
					drawableResourceId);
			skinDrawOnTopView = new DrawOnTopView(this, bitmap);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			skinDrawOnTopView.setLayoutParams(params2);
			cameraPreviewLayout.addView(skinDrawOnTopView);
		}
	}

	/**
	 * Sends the static photoPath and an "activity" extra of "camera" to PhotoShowActivity;
	 * photoPath has to be set first, as startPreview does before calling here.
	 */
	void openPicturePreview() {
		Intent intent = new Intent(this, PhotoShowActivity.class);
		intent.putExtra("photoPath", photoPath);
		intent.putExtra("activity", "camera");
		Constants.getInstance().currSkin = currentIdSkin;
		startActivity(intent);
	}

	/**
	 * Toggles between id 0 and the first front-facing camera. The held camera is released first
	 * because a Camera can't be reopened while held. Each branch stops the preview, applies front
	 * or back parameters, then starts it again.
	 */
	private void swapCamera() {
		if (cameraPreview.camera != null) {
			System.out.println("flipcamera");
			cameraPreview.camera.stopPreview();
			cameraPreview.camera.release();
		}

		if (currentCameraId == 0) {
			currentCameraId = findFrontFacingCamera();
			cameraPreview.camera = Camera.open(currentCameraId);
			cameraPreview.camera.stopPreview();
			cameraPreview.setFrontCameraParams();
			cameraPreview.camera.startPreview();
		} else {
			currentCameraId = 0;
			cameraPreview.camera = Camera.open(currentCameraId);
			cameraPreview.camera.stopPreview();
			cameraPreview.setBackCameraParams();
			cameraPreview.camera.startPreview();
		}
		inPreview = true;
	}

	/**
	 * Returns the index of the first camera that reports CAMERA_FACING_FRONT, or -1 when none
	 * does.
	 */
	private int findFrontFacingCamera() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				Log.d("findFrontCamera", "Camera found");
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Always releases the camera, so onResume finds the field null and opens a fresh one. When
	 * finishing, the static choices reset to the back camera and the first skin. Otherwise
	 * skinSelectedFromGallery is set, so cameraResume restores the saved camera and skin on
	 * return.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		if (this.isFinishing()) {
			skinSelectedFromGallery = false;
			currentCameraId = 0;
			currentIdSkin = 1;
		} else
			skinSelectedFromGallery = true;
		releaseCamera();
	}

	/**
	 * Registers for ad callbacks and loads the banner when AdsHelper has an instance. Without
	 * camera permission the activity finishes. With it, a camera is opened only if none is held,
	 * and a failed open shows a toast instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		if (AdsHelper.getInstance() != null) {
			AdsHelper.getInstance().setAdsHelperListener(this);
			AdsHelper.getInstance().initBanner(this);
		}

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

			if (cameraPreview.camera == null) {
				if (safeCameraOpen(currentCameraId)) {
					cameraPreview.startPreview();
					lockedClick = false;
					cameraResume();
				} else {
					Toast.makeText(
							this,
							getString(R.string.failedToOpenCamera),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else
			this.finish();
	}

	/**
	 * Releases any held camera, then opens id. Camera.open throws when the camera is busy or
	 * missing, so the exception is caught and false is returned. The result is true only when a
	 * non-null camera was obtained.
	 */
	private boolean safeCameraOpen(int id) {
		boolean opened = false;
		try {
			releaseCamera();
			cameraPreview.camera = Camera.open(id);
			opened = (cameraPreview.camera != null);

		} catch (Exception e) {
			Log.e(getString(R.string.app_name),
					getString(R.string.failedToOpenCamera));
			e.printStackTrace();
		}
		return opened;
	}

	/**
	 * Nulls the field after release, so later null checks open a new camera instead of using a
	 * released one.
	 */
	private void releaseCamera() {
		if (cameraPreview.camera != null) {
			cameraPreview.camera.release();
			cameraPreview.camera = null;
		}
	}

	/**
	 * Acts only when skinSelectedFromGallery is set, that is after a pause that did not finish the
	 * activity. It reopens the camera chosen before the pause: id 0 stays the back camera, and any
	 * other id is looked up again as the front camera. It then rebuilds the overlay for
	 * currentIdSkin.
	 */
	private void cameraResume() {
		if (skinSelectedFromGallery == true) {
			if (cameraPreview.camera != null) {
				cameraPreview.camera.stopPreview();
				cameraPreview.camera.release();
			}

			if (currentCameraId == 0) {
				currentCameraId = 0;
				cameraPreview.camera = Camera.open(currentCameraId);
				cameraPreview.camera.stopPreview();
				cameraPreview.setBackCameraParams();
				cameraPreview.camera.startPreview();
			} else {
				currentCameraId = findFrontFacingCamera();
				cameraPreview.camera = Camera.open(currentCameraId);
				cameraPreview.camera.stopPreview();
				cameraPreview.setFrontCameraParams();
				cameraPreview.camera.startPreview();
			}
			cameraPreviewLayout.removeView(skinDrawOnTopView);
			int drawableResourceId = this.getResources().getIdentifier(
					"skin" + String.valueOf(currentIdSkin), "drawable",
					this.getPackageName());
			if (drawableResourceId == 0) {
				drawableResourceId = this.getResources().getIdentifier(
						"skin" + String.valueOf(currentIdSkin) + "_locked",
						"drawable", this.getPackageName());
			}
			bitmap = BitmapFactory.decodeResource(getResources(),
					drawableResourceId);
			skinDrawOnTopView = new DrawOnTopView(this, bitmap);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			skinDrawOnTopView.setLayoutParams(params2);
			cameraPreviewLayout.addView(skinDrawOnTopView);
		}
	}

	/**
	 * PhotoHandler calls this once the picture is written; it opens the preview with whatever
	 * photoPath currently holds.
	 */
	@Override
	public void onPhotoSaved() {
		openPicturePreview();
	}

	/**
	 * Recycles the overlay bitmap only when finishing, after first detaching the view that draws
	 * it. A stop that doesn't finish keeps the bitmap, and cameraResume replaces it later.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.isFinishing()) {
			cameraPreviewLayout.removeView(skinDrawOnTopView);
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * PhotoHandler callback that supplies the saved file's path; the path is stored in the static
	 * photoPath before the preview screen opens.
	 */
	@Override
	public void startPreview(String path) {
		photoPath = path;
		openPicturePreview();
	}

	/**
	 * Left empty; interstitial events don't change this screen.
	 */
	@Override
	public void onInterstitialClosed(String networkName) {

	}

	@Override
	public void onInterstitialFailed(String networkName) {

	}

	@Override
	public void onInterstitialLoaded(String networkName) {

	}

	@Override
	public void onLoadingSplashClose() {

	}
}

/*
 * Turns camera preview frames into scanned codes. The camera opens only once three things hold:
 * the activity is resumed, the preview surface exists and camera permission is granted. Whichever
 * of onResume, surfaceCreated or the permission result comes last opens it. Frames are asked for
 * one at a time with a one-shot preview callback. Each frame is decoded on one background thread,
 * and the text comes back to the main thread. The handling flag stops further frame requests while
 * a decode runs, while a code is handled, and while any page is shown over the preview;
 * restartScanning clears it.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.HandleQrcodeFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.TransferActivity;
import com.melsadex.join.homed.mobile.yixing.account.AddAccountFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫: reads QR codes through the camera preview. Two kinds are understood: the code of a
 * family (EnterCodeFragment, JSON with homeid and accesstoken), which opens the form that adds an
 * account to that family, and the link of a shared programme (videoid and type in the query),
 * which plays it through TransferActivity. Other codes are reported and scanning goes on.
 */
public class QRZbarActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = QRZbarActivity.class.getSimpleName();
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Milliseconds between autofocus passes, so focus is retriggered every two seconds while the
	 * camera is open.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 2000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread runs decodes one after another, so the shared reader is never used by two
	 * decodes at once.
	 */
	private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	private SurfaceView previewView;
	private View codeContainer;
	private CameraConfigUtils cameraConfig;
	private Camera camera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed.
	 */
	private boolean hasSurface;
	private boolean resumed;
	/** A frame is being decoded or a result is being handled: no further frames are asked for. */
	private boolean handling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrzbar);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		cameraConfig = new CameraConfigUtils(this);

		TextView back = (TextView) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView help = (TextView) findViewById(R.id.code_help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCodeFragment(CodeHelpFragment.newInstance(false));
			}
		});

		codeContainer = findViewById(R.id.fragment_code);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		// The surface may be created after onResume, so surfaceCreated also tries to open the
		// camera.
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Without permission, the camera is opened later from onRequestPermissionsResult; without
		// a surface, from surfaceCreated.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		} else if (hasSurface) {
			openCamera(previewView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		// Releases the camera and stops the autofocus loop before the activity leaves the
		// foreground.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops decodes still queued when the screen goes away.
		decodeExecutor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// A grant may arrive while paused or before the surface exists; onResume or
				// surfaceCreated opens the camera then.
				if (resumed && hasSurface) {
					openCamera(previewView.getHolder());
				}
			} else {
				// A refused or empty result closes the scanner, since it cannot work without the
				// camera.
				Toast.makeText(this, "请授权使用相机，否则无法扫描二维码", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// a page over the preview (help, the add-account form) goes first
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
			// Scanning resumes only when the last page over the preview is gone; until then
			// handling stays true.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				codeContainer.setVisibility(View.GONE);
				restartScanning();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			if (resumed && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				openCamera(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not closed here; onPause does that.
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// Opening is a no-op while a camera is held, so the several callers cannot open it twice.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				// A null camera goes through the same failure path as an exception.
				throw new IOException("no back camera");
			}
			configureCamera(camera);
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A decode cut short by a pause can leave handling set, so it is cleared before the
			// first frame is asked for.
			handling = false;
			requestFrame();
			handler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "camera unavailable", e);
			// Releases a camera that opened but failed during setup.
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
		}
	}

	// Preview size closest to the screen (CameraConfigUtils), in the camera's landscape terms.
	private void configureCamera(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Display display = getWindowManager().getDefaultDisplay();
		Point screen = new Point();
		display.getSize(screen);
		// Camera sizes are landscape, so the larger side goes first; a 1080x1920 portrait screen
		// becomes (1920, 1080).
		cameraConfig.screenResolution = new Point(Math.max(screen.x, screen.y), Math.min(screen.x, screen.y));
		cameraConfig.previewFormat = parameters.getPreviewFormat();
		cameraConfig.previewFormatString = parameters.get("preview-format");
		String sizes = parameters.get("preview-size-values");
		Point best = sizes == null ? null : CameraConfigUtils.findBestPreviewSizeValue(sizes, cameraConfig.screenResolution);
		// With no size list or no match, the camera's current preview size is kept.
		if (best == null) {
			Camera.Size size = parameters.getPreviewSize();
			best = new Point(size.width, size.height);
		}
		// The decoder reads frame width and height from this value.
		cameraConfig.cameraResolution = best;
		parameters.setPreviewSize(best.x, best.y);
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
	}

	private void closeCamera() {
		handler.removeCallbacks(autoFocusTask);
		if (camera != null) {
			// The callback is cleared first so no frame is delivered for a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private final Runnable autoFocusTask = new Runnable() {
		@Override
		public void run() {
			if (camera != null) {
				try {
					camera.autoFocus(null);
				} catch (RuntimeException e) {
					Log.w(TAG, "autoFocus failed", e);
				}
				// Reschedules itself only while a camera is held; closeCamera also removes it.
				handler.postDelayed(this, AUTO_FOCUS_INTERVAL);
			}
		}
	};

	private void requestFrame() {
		if (camera != null && !handling) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Without a known resolution the frame cannot be read, so it is skipped and the next one
		// asked for.
		if (data == null || cameraConfig.cameraResolution == null) {
			requestFrame();
			return;
		}
		// Set before the handoff so that no other caller asks for a frame while this one is
		// decoded.
		handling = true;
		// The size is copied on the main thread because the frame is decoded on another thread.
		final int width = cameraConfig.cameraResolution.x;
		final int height = cameraConfig.cameraResolution.y;
		decodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A found code keeps handling set; a miss clears it and asks for the next
						// frame.
						if (text != null) {
							handleResult(text);
						} else {
							handling = false;
							requestFrame();
						}
					}
				});
			}
		});
	}

	/** The text of the QR code in a preview frame (NV21, luminance first), or null. */
	final String decode(byte[] data, int width, int height) {
		try {
			// The whole frame is used, with no crop and no mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// a frame smaller than the preview size that was set
			return null;
		} finally {
			// Clears the reader's state so that each frame is decoded fresh.
			reader.reset();
		}
	}

	/** Acts on a scanned code; see the class comment for the kinds that are understood. */
	final void handleResult(String text) {
		Log.i(TAG, "scanned: " + text);
		handling = true;
		// This page goes on first. A family code pops it and puts the form in its place, so the
		// back stack still holds one page.
		showCodeFragment(new HandleQrcodeFragment());

		// a family's code: join it with a new account
		try {
			JSONObject json = new JSONObject(text);
			if (json.has("homeid") && json.has("accesstoken")) {
				getSupportFragmentManager().popBackStackImmediate();
				// getInt throws when homeid is not a number; the code is then tried as a link.
				showCodeFragment(AddAccountFragment.newInstance(json.getString("accesstoken"), json.getInt("homeid")));
				return;
			}
		} catch (JSONException e) {
			// not JSON: try the other kinds
		}

		// a shared programme: play it
		Uri uri = Uri.parse(text);
		if (uri.isHierarchical()) {
			String videoId = uri.getQueryParameter("videoid");
			String type = uri.getQueryParameter("type");
			if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(type)) {
				Intent intent = new Intent(this, TransferActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("id", videoId);
				startActivity(intent);
				// Closing the scanner means that going back from playback does not return to it.
				finish();
				return;
			}
		}

		Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
		// Pops the page pushed above; with the back stack empty again, the preview shows and
		// scanning restarts.
		onBackPressed();
	}

	private void showCodeFragment(Fragment fragment) {
		codeContainer.setVisibility(View.VISIBLE);
		// State loss is allowed because this can run from a posted callback after state was saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_code, fragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
		// Committed at once so that the back-stack count read in onBackPressed or
		// popBackStackImmediate already includes this page.
		getSupportFragmentManager().executePendingTransactions();
	}

	private void restartScanning() {
		handling = false;
		requestFrame();
	}
}

/*
 * Runs a scanning screen that shows the camera preview on a SurfaceView, gives beep and vibration
 * feedback, and lets handleDecode act on each decoded Result. Decoded text that starts with "OT"
 * is sent through NetServer. The two-character status at the front of the reply picks the dialog
 * that sendStudentOutInfoHandler shows. Status "00" marks the matching entry in the student list
 * from the launch intent, saves it to the local database and returns the list to the caller. The
 * handler and hasSurface fields are shared state: most dialogs restart scanning by nulling handler
 * and calling onResume, which rebuilds the handler through initCamera while the surface still
 * exists.
 */
package zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.evltest.LoginActivity;
import com.example.evltest.R;
import com.example.evltest.ViewHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import data.save.SharedPreferencesUtils;

import dataformat.Student_value_info;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import log.control.LogUtil;

import net.jalriro.NetServer;
import net.jalriro.SysApplication;

import student.db.DBHelper;
import student.db.DBManager;

import zxing.camera.CameraManager;
import zxing.decode.CaptureActivityHandler;
import zxing.decode.InactivityTimer;
import zxing.view.ViewfinderView;

/**
 * This activity opens the camera and scans codes. It draws a viewfinder to
 * help the user place the code correctly; scanned student leave codes are sent
 * to the server and the answer is shown in a dialog.
 */
public final class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Applied to both the left and right channels in initBeepSound, so the beep plays at one tenth
	 * of the music stream's volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Milliseconds passed to Vibrator.vibrate each time a result is decoded.
	 */
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * initCamera builds this only when it is null. onPause sets it to null, and so does every
	 * restart path before it calls onResume, so each restart gets a fresh handler. getHandler can
	 * therefore return null between a pause and the next initCamera.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume reads it to choose between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * onResume resets this and characterSet to null before initCamera can pass them to a new
	 * CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * playBeep is recomputed from the ringer mode on every onResume. vibrate is set to true there,
	 * so vibration runs whatever the ringer mode.
	 */
	private boolean playBeep;
	private boolean vibrate;

	private int codeId = 0;
	private int complete = 0;

	/**
	 * Taken from the handler's getThreadHints in initCamera. It stays null until the first handler
	 * is built, and onActivityResult hands it to MultiFormatReader.setHints.
	 */
	private Hashtable<DecodeHintType, Object> decodeHints;

	protected Toast toast;
	/**
	 * Shared NetServer instance. Scanned "OT" codes go out through it, with
	 * sendStudentOutInfoHandler as the target for the reply.
	 */
	private NetServer server = NetServer.getInstance();
	/**
	 * Replaced in onCreate by the list carried in the launch intent. A "00" reply updates one
	 * entry in it, and the whole list is sent back in the result intent.
	 */
	private ArrayList<Student_value_info> student_list = new ArrayList<Student_value_info>();
	/**
	 * This and the two TextViews are overwritten each time a dialog is inflated, so they only ever
	 * refer to the most recent dialog.
	 */
	private View alertDialogView;
	private TextView titleTextView;
	private TextView contentTextView;
	/**
	 * Application context, used only to look up string resources for the reply dialogs.
	 */
	private Context context;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 选择无标题风格
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		// The application context is kept because the reply handler builds its messages from it.
		this.context = this.getApplicationContext();
		Intent intent = getIntent();
		// Precondition: the launching intent must carry extras with a "student_list" entry.
		// getExtras() returns null when there are no extras, and this line then throws. The cast
		// to ArrayList is unchecked.
		this.student_list = (ArrayList<Student_value_info>) intent.getExtras()
				.getSerializable("student_list");
		// 保持屏幕常亮
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// CameraManager is initialised here, before onResume and onPause reach it through
		// CameraManager.get().
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		// Starts false so the first onResume installs the surface callback instead of opening the
		// camera at once.
		hasSurface = false;
		// Created once here, told about activity in handleDecode and shut down in onDestroy.
		inactivityTimer = new InactivityTimer(this);
	}

	/**
	 * For a result with RESULT_OK, the picked image at the returned URI is decoded to a Bitmap. It
	 * is then wrapped in BitmapLuminanceSource, binarized by HybridBinarizer and given to
	 * MultiFormatReader using the scan thread's decodeHints.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 解码选取的图片中的二维码
		 */
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			try {
				// 处理二维码
				MultiFormatReader multiFormatReader = new MultiFormatReader();

				// 设置解析配置参数
				multiFormatReader.setHints(decodeHints);

				// 开始对图像资源解码
				multiFormatReader.decodeWithState(new BinaryBitmap(
						new HybridBinarizer(new BitmapLuminanceSource(
								BitmapFactory.decodeStream(cr
										.openInputStream(uri))))));
			} catch (FileNotFoundException e) {
			} catch (NotFoundException e) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// SURFACE_TYPE_PUSH_BUFFERS is the surface type camera preview needed on older Android
			// versions. Newer versions set it automatically and ignore this call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Null formats and character set are what initCamera passes to the next
		// CaptureActivityHandler.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);

		// 获取当前的声音模式
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			// Any ringer mode other than normal, such as silent or vibrate, turns the beep off.
			// Vibration is not affected.
			playBeep = false;
		}
		// initBeepSound builds the player only once, when beeping is allowed and no player exists
		// yet. A player kept from an earlier resume stays, but playBeep still decides whether it
		// starts.
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is shut down and dropped before the camera driver closes, so initCamera
		// builds a new one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		// 关闭摄像头
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The timer and the beep player are released before the activity itself is torn down.
		inactivityTimer.shutdown();
		// mediaPlayer is null when beeping was off at every resume or when preparing the sound
		// failed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Handles the scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// For each decoded result, the inactivity timer is reset and feedback is played, then the
		// text is checked. Empty text shows a toast and restarts scanning. Text shorter than 3
		// characters shows the R.string.erweimacuowu dialog. Text starting with "OT" goes to the
		// server. Any other text shows the same dialog. Examples: "AB" has length 2 and gets the
		// dialog; "ABC" has prefix "AB" and gets the dialog; "OT7" is sent.
		Log.d("test", "handleDecode");
		inactivityTimer.onActivity();

		// 扫描成功之后的震动与声音提示
		playBeepSoundAndVibrate();

		String resultString = result.getText();
		if (resultString.equals("")) {
			Toast.makeText(CaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
			// Restart pattern used throughout: clearing handler lets onResume, called directly
			// here rather than by the system, make initCamera build a new CaptureActivityHandler
			// if the surface still exists.
			handler = null;
			onResume();
		} else if (resultString.length() < 3) {
			Builder builder = new AlertDialog.Builder(CaptureActivity.this);
			alertDialogView = View.inflate(CaptureActivity.this,
					R.layout.alertdialog, null);
			titleTextView = (TextView) alertDialogView
					.findViewById(R.id.title);
			contentTextView = (TextView) alertDialogView
					.findViewById(R.id.content);
			builder.setView(alertDialogView);
			titleTextView.setText(R.string.tishi);
			contentTextView.setText(R.string.erweimacuowu);
			// The dialog cannot be dismissed with Back or an outside touch, so the button, the
			// only thing that restarts scanning, must be pressed.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.zhidao,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							handler = null;
							onResume();
						}
					});
			// getButton returns the button only once the dialog has been shown, so builder.show()
			// comes before the styling. 0xff077dff is an opaque ARGB color, and setTextSize(18) is
			// in scaled pixels.
			AlertDialog alertDialog = builder.show();
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setTextColor(0xff077dff);
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(
					18);
			alertDialog.show();
		} else {
			// Length is at least 3 here, so taking the first two characters cannot fail; "OT123"
			// gives "OT".
			String codePrefix = resultString.substring(0, 2);
			if (codePrefix.equals("OT")) {
				// Nothing more happens here; the reply arrives later in sendStudentOutInfoHandler.
				server.sendStudentOutInfo(sendStudentOutInfoHandler,
						resultString);
			} else {
				Builder builder = new AlertDialog.Builder(CaptureActivity.this);
				alertDialogView = View.inflate(CaptureActivity.this,
						R.layout.alertdialog, null);
				titleTextView = (TextView) alertDialogView
						.findViewById(R.id.title);
				contentTextView = (TextView) alertDialogView
						.findViewById(R.id.content);
				builder.setView(alertDialogView);
				titleTextView.setText(R.string.tishi);
				contentTextView.setText(R.string.erweimacuowu);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.zhidao,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								handler = null;
								onResume();
							}
						});
				AlertDialog alertDialog = builder.show();
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setTextColor(0xff077dff);
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setTextSize(18);
				alertDialog.show();
			}
		}
	}

	/**
	 * Opens the camera on the given surface. An IOException or RuntimeException ends the method
	 * before any handler is built. Otherwise a handler is created only if none exists, and its
	 * thread hints are copied for onActivityResult.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		}
		catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
			decodeHints = handler.getThreadHints();
		}
	}

	/**
	 * Required by SurfaceHolder.Callback; size changes need no action here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops the camera from being opened twice if the callback repeats while the
		// surface already exists.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume installs the callback and waits for a new surface instead
		// of opening the camera on a destroyed one.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Can be null after onPause, after a restart clears it, or when opening the camera failed.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Delegates redrawing to the ViewfinderView found in onCreate.
	 */
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Ties the hardware volume keys to the music stream, the same stream the beep plays
			// on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			// A raw resource sits inside the APK file, so the player needs the descriptor's start
			// offset and length, not just the descriptor.
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once the data source is set. prepare() then loads the
				// sound synchronously so a later start() can play at once.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If setting up fails, the player is dropped, and playBeepSoundAndVibrate skips
				// the sound while still vibrating.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinds the player after each beep so the next start() plays the sound from the beginning.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void setResultAndExit(int info, boolean success) {
		Intent it = new Intent();
		it.putExtra("code_result", info);
		setResult(success ? RESULT_OK : RESULT_CANCELED, it);
		finish();
	}

	private class DecodeException extends Exception {

		private static final long serialVersionUID = 1L;
		public int messageId = 0;

		public DecodeException(int resId) {
			super(getResources().getString(resId));
			messageId = resId;
		}

	}

	/**
	 * Adapts an Android Bitmap to ZXing's LuminanceSource. It keeps one byte per pixel in
	 * row-major order, width bytes per row, and ZXing reads each byte as an unsigned level from 0
	 * to 255.
	 */
	private class BitmapLuminanceSource extends LuminanceSource {

		private byte bitmapPixels[];

		protected BitmapLuminanceSource(Bitmap bitmap) {
			super(bitmap.getWidth(), bitmap.getHeight());

			// 首先，要取得该图片的像素数组内容
			int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
			// One byte per pixel, filled by the loop below from the ARGB ints that getPixels
			// writes with stride equal to the width.
			this.bitmapPixels = new byte[bitmap.getWidth()
					* bitmap.getHeight()];
			bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(),
					getHeight());

			// 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容
			for (int i = 0; i < data.length; i++) {
				// The cast keeps the low 8 bits of the ARGB int, which is the blue channel:
				// 0xFF336699 becomes 0x99, stored as byte -103 and read by ZXing as 153.
				this.bitmapPixels[i] = (byte) data[i];
			}
		}

		/**
		 * Returns the internal array itself; callers must not modify it.
		 */
		@Override
		public byte[] getMatrix() {
			// 返回我们生成好的像素数据
			return bitmapPixels;
		}

		/**
		 * Copies row y into the caller's array from offset y * width, so with width 100 row 3
		 * starts at index 300. row must be non-null and at least width long.
		 */
		@Override
		public byte[] getRow(int y, byte[] row) {
			// 这里要得到指定行的像素数据
			System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
			return row;
		}
	}

	private void uploadScanResult(int codeId, int complete) {
	}

	private Handler completeServiceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (null != msg.obj) {

				if (msg.obj
						.equals(getResources().getString(R.string.error_outtime))) {
					Toast.makeText(
							CaptureActivity.this,
							getResources().getString(R.string.error_outtime),
							Toast.LENGTH_LONG).show();
					setResultAndExit(R.string.error_offline, false);
					return;
				}

				int resultCode = R.string.error_offline;

				if (Integer.valueOf((String) msg.obj) == 0) {
					resultCode = R.string.capture_success;
				} else if (Integer.valueOf((String) msg.obj) == -1) {
					resultCode = R.string.capture_used;
				} else if (Integer.valueOf((String) msg.obj) == -5) {
					resultCode = R.string.capture_invalid;
				}
				setResultAndExit(resultCode, true);
			}

			super.handleMessage(msg);
		}

	};
	/**
	 * Reads a reply whose first two characters are a status code and whose remainder splits on
	 * "||" into fields, with the student name first. "00" records the leave and returns the list.
	 * "01", "02", "06" and "08" show a fixed message. "03", "04" and "05" put the name into the
	 * message. "09" clears the login. Every dialog except "00" and "09" restarts scanning. A reply
	 * starting with any other code shows nothing.
	 */
	private Handler sendStudentOutInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != msg.obj) {
				String respHtml = (String) msg.obj;
				String infoCode = respHtml.substring(0, 2);
				if (infoCode.equals("00")) {
					// For "00Name||x||42", sname is ["Name", "x", "42"], and the third field must
					// parse as an integer to match student_id.
					String sname[] = respHtml.substring(2).split("\\|\\|");
					if (student_list.size() > 0) {
						for (int i = 0; i < student_list.size(); i++) {
							// Only the first entry with that id is updated, because the loop
							// breaks after saving it.
							if (student_list.get(i).student_id == Integer
									.valueOf(sname[2]).intValue()) {
								student_list.get(i).in_time = 1;
								student_list.get(i).out_time = 1;
								// The static DATABASE_NAME is set to dataBase_name plus
								// "studentInfo.db" before the DBManager is created. The manager is
								// closed right after the single update.
								DBHelper.DATABASE_NAME = DBHelper.dataBase_name
										+ "studentInfo.db";
								DBManager dbManager = new DBManager(
										CaptureActivity.this);
								dbManager.updateStudentInfo(student_list.get(i));
								dbManager.closeDB();
								break;
							}
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					// The message is the R.string.student text, then the name from the reply, then
					// R.string.lixiaochenggong.
					contentTextView.setText(context.getResources().getString(
							R.string.student)
							+ sname[0]
							+ context.getResources().getString(R.string.lixiaochenggong));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// Unlike the other dialogs, this one does not restart
									// scanning. It returns the updated list under the same
									// "student_list" key it arrived with, then finishes.
									Intent resultIntent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("student_list",
											student_list);
									resultIntent.putExtras(bundle);
									setResult(RESULT_OK, resultIntent);
									finish();

								}
							});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				} else if (infoCode.equals("01")) {
					Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.erweimacuowu);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									handler = null;
									onResume();
								}
							});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				} else if (infoCode.equals("02")) {
					Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.erweimaxueshengbucunzai);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									handler = null;
									onResume();
								}
							});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				} else if (infoCode.equals("03")) {
					// Only the name in sname[0] is used here, so the reply needs just one field
					// after the status code.
					String sname[] = respHtml.substring(2).split("\\|\\|");
					Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(context.getResources().getString(
							R.string.student)
							+ sname[0]
							+ context.getResources().getString(
									R.string.bukechongfusaomiao));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									handler = null;
									onResume();
								}
							});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				} else if (infoCode.equals("04")) {
					String sname[] = respHtml.substring(2).split("\\|\\|");
					Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(context.getResources().getString(
							R.string.addstudent)
							+ sname[0]
							+ context.getResources().getString(
									R.string.lixiaoxinxishibai));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									handler = null;
									onResume();
								}
							});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				} else if (infoCode.equals("05")) {
					String sname[] = respHtml.substring(2).split("\\|\\|");
					Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(context.getResources().getString(
							R.string.student)
							+ sname[0]
							+ context.getResources().getString(R.string.haiweijiedao));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									handler = null;
									onResume();
								}
							});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				} else if (infoCode.equals("06")) {
					Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.jiedaoxueshengbanjicuowu);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									handler = null;
									onResume();
								}
							});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				} else if (infoCode.equals("08")) {
					Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.xueshengwuxiao);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									handler = null;
									onResume();
								}
							});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				} else if (infoCode.equals("09")) {
					Builder builder = new AlertDialog.Builder(
							CaptureActivity.this);
					builder.setCancelable(false);
					alertDialogView = View.inflate(CaptureActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.dengluzhuangtaiyichang);
					// 登录状态异常：清除登录信息并返回登录界面
					builder.setPositiveButton(R.string.okk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Logging out clears the application's stored context, the
									// static ViewHolder maps and the saved auto_login, user_name
									// and password values. It then exits through SysApplication
									// and starts LoginActivity.
									dialog.dismiss();
									SysApplication.getInstance().setContext(
											null);
									ViewHolder.hashMap.clear();
									ViewHolder.subHashMap.clear();
									ViewHolder.fillHashMap.clear();
									ViewHolder.student_fill_item.clear();
									SharedPreferencesUtils.setParam(
											CaptureActivity.this,
											"auto_login", false);
									SharedPreferencesUtils.setParam(
											CaptureActivity.this, "user_name",
											"");
									SharedPreferencesUtils.setParam(
											CaptureActivity.this, "password", "");
									overridePendingTransition(R.anim.zoomin,
											R.anim.zoomout);
									SysApplication.getInstance().exit();
									Intent intent = new Intent();
									intent.setClass(CaptureActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							});
					// 生成对话框并显示，设置按钮的样式
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(18);
					alertDialog.show();
				}
			} else {
				// One Toast is kept and its text replaced, so repeated null replies update a
				// single toast instead of queuing several.
				if (toast == null) {
					toast = Toast.makeText(CaptureActivity.this,
							getResources().getString(R.string.error_outtime),
							Toast.LENGTH_SHORT);
				} else {
					toast.setText(getResources().getString(
							R.string.error_outtime));
				}
				toast.show();
			}
		}
	};

	private Handler checkValidateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (null != msg.obj) {

				if (msg.obj
						.equals(getResources().getString(R.string.error_outtime))) {
					Toast.makeText(
							CaptureActivity.this,
							getResources().getString(R.string.error_outtime),
							Toast.LENGTH_LONG).show();
					return;
				}

				if (Integer.valueOf((String) msg.obj) == 0) {
					LogUtil.e("test", "\u01e9\ufffd\ufffd\ufffd\ufffd\u05a4\u0368\ufffd\ufffd");
					uploadScanResult(codeId, complete);
				} else if (Integer.valueOf((String) msg.obj) == 1) {
					Toast.makeText(
							CaptureActivity.this,
							getResources().getString(
									R.string.capture_tip_illegal),
							Toast.LENGTH_LONG).show();
				}
			}
			super.handleMessage(msg);
		}

	};

}

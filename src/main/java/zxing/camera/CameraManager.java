/*
 * Holds one Camera for the process behind a static instance that init creates once and get
 * returns; get gives null until init has run. openDriver must come before startPreview, and frame
 * requests work only while previewing. Each request delivers at most one frame to the given
 * handler. The previewing flag keeps start and stop from being issued twice.
 */
package zxing.camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 管理摄像头：打开、预览、请求一帧预览画面交给解码线程、关闭
 */
public final class CameraManager {
	private static CameraManager cameraManager;
	private final Application application;
	private Camera camera;
	private boolean previewing;

	private CameraManager(Application application) {
		this.application = application;
	}

	/**
	 * Later calls are ignored, so the first application passed in stays.
	 */
	public static void init(Application application) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(application);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * 打开摄像头并把预览画面显示在 holder 上，已经打开时不再重复打开
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// Rotates only the on-screen preview by 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// The preview is stopped before release so that the previewing flag is reset for the
			// next open.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so that no frame arrives after stopping.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 请求下一帧预览画面，画面数据以 message 发给 handler（arg1 宽，arg2 高，obj 数据）
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// The preview size read from the camera parameters tells the decoder the
					// frame's width and height; no message is sent when handler is null.
					Camera.Size size = camera.getParameters().getPreviewSize();
					if (handler != null) {
						handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
					}
				}
			});
		}
	}
}

/*
 * Runs on the thread that created it and trades messages with DecodeThread. Each preview frame
 * goes to the decoder's handler, which answers with decode_succeeded or decode_failed. A failure
 * requests the next frame at once, so decoding repeats until a code is found. A success ends the
 * loop until restart_preview arrives, and the state field lets only a handler in SUCCESS start a
 * new round.
 */
package zxing.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.example.evltest.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Hashtable;
import java.util.Vector;

import zxing.CaptureActivity;
import zxing.camera.CameraManager;

/**
 * 扫描界面的消息处理：开始预览，请求画面，解码成功时交给 CaptureActivity.handleDecode，
 * 解码失败时请求下一帧
 */
public final class CaptureActivityHandler extends Handler {
	private enum State { PREVIEW, SUCCESS, DONE }

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		// When no formats are given, only QR codes are searched for.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new DecodeThread(this, hints);
		decodeThread.start();
		// Starting in SUCCESS lets the restart below pass its check and request the first frame.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	public Hashtable<DecodeHintType, Object> getThreadHints() {
		return hints;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bitmap barcode = message.getData() == null ? null
					: (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
			// The bundle carries the thumbnail that DecodeThread rendered for the found code.
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			state = State.PREVIEW;
			// A miss asks the camera for another frame, sent straight to the decode thread.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// The preview is stopped first so no new frames are queued. The decode thread's looper is
		// then told to quit, and the call waits up to half a second for the thread to end.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops results already queued so that handleDecode is not called after shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Only a state of SUCCESS restarts; a round still in PREVIEW keeps running, so repeated
		// restart messages do not request extra frames.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			activity.drawViewfinder();
		}
	}
}

/*
 * Runs its own looper and decodes one preview frame per decode message, using a single
 * MultiFormatReader set up with the shared hints. It replies to the result handler with
 * decode_succeeded, the Result and a thumbnail, or with decode_failed. Its handler is created
 * inside run, so getHandler blocks until the thread has started and published it. A quit message
 * ends the looper and with it the thread.
 */
package zxing.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.evltest.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：把预览画面交给 zxing 解码，结果发回 CaptureActivityHandler
 */
final class DecodeThread extends Thread {
	static final String BARCODE_BITMAP = "barcode_bitmap";
	private final Handler resultHandler;
	private final Hashtable<DecodeHintType, Object> hints;
	/**
	 * Released once run has created the handler; getHandler waits on it.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(Handler resultHandler, Hashtable<DecodeHintType, Object> hints) {
		this.resultHandler = resultHandler;
		this.hints = hints;
	}

	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		// Looper.prepare must come before creating the Handler below, which binds to this thread's
		// looper.
		Looper.prepare();
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.quit) {
					Looper.myLooper().quit();
				}
			}
		};
		// Counting down only after the handler exists makes sure callers of getHandler see it set.
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		Result rawResult = null;
		// Treats the whole width × height frame as the luminance area, starting at 0,0 and without
		// mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// A ReaderException means there is no code in this frame, and it leads to
			// decode_failed.
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 没有找到二维码
		} finally {
			// reset runs whether or not decoding succeeded, clearing the reader's state before the
			// next frame.
			reader.reset();
		}
		if (rawResult != null) {
			Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail is rendered from the same luminance source and sent in the bundle
			// under BARCODE_BITMAP.
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}

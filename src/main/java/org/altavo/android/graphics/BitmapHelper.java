/*
 * Decodes bitmaps from byte arrays, file paths, streams, resource ids or file descriptors, and can
 * scale large images down while decoding. decodeScaledDownBitmap first reads only the image bounds
 * through decodeBounds and rewinds a stream if it was given one. It then picks a power-of-two
 * sample factor from the requested width with calculateInSampleSize and decodes the pixels through
 * decodeBitmap. Every decode passes through decodeBitmap, which turns failures into a null result.
 */
package org.altavo.android.graphics;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

import org.altavo.java.io.IOUtils;
import org.altavo.java.io.MarkSupportedInputStream;

/**
 * @brief: BitmapHelper (especially the calculateInSampleSize) can help you
 *         avoid OutOfMemory.
 */
public class BitmapHelper {
	private final static String TAG = BitmapHelper.class.getSimpleName();

	private BitmapHelper() {
	}

	/**
	 * @see android.graphics.Bitmap.getByteCount(),Returns the minimum number of
	 *      bytes that can be used to store this bitmap's pixels.
	 * @param bitmap
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {
		// From API 12 the platform reports the byte count directly; earlier versions compute it as
		// row bytes times height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { //API 12
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * a easier way to decode bitmap.
	 * 
	 * @param toBeDecode
	 *            byte[],String,Stream,Integer,FileDescriptor.
	 * @param res
	 * @param opts
	 * @return
	 */
	public static Bitmap decodeBitmap(Object toBeDecode, Resources res,BitmapFactory.Options opts) {
		// The type checks decide the source: an Integer is taken as a resource id in res, and a
		// String as a file path. Any exception or OutOfMemoryError is logged and gives null, as
		// does an unsupported type.
		Bitmap bmp = null;
		try {
			if (toBeDecode instanceof byte[]) {
				byte[] imageData = (byte[]) toBeDecode;
				bmp = BitmapFactory.decodeByteArray(imageData, 0,imageData.length, opts);
			} else if (toBeDecode instanceof String) {
				bmp = BitmapFactory.decodeFile((String) toBeDecode, opts);
			} else if (toBeDecode instanceof InputStream) {
				bmp = BitmapFactory.decodeStream((InputStream) toBeDecode, null, opts);
			} else if (toBeDecode instanceof Integer) {
				bmp = BitmapFactory.decodeResource(res,((Integer) toBeDecode).intValue(), opts);
			} else if (toBeDecode instanceof FileDescriptor) {
				bmp = BitmapFactory.decodeFileDescriptor((FileDescriptor) toBeDecode, null,opts);
			} else {
				Log.e(TAG,TAG + ".decodeBitmap() nothing matches.");
			}
		} catch (Exception e) {
			Log.w(TAG, TAG + ".decodeBitmap() failed with toBeDecode : "+ toBeDecode, e);
		}catch (OutOfMemoryError e){
			Log.e(TAG, TAG + ".decodeBitmap() failed with OutOfMemoryError.", e);
		}
		return bmp;
	}

	/**
	 * Just get a BitmapFactory.Options,The BitmapFactory.Options.outWidth and
	 * BitmapFactory.Options.outHeight is what you want to.
	 * 
	 * @param toBeDecode
	 * @param res
	 * @return
	 */
	public static BitmapFactory.Options decodeBounds(Object toBeDecode, Resources res) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeBitmap(toBeDecode, res, options);
		return options;
	}

	/**
	 * 
	 * @param options
	 * @param reqWidth
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
		if(reqWidth <= 0 || options.outWidth<= 0 || options.outHeight <= 0)
			return 1;
		// Keeps the source aspect ratio: for a 4000x3000 image and reqWidth 500, the required
		// height is 3000*500/4000 = 375.
		final int reqHeight = options.outHeight * reqWidth / options.outWidth;
		final int inSampleSize = calculateInSampleSize(options.outWidth,
				options.outHeight, reqWidth, reqHeight);
		Log.d(TAG,TAG + " calculateInSampleSize, width=" + options.outWidth
				+ ", height=" + options.outHeight + ", mimetype="+ options.outMimeType + ", inSampleSize="+ inSampleSize);
		return inSampleSize;
	}

	/**
	 * 
	 * @param width
	 * @param height
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(int width, int height,int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0)
			return inSampleSize;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubles the factor while both halved dimensions, divided by it, still exceed the
			// request, which keeps the decoded size at or above the request. For 4000x3000 to
			// 500x375 the halves are 2000 and 1500. Factors 1 and 2 pass, but at 4 the check
			// 1500/4 = 375 is not above 375, so 4 is returned and the image decodes at 1000x750.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeScaledDownBitmap(Object toBeDecode,
			Resources res, int reqMinWidth, BitmapFactory.Options p_opts,
			boolean isCloseInputStreamNeeded) {
		Bitmap bitmap = null;
		// Without a positive width the source is decoded once with the caller's options. Only an
		// InputStream is closed, and only when closing was asked for.
		if (reqMinWidth <= 0) {
			bitmap = decodeBitmap(toBeDecode, res, p_opts);
			if (isCloseInputStreamNeeded && toBeDecode instanceof InputStream) {
				IOUtils.closeSilently((InputStream) toBeDecode);
			}
			return bitmap;
		}
		// A stream can be read only once, so it is marked before the bounds pass and reset after
		// it, with a limit of 300 * 1024 = 307200 bytes. If the header read goes past that limit,
		// reset throws and the error is logged. A wrapper created here replaces the original
		// stream for the rest of the method.
		Object stream = toBeDecode;
		// POINT: Preload inputstream for two parts,one for decode bound and
		// another for decode bitmap.
		if (toBeDecode instanceof InputStream) {
			InputStream is = (InputStream) toBeDecode;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (is.markSupported()) {
					is.mark(300 * 1024);
				} else {
					stream = new BufferedInputStream(is);
					((BufferedInputStream) stream).mark(300 * 1024);
				}
			} else {
				stream = MarkSupportedInputStream.markInputStream(is, 300 * 1024);
			}
		}

		final BitmapFactory.Options opts = decodeBounds(stream, res);

		// Reset inputstream for next reading!
		if (stream instanceof InputStream) {
			try {
				((InputStream) stream).reset();
			} catch (IOException e) {
				Log.e(TAG, "decodeScaledDownBitmap() reset InputStream failed : "+ e);
			}
		}

		int inSampleSize = calculateInSampleSize(opts, reqMinWidth);
		// Estimates full-size memory at 4 bytes per pixel. A 1000x1000 image gives 3906 KB, which
		// is at or above 2048 and so switches to RGB_565; a width of 480 or more also switches.
		final int originKB = opts.outWidth * opts.outHeight * 4 / 1024;

		// Options passed by the caller have inPreferredConfig, inJustDecodeBounds and inSampleSize
		// overwritten in place. Otherwise the bounds-pass options are reused with
		// inJustDecodeBounds cleared.
		BitmapFactory.Options options = p_opts == null ? opts : p_opts;

		if (originKB >= 2048 || opts.outWidth >= 480) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;

		bitmap = decodeBitmap(stream, res, options);
		if (null == bitmap) {
			Log.d(TAG, "decodeScaledDownBitmap() bitmap null. ");
		} else {
			Log.d(TAG, "decodeScaledDownBitmap() from " + originKB+ "KB to " + getBitmapSize(bitmap) / 1024 + "KB.");
		}
		// Closes the stream that was actually read, which may be the BufferedInputStream wrapper;
		// closing that wrapper also closes the caller's stream.
		if (isCloseInputStreamNeeded && stream instanceof InputStream) {
			try {
				((InputStream) stream).close();
			} catch (IOException e) {
				Log.w(TAG, "decodeScaledDownBitmap() close InputStream failed : " + e);
			}
		}
		return bitmap;
	}
}

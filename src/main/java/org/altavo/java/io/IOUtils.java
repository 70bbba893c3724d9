/*
 * Copies an InputStream to an OutputStream through buffered wrappers, reads whole or
 * length-bounded streams into bytes or strings, peeks at a BufferedInputStream without consuming
 * it by using mark and reset, and converts between bytes and hex. The four-argument write is the
 * core. The read overloads send a stream through it into a ByteArrayOutputStream, and
 * copyInputStream calls read with isClose false so that the stream can be reset afterwards. Close
 * and flush failures are printed to System.err and swallowed rather than thrown.
 */
package org.altavo.java.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class IOUtils {
	private static final String TAG = IOUtils.class.getSimpleName();
	public static final int DEFAULT_STREAM_BUFFER_SIZE = 8 * 1024;

	private IOUtils() {
	}

	/**
	 * Null entries are skipped and each failure is only logged, so later closeables are still
	 * closed after an earlier one throws.
	 */
	public static void closeSilently(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if (null != closeable) {
				try {
					closeable.close();
				} catch (Exception e) {
					System.err.println(TAG + " closeSilently() failed: " + e);
				}
			}
		}
	}

	public static void flushSilently(Flushable... flushables) {
		for (Flushable flushable : flushables) {
			if (null != flushable) {
				try {
					flushable.flush();
				} catch (Exception e) {
					System.err.println(TAG + " flushSilently() failed: " + e);
				}
			}
		}
	}

	public static int write(InputStream is, OutputStream os, boolean isClose) throws Exception {
		return write(is, os, -1, isClose);
	}

	/**
	 * return the written byte size.
	 */
	public static int write(InputStream is, OutputStream os, int size, boolean isClose) throws Exception {
		long begin = System.currentTimeMillis();
		// An existing buffered stream is used as is, so its already-buffered bytes and any mark
		// set on it stay in the same object the caller holds.
		BufferedInputStream bis = (is instanceof BufferedInputStream) ? (BufferedInputStream) is : new BufferedInputStream(is);
		BufferedOutputStream bos = (os instanceof BufferedOutputStream) ? (BufferedOutputStream) os : new BufferedOutputStream(os);
		int readCount = 0, count = 0, bufferSize = DEFAULT_STREAM_BUFFER_SIZE;
		// A size of zero or less, such as the -1 passed by the three-argument overload, copies
		// until the stream reports end.
		if (size <= 0) {
			byte[] buffer = new byte[bufferSize];
			// 读取到末尾 is.read() == -1
			while ((readCount = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, readCount);
				count += readCount;
			}
		} else {
			// The buffer never exceeds size. For example, with size 10000 the first read uses an
			// 8192 buffer; if it fills, 1808 bytes remain, so the buffer shrinks to 1808 and the
			// next read cannot pass size.
			int chunkSize = ((size > 0) && (size < bufferSize)) ? size : bufferSize;
			byte[] buffer = new byte[chunkSize];
			while ((readCount = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, readCount);
				count += readCount;
				// Stops once exactly size bytes are copied. If the stream ends first, the loop
				// ends on -1 and the returned count is smaller than size, with no error.
				if (count == size) {
					break;
				} else if (count > size) {
					String msg = "count is " + count + ", larger than size " + size;
					throw new RuntimeException(TAG + " write() occurs unexpected exception : count is " + msg);
				} else if (size - count < chunkSize) {
					buffer = new byte[size - count];
				}
			}
		}
		long duration = System.currentTimeMillis() - begin;
		System.out.println(TAG + " writes " + count + " bytes in " + duration + " ms.");

		// The BufferedOutputStream is flushed first so its buffered bytes reach os before os
		// itself is flushed or closed.
		flushSilently(bos, os);
		if (isClose) {
			closeSilently(is, os, bis, bos);
		} else {
			System.out.println("Streams have not been closed. Remember to close them.");
		}
		return count;
	}

	/**
	 * return the written byte size.
	 */
	public static int write(byte[] bytes, OutputStream os, boolean isClose) throws Exception {
		// Writes straight to os without flushing. The return value is the full array length,
		// because write(byte[]) either writes every byte or throws.
		os.write(bytes);
		if (isClose) {
			closeSilently(os);
		} else {
			System.out.println("OutputStream has not been closed. Remember to close them.");
		}
		return bytes.length;
	}

	public static byte[] read(InputStream is, boolean isClose) throws Exception {
		return read(is, -1, isClose);
	}

	public static byte[] read(InputStream is, int size, boolean isClose) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Closing a ByteArrayOutputStream has no effect, so the collected bytes stay readable even
		// when isClose is true.
		write(is, baos, size, isClose);
		return baos.toByteArray();
	}

	public static String read(InputStream is, String encoding, boolean isClose) throws Exception {
		// An unknown encoding name throws UnsupportedEncodingException after the stream has
		// already been consumed.
		return new String(read(is, isClose), encoding);
	}

	public static String read(InputStream is, String encoding, int size, boolean isClose) throws Exception {
		return new String(read(is, size, isClose), encoding);
	}

	public static InputStream bytesToInputStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * Copies up to size bytes of the stream into a new InputStream, then resets bis to the marked position.
	 */
	public static InputStream copyInputStream(BufferedInputStream bis, int size) throws Exception {
		// reset works only if no more than size + 1024 bytes are read past the mark, so size
		// should be positive. With size zero or less the stream is read to its end, and a long
		// stream can invalidate the mark so that reset throws.
		bis.mark(size + 1024);
		// isClose must be false here, because closing bis would make the following reset fail.
		// Since bis is already buffered, write reads directly from it, so the mark covers those
		// bytes.
		byte[] bytes = read(bis, size, false);
		System.out.println(TAG + " copyInputStream " + bytes.length + " bytes.");
		InputStream is = IOUtils.bytesToInputStream(bytes);
		bis.reset();
		return is;
	}

	/**
	 * Reads one byte to check whether the end of the stream has been reached, then resets the stream to the marked position.
	 */
	public static boolean checkInputStreamEnd(BufferedInputStream bis) throws Exception {
		boolean end = true;
		// Only one byte is read, so a small read limit is enough to keep the mark valid for the
		// reset.
		bis.mark(1024);
		byte[] bytes = new byte[1];
		end = (bis.read(bytes) == -1);
		if (end) {
			System.err.println(TAG + " checkInputStreamEnd: the end of the stream has been reached.");
		} else {
			System.out.println(TAG + " checkInputStreamEnd: the stream is readable.");
		}
		bis.reset();

		return end;
	}

	/**
	 * 将字节转化为表示16进制值的字符串 例如：byte[] {8,18}转换为：0812 且，符号位也一起转换。
	 * 
	 * @param bytes
	 *            byte[] 需要转换的字节数组
	 * @return String 十六进制字符串
	 */
	public static String byte2hex(byte[] bytes) {
		StringBuffer buffer = new StringBuffer(bytes.length);
		String temp = null;
		for (int i = 0; i < bytes.length; i++) {
			temp = Integer.toHexString(bytes[i] & 0xFF); //去掉ffffff前缀
			// Values below 16 are padded so each byte always becomes two characters; {10, -1}
			// gives "0A" and "FF", so "0AFF".
			if (temp.length() < 2) {
				buffer.append(0);
			}
			buffer.append(temp);
		}
		return buffer.toString().toUpperCase(Locale.getDefault());
	}

	/**
	 * 将表示16进制值的字节数字转化为字节数字 例如：byte[] {0x30, 0x38, 0x31, 0x32} 转换为{8,18}
	 * 
	 * @param b
	 *            源字节数字
	 * @return 目标字节数字
	 */
	public static byte[] hex2byte(byte[] b) throws IllegalArgumentException {
		// Each output byte comes from two ASCII hex-digit bytes, so an odd length cannot be split
		// into pairs.
		if ((b.length % 2) != 0) {
			throw new IllegalArgumentException("Length is not even.");
		}
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// A pair up to "FF" parses to 255, and the cast wraps it to -1. A pair that is not hex
			// throws NumberFormatException.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

}

/*
 * A BufferedInputStream that enforces a minimum mark read limit. mark calls asking for less than
 * minReadLimit are ignored, so an earlier, larger mark stays in place and a later reset returns to
 * it. markInputStream wraps a stream, sets that floor and marks at once, so the stream's start can
 * be re-read even when other code marks it with a small limit.
 */
package org.altavo.java.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkSupportedInputStream extends BufferedInputStream {
	private static final String TAG = MarkSupportedInputStream.class.getSimpleName();
	/**
	 * The field starts at 0, so no mark is ignored until setMinReadLimit is called.
	 */
	private int minReadLimit;

	public MarkSupportedInputStream(InputStream in) {
		super(in);
	}

	public MarkSupportedInputStream(InputStream in, int size) {
		super(in, size);
	}

	@Override
	public void close() throws IOException {
		super.close();
	}

	public synchronized void setMinReadLimit(int minReadLimit) {
		this.minReadLimit = minReadLimit;
		System.err.println(TAG + " setMinReadLimit() " + minReadLimit);
	}

	@Override
	public synchronized void mark(int readlimit) {
		// For example, with a floor of 65536, mark(1024) returns early and markpos is unchanged,
		// so the next reset goes back to the original mark.
		if (readlimit < minReadLimit) {
			System.err.println(TAG + " ignored mark() : readlimit " + readlimit + " is smaller than " + minReadLimit);
			return;
		}
		super.mark(readlimit);
		System.out.println(TAG + " mark() : " + describeState() + " with min readlimit " + minReadLimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		System.out.println(TAG + " before reset() : " + describeState());
		super.reset();
		System.out.println(TAG + " after reset() : " + describeState());
	}

	private String describeState() {
		return "{markpos:" + markpos + ", pos:" + pos + ", count:" + count + "}";
	}

	public static InputStream markInputStream(InputStream is, int minReadlimit) {
		MarkSupportedInputStream markIS = new MarkSupportedInputStream(is);
		markIS.setMinReadLimit(minReadlimit);
		markIS.mark(minReadlimit);
		return markIS;
	}

}

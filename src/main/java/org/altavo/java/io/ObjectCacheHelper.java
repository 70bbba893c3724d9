/*
 * Pairs one cache file with a time-based refresh check. write records the current time before
 * storing the object through ObjectIO, and shouldUpdateCache reports true once more than
 * updateIntervalMillis has passed since the last write made through this instance. lastWriteTime
 * starts at 0, so a new instance reports that an update is due.
 */
package org.altavo.java.io;

public class ObjectCacheHelper {
	private static final String TAG = ObjectCacheHelper.class.getSimpleName();
	private long lastWriteTime;
	private int updateIntervalMillis;
	private String cacheFile;

	public ObjectCacheHelper(String objectCacheFile, int updateIntervalMillis) {
		this.cacheFile = objectCacheFile;
		this.updateIntervalMillis = updateIntervalMillis;
	}

	public boolean shouldUpdateCache() {
		boolean shouldUpdate = (System.currentTimeMillis() - lastWriteTime) > updateIntervalMillis;
		if (shouldUpdate) {
			System.out.println(TAG + " shouldUpdateCache " + cacheFile);
		}
		return shouldUpdate;
	}

	public Object read() {
		System.out.println(TAG + " read " + cacheFile);
		return ObjectIO.readSilently(cacheFile);
	}

	public void write(Object object) {
		lastWriteTime = System.currentTimeMillis();
		ObjectIO.writeSilently(object, cacheFile);
		System.out.println(TAG + " write " + cacheFile);
	}

	public Object[] readArray() {
		return (Object[]) read();
	}

	public void writeArray(Object... objects) {
		// A null or empty array is not written, so the file and lastWriteTime keep their previous
		// values.
		if (null == objects || 0 == objects.length) {
			return;
		}
		write(objects);
	}

}

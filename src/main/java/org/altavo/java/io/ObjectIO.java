package org.altavo.java.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes one serialized object per file; failures are logged, never thrown.
 */
public class ObjectIO {
	private static final String TAG = ObjectIO.class.getSimpleName();

	/**
	 * @return the object serialized in the file, or null when it is missing or unreadable.
	 */
	public static Object readSilently(String path) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(path));
			return ois.readObject();
		} catch (Exception e) {
			System.out.println(TAG + " readSilently failed : " + e);
			return null;
		} finally {
			IOUtils.closeSilently(ois);
		}
	}

	public static void writeSilently(Object object, String path) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(path));
			oos.writeObject(object);
		} catch (Exception e) {
			System.out.println(TAG + " writeSilently failed : " + e);
		} finally {
			IOUtils.closeSilently(oos);
		}
	}
}

/*
 * Keeps process-wide named values in one static map. The typed put methods box primitives and
 * store them under a name, replacing whatever was there, whatever its type, and the typed getters
 * look the name up and cast. A missing name or a stored null yields the getter's default. A value
 * of another boxed type is logged through logCastError and also yields the default. No conversion
 * between types happens, so putInt("n", 5) followed by getLong("n") finds an Integer, fails the
 * Long cast and returns 0L.
 */
package org.altavo.android.app;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds values in a static map so they can be passed around the application.
 */
public class StaticValueHolder {
	private final static String TAG = StaticValueHolder.class.getSimpleName();
	/**
	 * Static and shared by every caller in the process; an entry stays until a later put under the
	 * same name replaces it or removeValue drops it.
	 */
	final private static Map<String,Object> values = new HashMap<String,Object>();
	
	public static void putBoolean(String name,boolean value){
		values.put(name,value);
	}
	public static void putByte(String name,byte value){
		values.put(name,value);
	}
	public static void putChar(String name,char value){
		values.put(name,value);
	}
	public static void putShort(String name,short value){
		values.put(name,value);
	}
	public static void putInt(String name,int value){
		values.put(name,value);
	}
	public static void putLong(String name,long value){
		values.put(name,value);
	}
	public static void putFloat(String name,float value){
		values.put(name,value);
	}
	public static void putDouble(String name,double value){
		values.put(name,value);
	}
	public static void putString(String name,String value){
		values.put(name,value);
	}
	
	public static boolean getBoolean(String name){
		return getBoolean(name, false);
	}
	
	/**
	 * Needs a non-null value, since it reads the value's class; every caller reaches it only after
	 * checking that the lookup was not null. Both lines go to the warning log, and the second
	 * carries the exception's stack trace.
	 */
	private static void logCastError(String name, Object value,
			String expected, Object defaultValue, ClassCastException e) {
		String className = value.getClass().getName();
		String defaultText = String.valueOf(defaultValue);
		Log.w(TAG, "Key " + name + " expected " + expected + " but value was a " + className + ".  The default value "
						+ defaultText + " was returned.");
		Log.w(TAG, "Attempt to cast generated internal exception:", e);
	}
	
	/**
	 * Used by the String getters, which report the default text as "<null>".
	 */
	private static void logCastError(String name, Object value,
			String expected, ClassCastException e) {
		logCastError(name, value, expected, "<null>", e);
	}
	
	/**
	 * The boxed value is cast and auto-unboxed into defaultValue, so the default is overwritten
	 * only on a successful cast, and a failed cast leaves it untouched for the return. The other
	 * primitive getters follow the same pattern.
	 */
	public static boolean getBoolean(String name, boolean defaultValue){
		Object value = values.get(name);
		if(value!=null){
			try{
				defaultValue = (Boolean)value;
			}catch(ClassCastException e){
				logCastError(name,value, "Boolean", defaultValue, e);
			}
		}
		return defaultValue;
			
	}
	public static byte getByte(String name){
		return getByte(name,(byte)0);
	}
	/**
	 * Returns a boxed Byte, which the one-argument getByte unboxes. The default comes back both
	 * for a missing name and for a stored value of another type, such as an Integer stored by
	 * putInt.
	 */
	public static Byte getByte(String name,byte defaultValue){
		Object value = StaticValueHolder.values.get(name);
		if(value==null){
			return defaultValue;
		}else{
			try{
				return (Byte)value;
			}catch(ClassCastException e){
				logCastError(name,value, "Byte", defaultValue, e);
				return defaultValue;
			}
		}
	}
	
	public static char getChar(String name){
		return getChar(name,(char)0);
	}
	public static char getChar(String name,char defaultValue){
		Object value = values.get(name);
		if(value!=null){
			try{
				defaultValue = (Character)value;
			}catch(ClassCastException e){
				logCastError(name,value, "Character", defaultValue, e);
			}
		}
		return defaultValue;
	}
	
	public static short getShort(String name){
		return getShort(name,(short)0);
	}
	public static short getShort(String name,short defaultValue){
		Object value = values.get(name);
		if(value!=null){
			try{
				defaultValue = (Short)value;
			}catch(ClassCastException e){
				logCastError(name,value, "Short", defaultValue, e);
			}
		}
		return defaultValue;
	}
	
	public static int getInt(String name){
		return getInt(name,0);
	}
	public static int getInt(String name,int defaultValue){
		Object value = values.get(name);
		if(value!=null){
			try{
				defaultValue = (Integer)value;
			}catch(ClassCastException e){
				logCastError(name,value, "Integer", defaultValue, e);
			}
		}
		return defaultValue;		
	}
	public static long getLong(String name){
		return getLong(name,0L);
	}
	public static long getLong(String name, long defaultValue){
		Object value = values.get(name);
		if(value!=null){
			try{
				defaultValue = (Long)value;
			}catch(ClassCastException e){
				logCastError(name,value, "Long", defaultValue, e);
			}
		}
		return defaultValue;
	}
	
	public static float getFloat(String name){
		return getFloat(name,0.0f);
	}	
	public static float getFloat(String name, float defaultValue){
		Object value = values.get(name);
		if(value!=null){
			try{
				defaultValue = (Float)value;
			}catch(ClassCastException e){
				logCastError(name,value, "Float", defaultValue, e);
			}
		}
		return defaultValue;		
	}	
	public static double getDouble(String name){
		return getDouble(name,0.0);
	}
	public static double getDouble(String name, double defaultValue){
		Object value = values.get(name);
		if(value!=null){
			try{
				defaultValue = (Double)value;
			}catch(ClassCastException e){
				logCastError(name,value, "Double", defaultValue, e);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Takes no default, so null stands for a missing name, a stored null and a non-String value
	 * alike.
	 */
	public static String getString(String name){
		Object value = values.get(name);
		if(value==null){
			return null;
		}else{
			try{
				return (String)value;
			}catch(ClassCastException e){
				logCastError(name,value, "String", e);
				return null;
			}
		}
	}
	
	public static String getString(String name, String defaultValue){
		Object value = values.get(name);
		if(value!=null){
			try{
				defaultValue = (String)value;
			}catch(ClassCastException e){
				logCastError(name,value, "String", e);
			}
		}
		return defaultValue;
	}
	
	public static void putObject(String name,Object value){
		values.put(name,value);
	}
	
	/**
	 * Returns the raw stored value, or null for a missing name, with no type check.
	 */
	public static Object getObject(String name){
		return values.get(name);
	}
	/**
	 * The cast to T is unchecked under erasure, so a stored value of the wrong type is not caught
	 * here. A ClassCastException surfaces only where the caller uses the result as a T, and clas
	 * serves only to fix T.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getObject(final String name,Class<T> clas) throws ClassCastException{
		Object obj = getObject(name);
		return obj==null ? null : (T)obj;
	}
	
	/**
	 * After removal every getter treats the name as missing and returns its default.
	 */
	public static void removeValue(String name){
		values.remove(name);
	}

}

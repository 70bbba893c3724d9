package org.altavo.android.app;

/**
 * This class works as a data structure or data carrier. You can put temporary
 * variable into its public fields, and they could be replaced for any kinds of
 * data. But hold the concept in your mind, it is a dirty and crude implement,
 * and it U can completely understand it, once U did, just do it.
 * 
 */
public class ObjectCarrier {
	/**
	 * All ten fields start null and are untyped; a reader must cast to whatever type the writer
	 * stored.
	 */
	public Object obj0;
	public Object obj1;
	public Object obj2;
	public Object obj3;
	public Object obj4;
	public Object obj5;
	public Object obj6;
	public Object obj7;
	public Object obj8;
	public Object obj9;
}

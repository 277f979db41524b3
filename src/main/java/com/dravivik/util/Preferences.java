package com.dravivik.util;

/**
 * A flat map of preference keys to values with typed accessors. A typed getter converts the
 * stored value (boxed or a String) and throws an IllegalArgumentException if the key is
 * missing or the value does not convert.
 */
public interface Preferences {
	/** @return the value, or null if the key is absent */
	Object getObject(String key);

	/** Stores the value; null removes the key. */
	void setObject(String key, Object value);

	/** @return true if the key is present */
	boolean contains(String key);

	/** @return a snapshot of all keys */
	String[] propertyNames();

	/** @return the value as a boolean ("true"/"false" in any case) */
	boolean getBoolean(String key);

	/** @return the value as a byte */
	byte getByte(String key);

	/** @return the value as a char (a one-character String) */
	char getChar(String key);

	/** @return the value as a short */
	short getShort(String key);

	/** @return the value as an int */
	int getInt(String key);

	/** @return the value as a long */
	long getLong(String key);

	/** @return the value as a float */
	float getFloat(String key);

	/** @return the value as a double */
	double getDouble(String key);

	/** Stores the boxed value. */
	void setBoolean(String key, boolean value);

	/** Stores the boxed value. */
	void setByte(String key, byte value);

	/** Stores the boxed value. */
	void setChar(String key, char value);

	/** Stores the boxed value. */
	void setShort(String key, short value);

	/** Stores the boxed value. */
	void setInt(String key, int value);

	/** Stores the boxed value. */
	void setLong(String key, long value);

	/** Stores the boxed value. */
	void setFloat(String key, float value);

	/** Stores the boxed value. */
	void setDouble(String key, double value);
}

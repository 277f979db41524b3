package com.dravivik.util.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A named, observable value. Listeners are told of each change of the bound property "value".
 */
public abstract class AbstractProperty {

	private String name;
	private Object value;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * Creates the property with a null value.
	 * @param name the name of the property, may be null
	 */
	protected AbstractProperty(String name) {
		this.name = name;
	}

	/** Returns the name, or null. */
	public String getName() {
		return name;
	}

	/** Returns the value. */
	public Object getValue() {
		return value;
	}

	/** Sets the value and tells the listeners if it changed. */
	public void setValue(Object value) {
		Object old = this.value;
		this.value = value;
		support.firePropertyChange("value", old, value);
	}

	/** Adds a listener told of changes of the value. */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		support.addPropertyChangeListener(l);
	}

	/** Removes a value listener. */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		support.removePropertyChangeListener(l);
	}
}

package com.dravivik.util.tooling;

import com.dravivik.util.beans.AbstractProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the tool contexts. It holds named properties that tools can bind to. A property value
 * is either a Boolean or a condition: an {@link AbstractProperty} whose value is a Boolean. A
 * tool bound to a property by name is enabled by that value, and is refreshed whenever the
 * property is set again or the condition fires a change.
 */
public abstract class AbstractToolContext implements ToolContext {

	private Map properties = new HashMap();

	/** name -> listener that passes the changes of the condition on under that name */
	private Map forwarders = new HashMap();

	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * Passes a change of a condition on to the listeners of the property name.
	 */
	private class Forwarder implements PropertyChangeListener {
		private String name;

		Forwarder(String name) {
			this.name = name;
		}

		public void propertyChange(PropertyChangeEvent ev) {
			support.firePropertyChange(new PropertyChangeEvent(AbstractToolContext.this, name, ev.getOldValue(), ev.getNewValue()));
		}
	}

	/**
	 * Publishes a named property, replacing any earlier value. Tools bound to the name are
	 * refreshed at once and on every later change of a condition value.
	 * @param name the property name
	 * @param value a Boolean, a condition, or null
	 */
	public void setProperty(String name, Object value) {
		Object old;
		Forwarder f = new Forwarder(name);
		Forwarder oldF;
		synchronized (properties) {
			old = properties.put(name, value);
			oldF = (Forwarder) forwarders.put(name, f);
		}
		if (old != null && oldF != null) {
			listen(old, oldF, false);
		}
		if (value != null) {
			listen(value, f, true);
		}
		support.firePropertyChange(new PropertyChangeEvent(this, name, old, value));
	}

	/**
	 * @param name the property name
	 * @return the value set for the name, or null
	 */
	public Object getProperty(String name) {
		synchronized (properties) {
			return properties.get(name);
		}
	}

	/**
	 * The state of a property: the Boolean itself, or the Boolean value of a condition.
	 * @return null when the property is not set or has no Boolean state
	 */
	Boolean getState(String name) {
		Object v = getProperty(name);
		if (v instanceof AbstractProperty) {
			v = ((AbstractProperty) v).getValue();
		}
		return v instanceof Boolean ? (Boolean) v : null;
	}

	/**
	 * Adds a listener for the changes of one named property.
	 */
	void addPropertyListener(String name, PropertyChangeListener l) {
		support.addPropertyChangeListener(name, l);
	}

	/**
	 * Removes a listener added with addPropertyListener.
	 */
	void removePropertyListener(String name, PropertyChangeListener l) {
		support.removePropertyChangeListener(name, l);
	}

	/**
	 * Adds or removes a forwarder on a condition. Other values are left alone.
	 */
	private void listen(Object value, Forwarder f, boolean add) {
		if (value instanceof AbstractProperty) {
			if (add) {
				((AbstractProperty) value).addPropertyChangeListener(f);
			} else {
				((AbstractProperty) value).removePropertyChangeListener(f);
			}
		}
	}
}

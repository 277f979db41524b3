package com.dravivik.util.beans;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.FeatureDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Shows features by kind (properties, methods, events) and by their expert, hidden and read-only
 * marks. Other features, such as the bean descriptor, are always shown.
 */
public class DefaultFeatureDescriptorFilter implements FeatureDescriptorFilter {

	private boolean properties;
	private boolean methods;
	private boolean events;
	private boolean expert;
	private boolean hidden;
	private boolean readOnly;

	/**
	 * Creates the filter.
	 * @param properties show properties
	 * @param methods show methods
	 * @param events show event sets
	 * @param expert show expert features
	 * @param hidden show hidden features
	 * @param readOnly show properties that have no write method
	 */
	public DefaultFeatureDescriptorFilter(boolean properties, boolean methods, boolean events,
			boolean expert, boolean hidden, boolean readOnly) {
		this.properties = properties;
		this.methods = methods;
		this.events = events;
		this.expert = expert;
		this.hidden = hidden;
		this.readOnly = readOnly;
	}

	/** Returns true if the feature is shown by the flags. */
	public boolean accept(BeanInfo info, FeatureDescriptor feature) {
		if ( feature == null ) return false;
		if ( feature.isHidden() && ! hidden ) return false;
		if ( feature.isExpert() && ! expert ) return false;
		if ( feature instanceof PropertyDescriptor ) {
			return properties && ( readOnly || ((PropertyDescriptor)feature).getWriteMethod() != null );
		}
		if ( feature instanceof MethodDescriptor ) return methods;
		if ( feature instanceof EventSetDescriptor ) return events;
		return true;
	}
}

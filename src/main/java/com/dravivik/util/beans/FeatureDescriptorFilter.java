package com.dravivik.util.beans;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;

/**
 * Decides which features of a bean are shown, e.g. as tree children or customizer rows.
 */
public interface FeatureDescriptorFilter {

	/** Returns true if the feature of the bean described by info is shown. */
	boolean accept(BeanInfo info, FeatureDescriptor feature);
}

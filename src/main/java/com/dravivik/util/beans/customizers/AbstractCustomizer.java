package com.dravivik.util.beans.customizers;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.FeatureDescriptorFilter;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.beans.beancontext.BeanContextServicesSupport;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.event.ListSelectionListener;

/**
 * Base of the customizers; it builds the bean context that customizers are placed in.
 */
public abstract class AbstractCustomizer {

	/**
	 * Creates a new bean context for customizers. Each non-null argument is offered in it as a
	 * service, under its type (BeansToolkit, FeatureDescriptorFilter, ListSelectionListener,
	 * BeanSelectionContext), so nested customizers can look it up.
	 *
	 * @param btk the beans toolkit, may be null
	 * @param filter the feature filter, may be null
	 * @param listSelectionListener listener for list selections, may be null
	 * @param beanSelectionContext the selection context, may be null
	 * @return the new context
	 */
	public static BeanContextServicesSupport createCustomizerBeanContext(BeansToolkit btk,
			FeatureDescriptorFilter filter, ListSelectionListener listSelectionListener,
			BeanSelectionContext beanSelectionContext) {
		BeanContextServicesSupport ctx = new BeanContextServicesSupport();
		addService(ctx, BeansToolkit.class, btk);
		addService(ctx, FeatureDescriptorFilter.class, filter);
		addService(ctx, ListSelectionListener.class, listSelectionListener);
		addService(ctx, BeanSelectionContext.class, beanSelectionContext);
		return ctx;
	}

	private static void addService(BeanContextServicesSupport ctx, Class type, Object service) {
		if (service != null) {
			ctx.addService(type, new FixedServiceProvider(service));
		}
	}

	/**
	 * Provides one fixed object as a service.
	 */
	private static class FixedServiceProvider implements BeanContextServiceProvider {
		private final Object service;

		FixedServiceProvider(Object service) {
			this.service = service;
		}

		public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass,
				Object serviceSelector) {
			return service;
		}

		public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
		}

		public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
			return Collections.emptyIterator();
		}
	}
}

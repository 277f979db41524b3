package com.dravivik.util.beans.customizers;

/**
 * Context in which customizers share the selection of beans. It is handed to
 * {@link AbstractCustomizer#createCustomizerBeanContext} and offered there as a service.
 */
public interface BeanSelectionContext {
}

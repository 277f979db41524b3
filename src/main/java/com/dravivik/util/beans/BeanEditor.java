package com.dravivik.util.beans;

import com.dravivik.util.BeansToolkit;

import java.beans.Customizer;
import java.beans.beancontext.BeanContext;

/**
 * A customizer that also gets the beans toolkit and the bean's own context before the bean.
 */
public interface BeanEditor extends Customizer {

	/** Sets the beans toolkit. */
	void setBeansToolkit(BeansToolkit btk);

	/** Sets the bean context the bean belongs to; may be null. */
	void setBeanContextOfBean(BeanContext bc);

	/** Sets the bean to edit. */
	void setBean(Object bean);
}

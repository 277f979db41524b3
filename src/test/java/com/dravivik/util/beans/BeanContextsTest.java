/*
 * Checks two behaviours of bean contexts. An AnchorlessBeanContext records membership of a bean
 * without taking over the bean's own context. An anonymous AbstractProperty fires a "value" change
 * event only when the set value differs from the current one.
 */
package com.dravivik.util.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.beans.beancontext.BeanContextChildSupport;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BeanContextsTest {

	@Test
	void anchorlessContextLeavesBeansInTheirOwnContext() {
		DefaultBeanContext home = new DefaultBeanContext();
		BeanContextChildSupport bean = new BeanContextChildSupport();
		home.add(bean);
		AnchorlessBeanContext view = new AnchorlessBeanContext();
		assertTrue(view.add(bean));
		// A second add of the same bean returns false, so membership holds no duplicates.
		assertFalse(view.add(bean));
		assertSame(home, bean.getBeanContext());
		assertTrue(view.contains(bean));
		assertTrue(view.remove(bean));
		assertSame(home, bean.getBeanContext());
		assertTrue(home.contains(bean));
		assertTrue(view.isEmpty());
	}

	@Test
	void propertyTellsListenersOfChangedValues() {
		AbstractProperty p = new AbstractProperty(null) {};
		final List events = new ArrayList();
		p.addPropertyChangeListener(ev -> events.add(ev));
		// The repeated FALSE fires nothing, so three sets yield two events.
		p.setValue(Boolean.FALSE);
		p.setValue(Boolean.FALSE);
		p.setValue(Boolean.TRUE);
		assertEquals(2, events.size());
		PropertyChangeEvent last = (PropertyChangeEvent)events.get(1);
		assertEquals("value", last.getPropertyName());
		assertEquals(Boolean.TRUE, p.getValue());
	}
}

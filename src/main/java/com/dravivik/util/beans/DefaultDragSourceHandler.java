package com.dravivik.util.beans;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Starts the drag of selected beans, with the data of its {@link BeanDropSupport}.
 */
public class DefaultDragSourceHandler extends DragSourceAdapter {

	private static final Logger logger = Logger.getLogger(DefaultDragSourceHandler.class.getName());

	private BeanDropSupport beanDropSupport;

	/** Creates the handler. */
	public DefaultDragSourceHandler() {
	}

	/** Sets the drop support that makes the drag data; without one no drag starts. */
	public void setBeanDropSupport(BeanDropSupport s) {
		this.beanDropSupport = s;
	}

	/** Starts the drag of the beans on the gesture. */
	public void startDrag(DragGestureEvent dge, Collection beans) {
		BeanDropSupport s = beanDropSupport;
		if ( s == null || beans == null || beans.isEmpty() ) return;
		try {
			dge.startDrag(null, s.createTransferable(beans));
		}
		catch (InvalidDnDOperationException e) {
			logger.fine("Drag not started: "+e);
		}
	}
}

package com.dravivik.util.beans;

import com.dravivik.util.FileContext;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.beans.beancontext.BeanContext;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Drag and drop of beans: the data a drag of beans carries, the beans dragged data holds, which of
 * them a bean context accepts, and the drop that adds them to it.
 */
public class BeanDropSupport {

	private static final Logger logger = Logger.getLogger(BeanDropSupport.class.getName());

	/** Creates the drop support. */
	public BeanDropSupport() {
	}

	/**
	 * Returns the data a drag of the beans carries; {@link #enumerateDropBeans(BeanContext,
	 * Transferable, Collection)} reads the very objects back from it.
	 */
	public Transferable createTransferable(Collection beans) {
		return new BeanTransferable(beans);
	}

	/**
	 * Adds the beans held by the dragged data of the event to dst.
	 * @return true if the data could be read, false if nothing could be found out
	 */
	public boolean enumerateDropBeans(BeanContext target, DropTargetDragEvent dtde, Collection dst) {
		Transferable trans;
		try {
			trans = dtde.getTransferable();
		}
		catch (RuntimeException e) {
			logger.fine("No dragged data: "+e);
			return false;
		}
		return enumerateDropBeans(target, trans, dst);
	}

	/**
	 * Adds the beans held by the data to dst: the dragged beans, or the files of a file list.
	 * @return true if the data could be read, false if nothing could be found out
	 */
	public boolean enumerateDropBeans(BeanContext target, Transferable trans, Collection dst) {
		if ( trans == null ) return false;
		try {
			if ( trans.isDataFlavorSupported(BeanTransferable.BEANS_FLAVOR) ) {
				dst.addAll((Collection)trans.getTransferData(BeanTransferable.BEANS_FLAVOR));
				return true;
			}
			if ( trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ) {
				dst.addAll((Collection)trans.getTransferData(DataFlavor.javaFileListFlavor));
				return true;
			}
		}
		catch (Exception e) {
			logger.fine("Dragged data not readable: "+e);
		}
		return false;
	}

	/**
	 * Returns true if the bean may be dropped into the target: it is not the target, not one of
	 * the target's enclosing contexts, not in the target already, and the target is no file node.
	 */
	public boolean acceptDropBean(BeanContext target, Object bean) {
		if ( target == null || bean == null ) return false;
		if ( target instanceof FileContext ) return false;
		if ( target.contains(bean) ) return false;
		return ! encloses(bean, target);
	}

	/**
	 * Returns true if the bean is the target itself or one of the target's enclosing contexts.
	 */
	public static boolean encloses(Object bean, BeanContext target) {
		for ( BeanContext ctx = target; ctx != null; ctx = ctx.getBeanContext() ) {
			if ( ctx == bean ) return true;
		}
		return false;
	}

	/**
	 * Adds the very objects of beans that the target accepts to the target. On return, beans
	 * holds only the beans that were added, so an undo edit over it removes exactly those.
	 * @param dropAction the DnDConstants action of the drop
	 */
	public void dropBeans(Collection beans, BeanContext target, int dropAction) throws Exception {
		Iterator i = beans.iterator();
		while ( i.hasNext() ) {
			Object bean = i.next();
			if ( ! acceptDropBean(target, bean) || ! target.add(bean) ) {
				i.remove();
			}
		}
	}
}

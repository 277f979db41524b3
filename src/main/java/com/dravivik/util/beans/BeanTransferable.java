package com.dravivik.util.beans;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Beans in transfer, by drag or clipboard: the very objects (in this JVM), their text, and a file
 * list when all of them are files.
 */
class BeanTransferable implements Transferable {

	/** Flavor of the bean list itself; the data is a Collection of the very objects. */
	static final DataFlavor BEANS_FLAVOR = new DataFlavor(
		DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Collection", "Beans");

	private List beans;
	private DataFlavor[] flavors;

	BeanTransferable(Collection beans) {
		this.beans = new ArrayList(beans);
		boolean files = ! this.beans.isEmpty();
		for ( Iterator i = this.beans.iterator(); i.hasNext(); ) {
			files &= i.next() instanceof File;
		}
		flavors = files
			? new DataFlavor[] { BEANS_FLAVOR, DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor }
			: new DataFlavor[] { BEANS_FLAVOR, DataFlavor.stringFlavor };
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for ( int c=0; c < flavors.length; c++ ) {
			if ( flavors[c].equals(flavor) ) return true;
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if ( ! isDataFlavorSupported(flavor) ) throw new UnsupportedFlavorException(flavor);
		if ( flavor.equals(DataFlavor.stringFlavor) ) {
			StringBuffer sb = new StringBuffer();
			for ( Iterator i = beans.iterator(); i.hasNext(); ) {
				sb.append(i.next());
				if ( i.hasNext() ) sb.append('\n');
			}
			return sb.toString();
		}
		return new ArrayList(beans);
	}
}

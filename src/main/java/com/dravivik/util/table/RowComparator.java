package com.dravivik.util.table;

/**
 * The order of the rows of a table by one column.
 * 
 * @see TableColumnProvider#createRowComparator(javax.swing.table.TableModel, boolean, boolean)
 */
public interface RowComparator {
}

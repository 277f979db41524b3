package com.dravivik.util.table;

/**
 * The text format of the cells of one table column.
 * 
 * @see TableColumnProvider#createCellFormatter(javax.swing.table.TableModel)
 */
public interface TableCellFormatter {
}

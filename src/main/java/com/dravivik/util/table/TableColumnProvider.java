package com.dravivik.util.table;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Supplies one column of a table: the column itself, its row order and its cell format.
 */
public interface TableColumnProvider {

	/**
	 * Builds the column (model index, width, renderer, header) for the model.
	 * @return the column, or null for no column
	 */
	TableColumn createTableColumn(TableModel model);

	/**
	 * Returns the row order of this column, or null for none.
	 */
	RowComparator createRowComparator(TableModel model, boolean ascending, boolean ignoreCase);

	/**
	 * Returns the text format of this column's cells, or null for the default.
	 */
	TableCellFormatter createCellFormatter(TableModel model);

}

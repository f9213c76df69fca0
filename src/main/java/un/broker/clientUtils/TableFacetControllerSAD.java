/*
 * Flattens the attached documents of all items into one table model. install binds the items list,
 * registers refresh as its listener and fills the rows once. refresh rebuilds the rows as pairs of
 * item keys and attached document, in item order then entry order, and fires a full table change.
 * refresh is held in one field so that uninstallListeners removes the very object that was added;
 * a new method reference would be a different object.
 */
package un.broker.clientUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.client.facets.TableFacetController;

/**
 * The table of every item's attached documents (ATD/DOC): one row an entry, the RNK column
 * showing the item's rank. It is rebuilt whenever the items change.
 */
public class TableFacetControllerSAD implements TableFacetController {

	private final String[] columnNames;
	private final String[] dataNames;
	private final boolean[] columnEditable;
	/**
	 * Each row pairs an item's keys data set with one of its attached documents; refresh rebuilds
	 * the whole list.
	 */
	private final List<DataSet[]> rows = new ArrayList<DataSet[]>();
	private final Runnable refresh = this::refresh;
	private KNumberedSubDataSet items;

	private final AbstractTableModel parent = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return columnEditable[column];
		}

		public Object getValueAt(int row, int column) {
			DataSet[] itemAndDoc = rows.get(row);
			// Column 0 reads from the item's keys and every other column from the attached
			// document, each by the field named in dataNames. For example, dataNames {"RNK","COD"}
			// shows the item rank, then the document code.
			return (column == 0 ? itemAndDoc[0] : itemAndDoc[1]).de(dataNames[column]).getContent();
		}
	};

	public TableFacetControllerSAD(String[] columnNames, String[] dataNames, boolean[] columnEditable) {
		this.columnNames = columnNames;
		this.dataNames = dataNames;
		this.columnEditable = columnEditable;
	}

	public TableModel getParent() {
		return parent;
	}

	/** The field holds the declaration's items. */
	public void install(DataField field) {
		items = (KNumberedSubDataSet) field.getContent();
		items.addListener(refresh);
		// Fills the rows right away, so the table has content before the list first changes.
		refresh();
	}

	public void uninstallListeners() {
		if (items != null) {
			items.removeListener(refresh);
		}
	}

	/** The attached document shown on the row, or null. */
	public DataSet getAttDoc(int row) {
		// Returns null for -1, which Swing reports when no row is selected, and for any row past
		// the end.
		return row >= 0 && row < rows.size() ? rows.get(row)[1] : null;
	}

	private void refresh() {
		rows.clear();
		for (DataSet item : Collections.list(items.getAllElements())) {
			for (DataSet doc : Collections.list(((KNumberedSubDataSet) item.ds("ATD").ds("DOC")).getAllElements())) {
				rows.add(new DataSet[] { item.ds("keys"), doc });
			}
		}
		parent.fireTableDataChanged();
	}
}

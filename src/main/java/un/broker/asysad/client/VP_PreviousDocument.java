/*
 * Shows the declaration's PRV entries in a read-only table, one row per entry and one column per
 * path in PATHS. Until initFacets binds the PRV list, the model reports no rows, so no cell is
 * read. Once bound, every change to the list repaints the whole table. Cells are read from the
 * list on each call, so the table keeps no copy of the data.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;

/**
 * The previous documents of the declaration (PRV), one row each, with the item they are linked to.
 */
public class VP_PreviousDocument extends AWVisualTemplate {

	private static final long serialVersionUID = 1L;

	/**
	 * PATHS and columnNames are matched by index: column i shows PATHS[i] under columnNames[i], so
	 * both arrays must keep the same length and order.
	 */
	private static final String[] PATHS = { "ARC", "IDE/CUO/COD", "IDE/REG/SER", "IDE/REG/NBR", "IDE/REG/DAT", "TAR/HSC/ART",
			"TAR/HSC/NB1", "TAR/HSC/NB2", "TAR/HSC/NB5", "VIT/WGT/NET", "SUP/QTY", "GDS/ORG/CTY" };

	private transient String[] columnNames = { lng("Item"), lng("Office"), lng("Serial"), lng("Number"), lng("Year"),
			lng("Item of previous document"), lng("Tariff"), lng("Precision 1"), lng("Precision 2"), lng("Net mass"),
			lng("Supplementary units"), lng("Origin") };

	private transient KTable prvTable = new KTable(getDefaultJLabelFont(), 20, true, new Color(237, 243, 254),
			new Color(204, 200, 250), getDefaultJLabelBackground(), getDefaultJLabelForeground());
	private transient JScrollPane spPrv = new JScrollPane();
	private transient KNumberedSubDataSet prv;

	private transient AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return prv == null ? 0 : prv.countDocuments();
		}

		public int getColumnCount() {
			return PATHS.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		// Lists every entry again on each cell call, then walks the path's segments through nested
		// data sets. For example, "IDE/REG/NBR" reads ds("IDE"), then ds("REG"), then de("NBR").
		// An empty field shows as an empty string.
		public Object getValueAt(int row, int column) {
			List<DataSet> documents = Collections.list(prv.getAllElements());
			DataSet set = documents.get(row);
			String[] names = PATHS[column].split("/");
			for (int i = 0; i < names.length - 1; i++) {
				set = set.ds(names[i]);
			}
			return set.de(names[names.length - 1]).getString("");
		}
	};

	public VP_PreviousDocument() {
		super("asybrk.SAD", 925, 480);
		initVisualControlsI18n();
	}

	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Previous Documents Page"));
		spPrv.setBounds(10, 40, 905, 420);
		add(spPrv);
	}

	public void initFacets() {
		prv = (KNumberedSubDataSet) getDocument().ds("PRV");
		// Any change to the PRV list fires a full table refresh rather than per-row updates.
		prv.addListener(model::fireTableDataChanged);
		prvTable.setModel(model);
		spPrv.setViewportView(prvTable);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}

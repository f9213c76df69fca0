/* Stand-in for the host framework's table facet: hands the table's field to its controller. */
package so.kernel.core.client.facets;

import javax.swing.JTable;

import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class VisualFacetJTable implements VisualFacet {

	private final DataField field;
	private final TableFacetController controller;

	public VisualFacetJTable(DataField field, JTable table, TableFacetController controller, boolean editable) {
		this.field = field;
		this.controller = controller;
		table.setModel(controller.getParent());
	}

	public void install() {
		controller.install(field);
	}

	public void uninstall() {
		controller.uninstallListeners();
	}
}

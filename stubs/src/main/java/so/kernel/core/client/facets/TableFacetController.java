/* Stand-in for the host framework's table controller: the model of a table facet over one field. */
package so.kernel.core.client.facets;

import javax.swing.table.TableModel;

import so.kernel.core.DataField;

public interface TableFacetController {

	TableModel getParent();

	void install(DataField field);

	void uninstallListeners();
}

/*
 * Opens the print manager window with a single form, created with the window and exposed through
 * its getter so callers reach that same form.
 */
package un.broker.printmanager.client;

import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.Document;

/**
 * The print manager's window, with its one form.
 */
public class VD_PrinterManager extends KVisualDocument {

	private static final long serialVersionUID = 1L;
	private VisualForm vf_PrinterManager = new VisualForm("Print manager");

	public VD_PrinterManager(Document doc) {
		super(doc);
		addForm(vf_PrinterManager);
	}

	public VisualForm getVf_PrinterManager() {
		return vf_PrinterManager;
	}
}

package un.broker.printmanager.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

/**
 * A print request handed to an open print manager: its event id and the data to print.
 */
public class R_PrinterManagerEvent extends KernelEvent {

	private DataSet data;

	public R_PrinterManagerEvent(Document doc, int id, DataSet data) {
		super(doc, id);
		this.data = data;
	}
}

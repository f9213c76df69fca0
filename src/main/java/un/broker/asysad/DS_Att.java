package un.broker.asysad;

import so.kernel.core.SubDocument;

/**
 * An attached document of an item: ATD/DOC.
 */
public class DS_Att extends SubDocument {

	public DS_Att() {
		super("DOC", "COD", "NAM", "AUT", "REF", "DAT:Date", "IMG", "SCAN_EDOC:Integer");
	}
}

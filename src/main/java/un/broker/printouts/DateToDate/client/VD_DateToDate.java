package un.broker.printouts.DateToDate.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.printouts.DateToDate.C_DateToDate;
import un.broker.printouts.DateToDate.D_DateToDate;
import un.broker.printouts.DateToDate.client.rules.R_DateToDate;

/**
 * The date-to-date report's window; the report is asked for when its operation is sent.
 */
public class VD_DateToDate extends KVisualDocument implements C_DateToDate {

	private static final long serialVersionUID = 1L;

	public VD_DateToDate(D_DateToDate doc) {
		super(doc);
		doc.addRule(KernelEventConstants.DOCUMENT_VERIFY, new R_DateToDate(REPORT, doc));
	}
}

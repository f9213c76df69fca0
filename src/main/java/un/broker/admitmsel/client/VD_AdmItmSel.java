package un.broker.admitmsel.client;

import so.kernel.client.KVisualDocument;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.admitmsel.client.rules.R_P_ExaminerAdmDetails;

/**
 * The item selection's window and the rules of its events.
 */
public class VD_AdmItmSel extends KVisualDocument implements C_AdmItmSel {

	private static final long serialVersionUID = 1L;

	public VD_AdmItmSel(D_AdmItmSel doc) {
		super(doc);
		doc.addRule(EXAMINER_DETAILS, new R_P_ExaminerAdmDetails(this, doc));
	}
}

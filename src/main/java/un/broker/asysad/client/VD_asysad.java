package un.broker.asysad.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_AttachedDocument;
import un.broker.asysad.client.rules.R_P_ExaminerSadDetails;
import un.broker.asysad.client.rules.R_Print;
import un.broker.asysad.client.rules.R_VerifyPreviousDocument;

/**
 * The declaration's window: the attached documents and previous document forms, and the rules of
 * the declaration's events.
 */
public class VD_asysad extends KVisualDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	/** The language chosen on the pages; null until one is chosen. */
	public String locale;

	public VD_asysad(D_asysad doc) {
		super(doc);
		VF_AttDoc attDoc = new VF_AttDoc();
		addForm(attDoc);
		addForm(new VF_Int());

		doc.addRule(PRINT, new R_Print(this, doc));
		doc.addRule(PRINT_FIRST_PAGE, new R_Print(true, this, doc));
		doc.addRule(ASSESSMENT_NOTICE, new P_AssessmentNotice(doc));
		doc.addRule(RELEASE_ORDER, new PR_ReleaseOrder(doc));
		doc.addRule(EXAMINER_DETAILS, new R_P_ExaminerSadDetails(this, doc));
		doc.addRule(KernelEventConstants.DOCUMENT_VERIFY, new R_VerifyPreviousDocument(doc));
		R_AttachedDocument attachedDocument = new R_AttachedDocument(doc, attDoc);
		for (int event : new int[] { ATT_DOC_NEW, ATT_DOC_DELETE, ATT_DOC_MODIFY, ATT_DOC_REFRESH }) {
			doc.addRule(event, attachedDocument);
		}
	}
}

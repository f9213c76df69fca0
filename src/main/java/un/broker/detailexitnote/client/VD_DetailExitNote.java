/*
 * Opens the detail exit note's window and binds two rules to its document: one that prints on
 * PRINT_EXIT_NOTE and one that runs when an operation completes.
 */
package un.broker.detailexitnote.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.rule.PR_DetailExitNote;
import un.broker.detailexitnote.client.rule.R_EndOfTransaction;

/**
 * The detail exit note's window and the rules of its events.
 */
public class VD_DetailExitNote extends KVisualDocument implements C_DetailExitNote {

	private static final long serialVersionUID = 1L;

	public VD_DetailExitNote(D_DetailExitNote doc) {
		super(doc);
		doc.addRule(PRINT_EXIT_NOTE, new PR_DetailExitNote(doc));
		// The end-of-transaction rule is given the window rather than the document.
		doc.addRule(KernelEventConstants.OPERATION_DONE, new R_EndOfTransaction(this));
	}
}

/*
 * Opens the item exit note's window with one rule, run when an operation completes. Unlike the
 * detail exit note, it binds no print event.
 */
package un.broker.itemexitnote.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;
import un.broker.itemexitnote.client.rules.R_EndOfTransaction;

/**
 * The item exit note's window and the rules of its events.
 */
public class VD_ItemExitNote extends KVisualDocument implements C_ItemExitNote {

	private static final long serialVersionUID = 1L;

	public VD_ItemExitNote(D_ItemExitNote doc) {
		super(doc);
		doc.addRule(KernelEventConstants.OPERATION_DONE, new R_EndOfTransaction(this));
	}
}

/*
 * Opens the selectivity lists window with one form holding one empty page. It binds a rule to
 * operation completion, and that rule receives the window rather than the document.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEventConstants;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.rules.R_EndOfTransaction;

/**
 * The selectivitylists window, one form of one page, and the rule of the end of its transactions.
 */
public class VD_selectivitylists extends KVisualDocument implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	public VD_selectivitylists(D_selectivitylists doc) {
		super(doc);
		// The form's title is looked up under un.asybrk with the key selectivitylists;
		// initializePages adds its only page.
		addForm(new VisualForm(IntlObj.createMessage("un.asybrk", "selectivitylists")) {
			private static final long serialVersionUID = 1L;

			public void initializePages() {
				addPage(new KVisualPage());
			}
		});
		doc.addRule(KernelEventConstants.OPERATION_DONE, new R_EndOfTransaction(this));
	}
}

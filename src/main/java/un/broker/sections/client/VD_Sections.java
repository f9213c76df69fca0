package un.broker.sections.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEventConstants;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.rules.R_EndOfTransaction;

/**
 * The Sections window, one form of one page, and the rule of the end of its transactions.
 */
public class VD_Sections extends KVisualDocument implements C_Sections {

	private static final long serialVersionUID = 1L;

	public VD_Sections(D_Sections doc) {
		super(doc);
		addForm(new VisualForm(IntlObj.createMessage("un.asybrk", "Sections")) {
			private static final long serialVersionUID = 1L;

			public void initializePages() {
				addPage(new KVisualPage());
			}
		});
		doc.addRule(KernelEventConstants.OPERATION_DONE, new R_EndOfTransaction(this));
	}
}

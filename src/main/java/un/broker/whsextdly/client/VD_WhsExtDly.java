package un.broker.whsextdly.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;
import un.broker.whsextdly.client.rules.R_OperationDone;

/**
 * The WhsExtDly window and the rule of the end of its operations.
 */
public class VD_WhsExtDly extends KVisualDocument implements C_WhsExtDly {

	private static final long serialVersionUID = 1L;

	public VD_WhsExtDly(D_WhsExtDly doc) {
		super(doc);
		doc.addRule(KernelEventConstants.OPERATION_DONE, new R_OperationDone(doc));
	}
}

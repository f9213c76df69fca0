package un.broker.whschgowner.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.whschgowner.C_WhsChgOwner;
import un.broker.whschgowner.D_WhsChgOwner;
import un.broker.whschgowner.client.rules.R_OperationDone;

/**
 * The WhsChgOwner window and the rule of the end of its operations.
 */
public class VD_WhsChgOwner extends KVisualDocument implements C_WhsChgOwner {

	private static final long serialVersionUID = 1L;

	public VD_WhsChgOwner(D_WhsChgOwner doc) {
		super(doc);
		doc.addRule(KernelEventConstants.OPERATION_DONE, new R_OperationDone(doc));
	}
}

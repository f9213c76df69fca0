package un.broker.whsextdelay.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;
import un.broker.whsextdelay.client.rules.R_OperationDone;

/**
 * The WhsExtDelay window and the rule of the end of its operations.
 */
public class VD_WhsExtDelay extends KVisualDocument implements C_WhsExtDelay {

	private static final long serialVersionUID = 1L;

	public VD_WhsExtDelay(D_WhsExtDelay doc) {
		super(doc);
		doc.addRule(KernelEventConstants.OPERATION_DONE, new R_OperationDone(doc));
	}
}

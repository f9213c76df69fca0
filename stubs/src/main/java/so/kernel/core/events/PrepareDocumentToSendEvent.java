/* Stand-in for the host framework's event fired before an operation is sent; consuming it stops the send. */
package so.kernel.core.events;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;

public class PrepareDocumentToSendEvent extends KernelEvent {

	private final Operation operation;

	public PrepareDocumentToSendEvent(Document document, Operation operation) {
		super(document, KernelEventConstants.DOCUMENT_VERIFY);
		this.operation = operation;
	}

	public Operation getOperation() {
		return operation;
	}
}

/* Stand-in for the host framework's request to open a document class under an operation. */
package so.kernel.core.events;

import so.kernel.core.BinderShortcut;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;
import so.kernel.core.Operations;

public class StartOperationEvent extends KernelEvent {

	private final String className;
	private final Operation operation;
	private final DataSet keys;

	public StartOperationEvent(Document document, String className, int operationId, DataSet keys) {
		this(document, className, new Operations().getOperation(operationId), keys);
	}

	public StartOperationEvent(Document document, String className, String operationName) {
		this(document, className, Operation.named(operationName), null);
	}

	public StartOperationEvent(Document document, String operationName, BinderShortcut shortcut) {
		this(document, shortcut.getBinderName(), Operation.named(operationName), null);
	}

	private StartOperationEvent(Document document, String className, Operation operation, DataSet keys) {
		super(document, KernelEventConstants.START_OPERATION);
		this.className = className;
		this.operation = operation;
		this.keys = keys;
	}

	public String getClassName() {
		return className;
	}

	public Operation getOperation() {
		return operation;
	}

	public DataSet getKeys() {
		return keys;
	}
}

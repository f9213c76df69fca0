/*
 * Stand-in for the host framework's document: a sub-document with its rules by event id, the
 * operation it was opened under, and its way to the server.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.kernel.client.DesktopMain;
import so.kernel.server.StandInServer;

public class Document extends SubDocument {

	private final Map<Integer, List<Rule>> rules = new HashMap<>();
	private final BinderShortcut shortcut = new BinderShortcut("un.asybrk", 1);
	private Operation startedOperation;
	private boolean commited;

	public Document() {
		super("document");
		name = getClass().getSimpleName();
	}

	public DataSet getKeys() {
		return ds("keys");
	}

	public BinderShortcut getParentShortcut() {
		return shortcut;
	}

	public void addRule(int eventId, Rule rule) {
		rules.computeIfAbsent(eventId, id -> new ArrayList<>()).add(rule);
	}

	/** Runs the rules of the event's id in order until one consumes it; the host takes what no rule takes. */
	public void fire(KernelEvent event) {
		if (!rules.containsKey(event.getID())) {
			DesktopMain.handle(event);
		}
		for (Rule rule : rules.getOrDefault(event.getID(), List.of())) {
			rule.apply(event);
			if (event.isConsumed()) {
				return;
			}
		}
	}

	public TransactionEvent applyMiddleEvent(int eventId, DataSet data) {
		return StandInServer.middleEvent(this, eventId, data);
	}

	public Operation getStartedOperation() {
		return startedOperation;
	}

	public void setStartedOperation(Operation operation) {
		startedOperation = operation;
	}

	public String getOperationClassName() {
		return startedOperation == null ? "" : startedOperation.getName();
	}

	/** The open transaction: the started operation, unless the document is only viewed. */
	public Object getTransaction() {
		return startedOperation == null || startedOperation.getName().equals("View") ? null : startedOperation;
	}

	public boolean isDocumentCommited() {
		return commited;
	}

	public void setDocumentCommited(boolean commited) {
		this.commited = commited;
	}
}

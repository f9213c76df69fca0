/*
 * Stand-in for the host framework's asynchronous rule. The host's worker threads and waiting
 * events are not rebuilt: perform runs when the rule is applied.
 */
package so.kernel.core;

public abstract class AsynchronousRule extends Rule {

	protected abstract void perform(KernelEvent event);

	@Override
	protected void apply(KernelEvent event) {
		perform(event);
	}

	public void supportMultiThread(boolean multiThread) {
	}

	public void addWaitEvent(Document document, int eventId) {
	}
}

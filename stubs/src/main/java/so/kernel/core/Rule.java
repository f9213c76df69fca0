/* Stand-in for the host framework's rule: applied by the document to the events it is registered for. */
package so.kernel.core;

public abstract class Rule {
	protected abstract void apply(KernelEvent event);
}

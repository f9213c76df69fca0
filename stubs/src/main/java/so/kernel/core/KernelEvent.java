/* Stand-in for the host framework's event: a source, an id, and whether a rule consumed it. */
package so.kernel.core;

public class KernelEvent {

	private final Object source;
	private final int id;
	private boolean consumed;

	public KernelEvent(Object source, int id) {
		this.source = source;
		this.id = id;
	}

	public Object getSource() {
		return source;
	}

	public int getID() {
		return id;
	}

	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}

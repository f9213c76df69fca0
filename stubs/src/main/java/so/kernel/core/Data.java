/*
 * Stand-in for the host framework's data node (the host is not to be had): a named node that
 * holds a value, knows its parent and tells its listeners, and those of its parents, of a change.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

public abstract class Data implements Cloneable {

	protected String name;
	protected Object content;
	protected Data parent;
	protected boolean enabled = true;
	private List<Runnable> listeners = new ArrayList<>();

	protected Data(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getContent() {
		return content;
	}

	public Data getParent() {
		return parent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		changed();
	}

	public abstract boolean isEmpty();

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	protected void changed() {
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
		if (parent != null) {
			parent.changed();
		}
	}

	@Override
	public Object clone() {
		try {
			Data copy = (Data) super.clone();
			copy.parent = null;
			copy.listeners = new ArrayList<>();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

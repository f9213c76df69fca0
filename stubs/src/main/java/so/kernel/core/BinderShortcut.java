/* Stand-in for the host framework's binder shortcut: a binder name, an id and temporary values. */
package so.kernel.core;

import java.util.HashMap;
import java.util.Map;

public class BinderShortcut {

	private final String binderName;
	private final int shortcutId;
	private final Map<String, Object> tmp = new HashMap<>();

	public BinderShortcut(String binderName, int shortcutId) {
		this.binderName = binderName;
		this.shortcutId = shortcutId;
	}

	public String getBinderName() {
		return binderName;
	}

	public int getShortcutId() {
		return shortcutId;
	}

	public void tmp(String name, Object value) {
		tmp.put(name, value);
	}
}

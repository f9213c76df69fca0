/*
 * Stand-in for the host framework's binder registry. The host's binders and access rights are not
 * rebuilt: no shortcut is registered and no right is granted.
 */
package so.kernel.core;

import java.util.Collections;
import java.util.Enumeration;

public class ClientBinderInfo {

	public static Enumeration<Integer> getAllShortcutIdsForClass(String className) {
		return Collections.emptyEnumeration();
	}

	public static boolean checkAccessRight(int shortcutId, int operationId) {
		return false;
	}

	public static BinderShortcut createBinderShortcut(int shortcutId, DataSet keys) {
		return new BinderShortcut("un.asybrk", shortcutId);
	}

	public static Operations getValidOperations(int shortcutId) {
		return new Operations();
	}
}

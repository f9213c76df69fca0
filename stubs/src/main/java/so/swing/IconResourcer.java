/* Stand-in for the host framework's icon store: the host's images are not to be had, so there is no icon. */
package so.swing;

import javax.swing.Icon;

public class IconResourcer {

	public static Icon getIcon(String path) {
		return null;
	}
}

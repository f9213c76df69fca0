/* Stand-in for the host framework's message box: a modal message, also reported as a line. */
package so.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

import so.kernel.client.DesktopMain;

public class KOptionPane {

	public static void showMessageDialog(Component parent, Object message) {
		showMessageDialog(parent, message, "", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessageDialog(Component parent, Object message, String title, int type) {
		DesktopMain.report("message: " + (title.isEmpty() ? "" : title + ": ") + message);
		JOptionPane.showMessageDialog(parent, message, title, type);
	}
}

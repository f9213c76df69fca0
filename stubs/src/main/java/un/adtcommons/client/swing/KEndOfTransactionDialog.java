/*
 * Stand-in for the shared library's end-of-transaction dialog: a message, the choices added to it
 * and buttons picked by the type: 9 OK (1) and Cancel (8); 39 Close (1) and Keep open (2); 0 none;
 * otherwise Close (1), Keep open (2) and Close and new (4). getOption() is the button clicked, 0
 * for none.
 */
package un.adtcommons.client.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KEndOfTransactionDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final Box selections = new Box(BoxLayout.Y_AXIS);
	private int option;

	public KEndOfTransactionDialog(Frame owner, String message) {
		this(owner, message, 7, null);
	}

	public KEndOfTransactionDialog(Frame owner, String message, JLabel info) {
		this(owner, message, 7, info);
	}

	public KEndOfTransactionDialog(Frame owner, String message, int type) {
		this(owner, message, type, null);
	}

	public KEndOfTransactionDialog(Frame owner, String message, int type, JLabel info) {
		super(owner, "End of transaction", true);
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel("<html>" + message.replace("\n", "<br>") + "</html>"), BorderLayout.NORTH);
		if (info != null) {
			top.add(info, BorderLayout.SOUTH);
		}
		add(top, BorderLayout.NORTH);
		add(selections, BorderLayout.CENTER);
		Map<String, Integer> buttons = new LinkedHashMap<>();
		if (type == 9) {
			buttons.put("OK", 1);
			buttons.put("Cancel", 8);
		} else if (type != 0) {
			buttons.put("Close", 1);
			buttons.put("Keep open", 2);
			if (type != 39) {
				buttons.put("Close and new", 4);
			}
		}
		JPanel buttonPanel = new JPanel();
		buttons.forEach((text, value) -> {
			JButton button = new JButton(text);
			button.addActionListener(e -> {
				option = value;
				dispose();
			});
			buttonPanel.add(button);
		});
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public void addSelectionComponent(Component component) {
		((JComponent) component).setAlignmentX(LEFT_ALIGNMENT);
		selections.add(component);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void show() {
		pack();
		setLocationRelativeTo(getOwner());
		super.show();
	}

	public int getOption() {
		return option;
	}
}

/*
 * Stand-in for the host framework's button: its own actionPerformed runs when it is clicked. The
 * host's icons are not to be had, so the icon name is its text.
 */
package so.swing;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class KButton extends JButton implements ActionListener {

	private static final long serialVersionUID = 1L;

	public KButton(String icon) {
		super(icon);
		setMargin(new Insets(0, 0, 0, 0));
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
	}
}

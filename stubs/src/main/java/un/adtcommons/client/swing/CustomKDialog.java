/*
 * Stand-in for the shared library's print dialog: hard copy and/or e-mail to an address, OK and
 * Cancel. It is modal and closes only by its buttons' listener.
 */
package un.adtcommons.client.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import so.kernel.client.DesktopMain;
import so.swing.KButton;

public class CustomKDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JCheckBox hardCopy = new JCheckBox("Hard copy");
	private final JCheckBox email = new JCheckBox("E-mail to:");
	private final JTextField emailAddress = new JTextField(30);
	private final KButton ok = new KButton("OK");
	private final KButton cancel = new KButton("Cancel");
	private final ItemListener emailListener = e -> emailAddress.setEnabled(email.isSelected());

	public CustomKDialog(String title) {
		super(DesktopMain.sharedInstance(), title, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/** Lays the dialog out; the listener gets both buttons' clicks. */
	public void initKDialog(ActionListener buttons) {
		emailAddress.setEnabled(false);
		email.addItemListener(emailListener);
		ok.addActionListener(buttons);
		cancel.addActionListener(buttons);
		JPanel choices = new JPanel(new GridLayout(0, 1));
		choices.add(hardCopy);
		choices.add(email);
		choices.add(emailAddress);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		add(choices, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public JTextField getEmailAddressField() {
		return emailAddress;
	}

	public JCheckBox getEmailCheckBox() {
		return email;
	}

	public ItemListener getEmailCheckBoxListener() {
		return emailListener;
	}

	public KButton getOkButton() {
		return ok;
	}

	public KButton getCancelButton() {
		return cancel;
	}

	public boolean isHardCopyOption() {
		return hardCopy.isSelected();
	}

	public boolean isEmailOption() {
		return email.isSelected();
	}

	public String getEmailAddress() {
		return emailAddress.getText().trim();
	}
}

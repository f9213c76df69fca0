/* Stand-in for the shared library's helper that makes and shows the end-of-transaction dialog. */
package un.kernel.client;

import java.awt.Frame;

import javax.swing.JLabel;

import un.adtcommons.client.swing.KEndOfTransactionDialog;

public class KEndOfTransactionDialogDisplayer {

	public static KEndOfTransactionDialog createKEndOfTransactionDialog(Frame owner, String message, JLabel info) {
		return new KEndOfTransactionDialog(owner, message, info);
	}

	@SuppressWarnings("deprecation")
	public static void showKEndOfTransaction(KEndOfTransactionDialog dialog) {
		dialog.show();
	}
}

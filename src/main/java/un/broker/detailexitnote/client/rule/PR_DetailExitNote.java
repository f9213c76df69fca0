/*
 * Lets the user print an exit note or email it from a dialog shown by apply. apply asks the server
 * (event 2040) for company and declarant addresses, and when a company address exists it prefills
 * and locks the dialog's address field. It then reshows the dialog until the shared button
 * listener records a choice in option. OK with the hard-copy option builds the PDF on the server
 * in a SwingWorker; OK with the email option and a non-empty address sends the note through server
 * event 2039. The dialog, buttons, choice and address lists are static, so every instance of this
 * rule shares them.
 */
package un.broker.detailexitnote.client.rule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.CustomKDialog;
import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.kernel.util.JasperPrintingToolClient;

public class PR_DetailExitNote extends Rule implements C_DetailExitNote {

	private D_DetailExitNote doc;
	private static transient CustomKDialog dlg2 = null;
	private static transient KButton ok, cancel;
	private static transient String emailAddress;
	/**
	 * Null means no choice has been made yet, and apply keeps reshowing the dialog while it stays
	 * null; the listener sets it to CANCEL, HARDCOPY or EMAIL.
	 */
	private static transient String option = null;
	/**
	 * Declarant addresses left after the company addresses are removed; apply fills this set and
	 * sendEmail reads it as the CC list.
	 */
	private static transient Set<String> cc = null;

	public PR_DetailExitNote(D_DetailExitNote doc) {
		super();
		this.doc = doc;
	}

	/**
	 * Each branch that records a choice disposes the dialog so the loop in apply can end. OK with
	 * neither option chosen, or email with an empty address, leaves option null, so the dialog is
	 * shown again.
	 */
	private ActionListener buttonAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source.equals(cancel)) {
				option = "CANCEL";
				dlg2.dispose();
			} else if (source.equals(ok)) {
				if (dlg2.isHardCopyOption()) {
					option = "HARDCOPY";
					dlg2.dispose();
					printHardCopy();

				} else if (dlg2.isEmailOption() && !dlg2.getEmailAddress().equals("")) {
					option = "EMAIL";
					dlg2.dispose();
					emailAddress = dlg2.getEmailAddress();
					sendEmail();
				} else {
					option = null;
				}

			}
		}
	};

	private boolean isBlank(String value) {
		return value == null || value.trim().equals("");
	}

	private void sendEmail() {

		// The request is a flat DataSet of named fields (recipients, company code, document
		// reference, date, subject, body, attachment name) that server event 2039 handles.
		DataSet emailDoc = new DataSet();
		emailDoc.add("TO").tryToSetContent(emailAddress);
		if (cc != null && !cc.isEmpty() && cc.size() >= 1) {
			emailDoc.add("CC").tryToSetContent(String.join(",", cc));
		}
		emailDoc.add("CMP_COD").tryToSetContent(doc.ds("CMP").de("COD").getString(""));
		String docRef = doc.ds("IDE").ds("CUO").de("COD").getString("") + " " + doc.ds("IDE").de("YEA").getString("") + " "
				+ doc.ds("IDE").de("SER").getString("") + " " + doc.ds("IDE").de("NBR").getString("");
		emailDoc.add("DOC_REF").tryToSetContent(docRef);
		emailDoc.add("WDE").tryToSetContent(doc.ds("VAL").de("DAT").getContent());
		emailDoc.add("SUBJECT").tryToSetContent("Exit Of Goods");
		emailDoc.add("MESSAGE")
				.tryToSetContent("Dear Client,\n" + "The declaration with reference, " + docRef + ", has been fully processed. "
						+ "Please find a copy of the Exit Note attached");
		emailDoc.add("ATTACHMENT").tryToSetContent("Item Exit Note");

		ServerEvent se = null;
		try {
			// A remote or temporary-outage failure is only printed and leaves se null, which the
			// check below reports the same way as a server error.
			se = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(),
					doc.getParentShortcut().getShortcutId(), new ServerEvent(emailDoc, 2039));
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (ServerTemporaryOutException e1) {
			e1.printStackTrace();
		}
		if (se == null || se.hasErrors()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "There was an error during the sending of the external email.",
					"Exit of Goods", JOptionPane.INFORMATION_MESSAGE);
			dlg2.dispose();
		} else {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Exit Note , \"" + docRef + "\" has be sent to \"" + emailAddress + "\"",
					"Exit of Goods", JOptionPane.INFORMATION_MESSAGE);
			dlg2.dispose();
		}
	}

	private void printHardCopy() {
		// The print dialog opened here is closed in done(), whether or not the PDF was produced.
		final int dlgID = JasperPrintingToolClient.startPrintDialog();
		SwingWorker<String, Object> swingWorker = new SwingWorker<String, Object>() {
			private byte[] zippedPDF;
			private boolean success = true;

			// Runs off the EDT. A thrown exception, a missing result or an empty PDF field each
			// set success to false, and done() shows the same error message for all of them.
			protected String doInBackground() throws Exception {
				DataSet source = new DataSet();
				TransactionEvent te = doc.applyMiddleEvent(PRINT_EXIT_NOTE, source);

				if (te.getException() != null) {
					success = false;
				}
				// preleva dal result il PDF
				else if (te.getResult() == null || te.getResult().de("PDF") == null || te.getResult().de("PDF").getContent() == null) {
					success = false;
				} else {
					zippedPDF = (byte[]) te.getResult().de("PDF").getContent();
				}

				return null;
			}

			// questo metodo esegue sull'EDT ed e' bloccante per tutti gli altri eventi dell'EDT
			public void done() {
				JasperPrintingToolClient.endPrintDialog(dlgID);
				if (!success) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
							PR_DetailExitNote
									.lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
							"ERROR on creating the report", JOptionPane.ERROR_MESSAGE);
				} else {

					if (zippedPDF != null) {
						JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
					}

				}
			}
		};
		swingWorker.execute();

	}

	@Override
	protected void apply(KernelEvent kernelevent) {
		// Clears any choice left by an earlier run, because option is static and a leftover value
		// would keep the loop below from showing the dialog.
		option = null;
		try {
			DataSet criteria = new DataSet();
			// The lookup criteria carry only the company and declarant codes.
			criteria.seg("CMP").add("COD").copyFrom(doc.ds("CMP").de("COD"));
			criteria.seg("DEC").add("COD").copyFrom(doc.ds("DEC").de("COD"));
			ServerEvent getEmailEvent = null;

			try {
				getEmailEvent = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(),
						doc.getParentShortcut().getShortcutId(), new ServerEvent(criteria, 2040));
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (ServerTemporaryOutException e) {
				e.printStackTrace();
			}

			String companyEmail = "";
			String declarantEmail = "";

			if (getEmailEvent != null && !getEmailEvent.hasErrors() && getEmailEvent.getSource() != null) {
				DataSet result = (DataSet) getEmailEvent.getSource();
				// Each address is read from the top level of the result, or else from its EVT
				// subset; a missing field leaves the address empty.
				if (result.de("CMP_EML") != null)
					companyEmail = result.de("CMP_EML").getString("");
				else if (result.ds("EVT") != null && result.ds("EVT").de("CMP_EML") != null)
					companyEmail = result.ds("EVT").de("CMP_EML").getString("");

				if (result.de("DEC_EML") != null)
					declarantEmail = result.de("DEC_EML").getString("");
				else if (result.ds("EVT") != null && result.ds("EVT").de("DEC_EML") != null)
					declarantEmail = result.ds("EVT").de("DEC_EML").getString("");
			}

			// Comma-separated lists become sets, and company addresses are removed from the
			// declarant ones. For example, company "a,b" and declarant "b,c" give To {a, b} and CC
			// {c}.
			Set<String> to = isBlank(companyEmail) ? null : new HashSet<>(Arrays.asList(companyEmail.split(",")));
			cc = isBlank(declarantEmail) ? null : new HashSet<>(Arrays.asList(declarantEmail.split(",")));
			// toglie da cc tutte le company duplicate già in to
			if (cc != null && to != null)
				cc.removeAll(to);
			dlg2 = new CustomKDialog("Print Declaration");
			dlg2.initKDialog(buttonAction);
			// With a company address present, the field is filled and made read-only and the
			// checkbox listener is removed; otherwise the user types the address.
			if (to != null && !to.isEmpty() && to.size() >= 1) {
				dlg2.getEmailAddressField().setText(String.join(",", to));
				dlg2.getEmailAddressField().setEditable(false);
				dlg2.getEmailCheckBox().removeItemListener(dlg2.getEmailCheckBoxListener());

			}
			ok = dlg2.getOkButton();
			cancel = dlg2.getCancelButton();
			// show is called again after each return until a button sets option.
			while (option == null) {
				dlg2.show();
			}

		} finally {
			// Always resets the choice and disposes the dialog, ignoring any exception thrown by
			// dispose.
			option = null;
			try {
				dlg2.dispose();

			} catch (Exception e) {
			}
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}

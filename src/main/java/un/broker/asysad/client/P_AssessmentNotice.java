/*
 * Prints or emails the assessment notice of a D_asysad declaration. apply checks that the
 * assessment fields are set, asks the server for the company and declarant addresses, then shows a
 * CustomKDialog in a loop until the button listener sets option. The listener then calls
 * printHardCopy or sendEmail. The dialog, buttons, chosen address, cc set, event and option are
 * static, so every instance shares them and each run overwrites them; sendEmail relies on
 * emailAddress and cc having been set earlier in the same run.
 */
package un.broker.asysad.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.BinderShortcut;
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
import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.kernel.util.JasperPrintingToolClient;

public class P_AssessmentNotice extends Rule {

	private D_asysad doc;

	private static transient CustomKDialog dlg = null;

	private static transient KButton ok;

	private static transient KButton cancel;

	private static transient String emailAddress;

	/**
	 * Null means no choice yet; apply keeps reshowing the dialog while it stays null, and the
	 * listener sets it to CANCEL, HARDCOPY or EMAIL.
	 */
	private static transient String option = null;

	/**
	 * Kept so that printHardCopy, called from the listener, can read the source of the event apply
	 * received.
	 */
	private static transient KernelEvent kernelEvent;

	/**
	 * Declarant addresses not already in the company list, or null when none were found; set in
	 * apply and read by sendEmail.
	 */
	private static transient Set<String> cc = null;

	public P_AssessmentNotice(D_asysad doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent event) {

		// Reset so that a choice left over from an earlier run cannot end the dialog loop at once.
		option = null;

		kernelEvent = event;

		try {

			// AST NBR, SER and DAT must all be set; otherwise a warning is shown and the method
			// returns, with the finally block still running.
			if (doc.ds("IDE").ds("AST").de("NBR").getContent() == null || doc.ds("IDE").ds("AST").de("SER").getContent() == null
			        || doc.ds("IDE").ds("AST").de("DAT").getContent() == null) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warning: Declaration is not assessed."), "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			DataSet criteria = new DataSet();

			String companyCode = "";

			// A FLW of "I" takes the code from CMP.CON; any other value, including an empty one,
			// takes it from CMP.EXP.
			if (doc.ds("PTY").de("FLW").getString("").equals("I")) {
				companyCode = doc.ds("CMP").ds("CON").de("COD").getString("");
			} else {
				companyCode = doc.ds("CMP").ds("EXP").de("COD").getString("");
			}

			criteria.seg("CMP").add("COD").tryToSetContent(companyCode);

			criteria.seg("DEC").add("COD").copyFrom(doc.ds("DEC").de("COD"));

			ServerEvent getEmailEvent = null;
			try {
				// Server event 10035 carries the company and declaration codes; remote failures
				// are only printed, leaving getEmailEvent null so both addresses stay empty.
				getEmailEvent = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(), doc.getParentShortcut().getShortcutId(), new ServerEvent(criteria, 10035));
			} catch (RemoteException e1) {
				e1.printStackTrace();
			} catch (ServerTemporaryOutException e1) {
				e1.printStackTrace();
			}

			String companyEmail = "";
			String declarantEmail = "";

			if (getEmailEvent != null && !getEmailEvent.hasErrors() && getEmailEvent.getSource() != null) {
				DataSet result = (DataSet) getEmailEvent.getSource();
				// Each address is read from the result's top level first, and from its EVT segment
				// only when it is absent there.
				if (result.de("CMP_EML") != null) {
					companyEmail = result.de("CMP_EML").getString("");
				} else {
					if (result.ds("EVT") != null && result.ds("EVT").de("CMP_EML") != null) {
						companyEmail = result.ds("EVT").de("CMP_EML").getString("");
					}
				}
				if (result.de("DEC_EML") != null) {
					declarantEmail = result.de("DEC_EML").getString("");
				} else {
					if (result.ds("EVT") != null && result.ds("EVT").de("DEC_EML") != null) {
						declarantEmail = result.ds("EVT").de("DEC_EML").getString("");
					}
				}
			}

			// Comma lists become sets, so duplicates collapse, and entries are not trimmed.
			// Example: company "a@x,b@x" and declarant "b@x,c@x" give to {a@x, b@x} and, after
			// removeAll, cc {c@x}.
			Set<String> to = (isBlank(companyEmail)) ? null : new HashSet<String>(Arrays.asList(companyEmail.split(",")));
			cc = (isBlank(declarantEmail)) ? null : new HashSet<String>(Arrays.asList(declarantEmail.split(",")));
			if (cc != null && to != null) {
				cc.removeAll(to);
			}

			dlg = new CustomKDialog("Print Assessment Notice");

			dlg.initKDialog(buttonAction);

			// When company addresses are known, the field is filled and locked and the checkbox
			// listener is removed, so the user cannot replace the address.
			if (to != null && !to.isEmpty() && to.size() >= 1) {
				dlg.getEmailAddressField().setText(String.join(",", to));
				dlg.getEmailAddressField().setEditable(false);
				dlg.getEmailCheckBox().removeItemListener(dlg.getEmailCheckBoxListener());
			}

			ok = dlg.getOkButton();
			cancel = dlg.getCancelButton();

			// show is repeated until the listener sets option, so an OK press without a usable
			// choice reopens the dialog.
			while (option == null)
				dlg.show();

		} finally {
			// Cleanup runs on every exit; a failing dispose is ignored, including on a null dialog
			// when the first run returns early.
			option = null;
			try {
				dlg.dispose();
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	private boolean isBlank(String value) {
		return value == null || value.trim().equals("");
	}

	/**
	 * Gets the zipped PDF either from the open transaction or from the server, and closes the
	 * print progress dialog on both routes before showing the result.
	 */
	private void printHardCopy() {
		dlg.dispose();
		int dlgId = JasperPrintingToolClient.startPrintDialog();

		byte[] zippedPDF = null;

		DataSet source = null;

		// A document with a transaction that is not yet committed asks its own middle event for
		// the PDF; otherwise the request is built from the triggering event's source name and
		// content plus LNG and LCT.
		if (doc.getTransaction() != null && !doc.isDocumentCommited()) {
			TransactionEvent te = doc.applyMiddleEvent(C_asysad.ASSESSMENT_NOTICE, new DataSet());
			if (te.getException() == null && te.getResult() != null && te.getResult().de("PDF") != null)
				zippedPDF = (byte[]) te.getResult().de("PDF").getContent();
		} else if ((source = (DataSet) kernelEvent.getSource()) != null && source.getContent() != null && source.getName() != null) {
			DataSet criteria = new DataSet();
			criteria.add((String) source.getName()).tryToSetContent(source.getContent());
			criteria.add("LNG").copyFrom(doc.de("LNG"));
			criteria.add("LCT").copyFrom(doc.de("LCT"));
			BinderShortcut bs = doc.getParentShortcut();
			ServerEvent se = new ServerEvent(criteria, C_asysad.ASSESSMENT_NOTICE);
			try {
				se = ConnectionToServer.getConnection().applyEvent(bs.getBinderName(), bs.getShortcutId(), se);
				if ((source = (DataSet) se.getSource()) != null && source.de("PDF") != null)
					zippedPDF = (byte[]) source.de("PDF").getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		JasperPrintingToolClient.endPrintDialog(dlgId);

		// A null zippedPDF covers both a server exception and a result without PDF, and both end
		// in the same error message.
		if (zippedPDF != null) {
			JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
		} else {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."), lng("ERROR on creating the report"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sends the request as server event 10033; emailAddress must already have been set by the
	 * listener, and cc from apply is added only when it is non-empty.
	 */
	private void sendEmail() {
		DataSet emailDoc = new DataSet();
		emailDoc.add("TO").tryToSetContent(P_AssessmentNotice.emailAddress);

		if (cc != null && !cc.isEmpty() && cc.size() >= 1) {
			emailDoc.add("CC").tryToSetContent(String.join(",", cc));
		}

		String companyCode = "";

		if (doc.ds("PTY").de("FLW").getString("").equals("I")) {
			companyCode = doc.ds("CMP").ds("CON").de("COD").getString("");
		} else {
			companyCode = doc.ds("CMP").ds("EXP").de("COD").getString("");
		}

		emailDoc.add("CMP_COD").tryToSetContent(companyCode);

		// The reference joins the CUO code, reference year, registration serial and registration
		// number with single spaces, so values C1, Y, S and 7 give "C1 Y S 7".
		String docRef = doc.ds("IDE").ds("CUO").de("COD").getString("") + " " + doc.ds("DEC").ds("REF").de("YER").getString("") + " " + doc.ds("IDE").ds("REG").de("SER").getString("") + " " + doc.ds("IDE").ds("REG").de("NBR").getString("");

		emailDoc.add("DOC_REF").tryToSetContent(docRef);
		emailDoc.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());
		emailDoc.add("SUBJECT").tryToSetContent("Declaration Assessment");
		emailDoc.add("MESSAGE").tryToSetContent("Dear Client,\n" + "The declaration with reference, " + docRef + ", has been submitted to Customs and Excise Department. Please find the Assessment Notice attached");
		emailDoc.add("ATTACHMENT").tryToSetContent("Assessment Notice");

		ServerEvent se = null;

		try {
			se = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(), doc.getParentShortcut().getShortcutId(), new ServerEvent(emailDoc, 10033));
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (ServerTemporaryOutException e1) {
			e1.printStackTrace();
		}

		// The dialog is disposed whatever the outcome; a failure is reported with an information
		// message, not an error one.
		if (se == null || se.hasErrors()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "There was an error during the sending of the external email.", "Declaration Assessment", JOptionPane.INFORMATION_MESSAGE);
			dlg.dispose();
		} else {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Assessment Notice for document \"" + docRef + "\" has be sent to \"" + emailAddress + "\"", "Declaration Assessment", JOptionPane.INFORMATION_MESSAGE);
			dlg.dispose();
		}
	}

	/**
	 * Cancel ends the loop. OK prefers hard copy over email, and email needs a non-empty address;
	 * otherwise option stays null and the dialog is shown again.
	 */
	private ActionListener buttonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source.equals(cancel)) {
				option = "CANCEL";
				dlg.dispose();
			} else if (source.equals(ok)) {

				if (dlg.isHardCopyOption()) {
					option = "HARDCOPY";
					dlg.dispose();
					printHardCopy();

				} else if (dlg.isEmailOption() && !dlg.getEmailAddress().equals("")) {
					option = "EMAIL";
					dlg.dispose();

					// Stored before sendEmail is called, because sendEmail reads this static field
					// rather than taking a parameter.
					emailAddress = dlg.getEmailAddress();

					sendEmail();
				} else {
					option = null; // keep looping
				}
			}
		}
	};

	/**
	 * Looks up the localized text in the un.asybrk message bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}

/*
 * Lets the user either print a declaration or email it, chosen through a dialog. apply looks up
 * the company and declarant email addresses with server event 10035, fills the dialog and shows it
 * again until the shared button listener sets option; that listener then calls printHardCopy or
 * sendEmail. printHardCopy asks for the paper type, then a SwingWorker requests the PDFs through a
 * middle print event in the background and opens them from temporary files when it completes. The
 * dialog, its buttons, the chosen option, the triggering event and the cc set are static fields,
 * so every instance shares them between apply and the listener.
 */
package un.broker.asysad.client.rules;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.CustomKDialog;
import un.adtcommons.client.swing.KEndOfTransactionDialog;
import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.client.KOuterPage;
import un.kernel.util.JasperPrintingToolClient;

/**
 * This rule allows for the printing of declarations. </br>
 * 
 */
public class R_Print extends Rule {

	private VD_asysad vd;
	private boolean onlyfirstpage = false;
	private D_asysad doc;
	/**
	 * Tells the server whether to render the form background; true unless the user picks
	 * pre-printed paper.
	 */
	boolean backGround = true;
	/**
	 * PDF1 and PDF2 bytes, written by the background worker and read by done on the event thread.
	 */
	byte[] result = null;
	byte[] result2 = null;

	public R_Print(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public R_Print(boolean bPreview, VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
	}

	private static transient CustomKDialog dlg2 = null;
	private static transient KButton ok, cancel;
	private static transient String emailAddress;
	private static transient String option = null;
	private static transient KernelEvent kernelEvent;
	private static transient Set<String> cc = null;

	public void apply(KernelEvent e) {
		// option is cleared first so the loop below waits for a fresh button choice.
		option = null;
		kernelEvent = e;
		try {
			DataSet criteria = new DataSet();

			// Produce the company email
			String companyCode = "";
			// Import declarations (FLW equal to I) use the consignee's company code, and all
			// others use the exporter's.
			if(doc.ds("PTY").de("FLW").getString("").equals("I")){// import flow: consignee
				companyCode = doc.ds("CMP").ds("CON").de("COD").getString("");
			}
			else {// otherwise: exporter
				companyCode = doc.ds("CMP").ds("EXP").de("COD").getString("");
			}
			criteria.seg("CMP").add("COD").tryToSetContent(companyCode);

			// Produce the declarant email
			criteria.seg("DEC").add("COD").copyFrom(doc.ds("DEC").de("COD"));

			ServerEvent getEmailEvent = null;
			// Remote or temporary-outage failures are only printed, leaving getEmailEvent null so
			// that both addresses stay empty.
			try {
				getEmailEvent = ConnectionToServer.getConnection().applyEvent(
						doc.getParentShortcut().getBinderName(),
						doc.getParentShortcut().getShortcutId(),
						new ServerEvent(criteria, 10035));
			} catch (RemoteException e1) {
				e1.printStackTrace();
			} catch (ServerTemporaryOutException e1) {
				e1.printStackTrace();
			}

			String companyEmail = "";
			String declarantEmail = "";
			if (getEmailEvent != null && !getEmailEvent.hasErrors() && getEmailEvent.getSource() != null) {
				DataSet result = (DataSet) getEmailEvent.getSource();
				// Each address is read from the top level first and otherwise from the EVT subset.
				if (result.de("CMP_EML") != null) {
					companyEmail = result.de("CMP_EML").getString("");
				} else if (result.ds("EVT") != null && result.ds("EVT").de("CMP_EML") != null) {
					companyEmail = result.ds("EVT").de("CMP_EML").getString("");
				}

				if (result.de("DEC_EML") != null) {
					declarantEmail = result.de("DEC_EML").getString("");
				} else if (result.ds("EVT") != null && result.ds("EVT").de("DEC_EML") != null) {
					declarantEmail = result.ds("EVT").de("DEC_EML").getString("");
				}

			}

			// Addresses are split on commas into sets, and a blank value gives null; for example,
			// company "a@x,b@x" and declarant "b@x,c@x" leave cc holding only c@x.
			Set<String> to = isBlank(companyEmail)?null:new HashSet<>(Arrays.asList(companyEmail.split(",")));
			cc = isBlank(declarantEmail)?null:new HashSet<>(Arrays.asList(declarantEmail.split(",")));
			if(cc != null && to != null) {
				cc.removeAll(to); // only cc email that are not already in to
			}
			dlg2 = new CustomKDialog("Print Declaration");
			dlg2.initKDialog(buttonAction);
			// With a known company address, the field is filled and locked, and the email
			// checkbox's item listener is detached.
			if(to != null && !to.isEmpty() && to.size() >= 1) {
				dlg2.getEmailAddressField().setText(String.join(",", to));
				dlg2.getEmailAddressField().setEditable(false);
				dlg2.getEmailCheckBox().removeItemListener(dlg2.getEmailCheckBoxListener());
			}
			ok = dlg2.getOkButton();
			cancel = dlg2.getCancelButton();

			// The dialog is shown again until the button listener stores a choice; pressing OK
			// with no usable option leaves option null, so the loop repeats.
			while (option == null) {
				dlg2.show();
			}
		} finally {
			// The finally block resets the shared option and disposes the dialog even if a step
			// above throws.
			option = null;
			try {
				dlg2.dispose();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Shared by both dialog buttons; it tells them apart by comparing the event source with the
	 * static ok and cancel references.
	 */
	private ActionListener buttonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source.equals(cancel)) {
				option = "CANCEL";
				dlg2.dispose();
			} else if (source.equals(ok)) {
				// Hard copy is checked before email, and the email branch also needs a non-empty
				// address.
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

	private void sendEmail(){
		// Builds the mail request for server event 10033 from recipients, company code, document
		// reference, WDE content, subject, body and attachment name.
		DataSet emailDoc = new DataSet();
		emailDoc.add("TO").tryToSetContent(emailAddress);
		// CC is added only when the declarant had addresses that are not already in the To list.
		if (cc != null && !cc.isEmpty() && cc.size() >= 1) {
			emailDoc.add("CC").tryToSetContent(String.join(",", cc));
		}

		// Produce the company code
		String companyCode = "";
		if(doc.ds("PTY").de("FLW").getString("").equals("I")){// import flow: consignee
			companyCode = doc.ds("CMP").ds("CON").de("COD").getString("");
		}
		else {// otherwise: exporter
			companyCode = doc.ds("CMP").ds("EXP").de("COD").getString("");
		}

		emailDoc.add("CMP_COD").tryToSetContent(companyCode);

		// Joins the customs office code, year, serial and number with spaces; for example, C1, Y,
		// S and 12 give "C1 Y S 12", and an empty part leaves a double space.
		String docRef = doc.ds("IDE").ds("CUO").de("COD").getString("") + " "
				+ doc.ds("DEC").ds("REF").de("YER").getString("") + " "
				+ doc.ds("IDE").ds("REG").de("SER").getString("") + " "
				+ doc.ds("IDE").ds("REG").de("NBR").getString("");

		emailDoc.add("DOC_REF").tryToSetContent(docRef);
		emailDoc.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());

		emailDoc.add("SUBJECT").tryToSetContent("Declaration Assessment");
		emailDoc.add("MESSAGE").tryToSetContent("Dear Client,\nThe declaration with reference, "+docRef+", has been submitted to customs. Please find a copy of the declaration attached");
		emailDoc.add("ATTACHMENT").tryToSetContent("Declaration");

		ServerEvent se = null;
		try {
			se = ConnectionToServer.getConnection().applyEvent(
					doc.getParentShortcut().getBinderName(),
					doc.getParentShortcut().getShortcutId(),
					new ServerEvent(emailDoc, 10033));
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (ServerTemporaryOutException e1) {
			e1.printStackTrace();
		}

		// A null event covers the remote failures caught above; both outcomes show a message and
		// dispose the dialog.
		if (se == null || se.hasErrors()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "There was an error during the sending of the external email.", "Declaration Assessment", JOptionPane.INFORMATION_MESSAGE);
			dlg2.dispose();
		} else {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Declaration Printout of document, \""+ docRef+"\" has be sent to \""+emailAddress+"\"", "Declaration Assessment", JOptionPane.INFORMATION_MESSAGE);
			dlg2.dispose();
		}
	}

	private void printHardCopy(){
		// printWithBackground returns 1, 0 or 2; only 0 turns the background off, and 2 consumes
		// the event and stops before anything is requested.
		int backGroundInt = printWithBackground();
		backGround = true;
		// The first-page flag comes from the id of the event that apply stored.
		onlyfirstpage = kernelEvent.getID() == C_asysad.PRINT_FIRST_PAGE;
		if (backGroundInt == 0) {
			backGround = false;
		}

		if (backGroundInt == 2) {
			kernelEvent.consume();
			return;
		}

		// The returned id is passed to endPrintDialog in done, which closes this progress dialog.
		final int dlgID = JasperPrintingToolClient.startPrintDialog();

		// invoke lengthyJob to server on background
		SwingWorker<String, Object> swingWorker = new SwingWorker<String, Object>() {

			// Cleared by doInBackground on failure and read by done to choose between the error
			// message and opening the files.
			private boolean success = true;

			// Runs off the event thread: it clones the normal data, adds the BCK_GRD flag, trims
			// the numbered subsets and sends the normal and key data together.
			protected String doInBackground() throws Exception {

				DataSet sadNormal = (DataSet) doc.ds("normal").clone();
				sadNormal.add("BCK_GRD").tryToSetContent(backGround);
				tryToTrim(sadNormal);

				DataSet sadAll = new DataSet();
				sadAll.addData(sadNormal);

				DataSet sadKeys = (DataSet) doc.ds("keys").clone();
				sadAll.addData(sadKeys);

				// launch the middle print event, first page only if requested
				TransactionEvent te;
				// PRINT requests the full declaration, and event 4135 is used when only the first
				// page was asked for.
				if (!onlyfirstpage) {
					te = doc.applyMiddleEvent(C_asysad.PRINT, sadAll);
				} else {
					te = doc.applyMiddleEvent(4135, sadAll);
				}
				if (te.getException() != null || te.getResult() == null) {
					/// ERROR
					success = false;
					return null;
				} else {
					// A missing PDF1 element counts as failure; otherwise both PDF1 and PDF2
					// contents are stored in the fields.
					if (te.getResult().de("PDF1") == null) {
						success = false;
					} else {
						result = (byte[]) te.getResult().de("PDF1").getContent();
						result2 = (byte[]) te.getResult().de("PDF2").getContent();
					}
					return null;
				}
			}

			// Runs on the event thread after doInBackground; it closes the progress dialog, then
			// either reports the failure or opens each usable PDF.
			@Override
			public void done() {
				boolean onePdf = false;
				boolean twoPdf = false;
				File temp = null;
				File temp2 = null;

				JasperPrintingToolClient.endPrintDialog(dlgID);
				if (!success) {
					KOptionPane
					.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
							"ERROR on creating the report",
							JOptionPane.ERROR_MESSAGE);
				} else {
					// Each array is written to its own temporary file; a null or empty array, or a
					// write failure, leaves its flag false and deletes any partial file, so that
					// file is never opened.
					if (result != null) {
						onePdf = false;

						try {
							if ((result != null) && (result.length > 0)) {
								temp = File.createTempFile("PDF", ".pdf");
								onePdf = true;
								try (OutputStream out = new FileOutputStream(temp)) {
									out.write(result);
								}
							}
						} catch (IOException io_exp) {
							onePdf = false;
							if (temp != null) {
								temp.delete();
								temp = null;
							}
						}
					}
					if (result2 != null) {
						twoPdf = false;

						try {
							if ((result2 != null) && (result2.length > 0)) {
								temp2 = File.createTempFile("PDF_2", ".pdf");
								twoPdf = true;
								try (OutputStream out = new FileOutputStream(temp2)) {
									out.write(result2);
								}
							}
						} catch (IOException io_exp) {
							twoPdf = false;
							if (temp2 != null) {
								temp2.delete();
								temp2 = null;
							}
						}
					}

					// Exceptions from opening are ignored, so if the first file fails to open, the
					// second is skipped too.
					try {
						if (onePdf) {
							OSBrowser.displayURL(temp.toURI().toURL().toString());
						}
						if (twoPdf) {
							OSBrowser.displayURL(temp2.toURI().toURL().toString());
						}
					} catch (final Exception ex) {
					}
				}
			}

		};
		swingWorker.execute();
	}

	/**
	 * True for null, empty or whitespace-only text such as "  ".
	 */
	private boolean isBlank(String value) {
		return value == null || value.trim().equals("");
	}

	/**
	 * Try to trim all the NumberedSubDataSet in the given DataSet
	 * 
	 * @param set
	 *            the DataSet that will be trimmed
	 */
	private void tryToTrim(DataSet set) {
		// The visitor calls trim on each KNumberedSubDataSet before descending into it and does
		// nothing after its subtree.
		set.doDownwards(new DataSet.RunnableOnData() {
			public boolean check(Data data) {
				return (data instanceof KNumberedSubDataSet);
			}

			public void applyBeforeTree(Data data) {
				((KNumberedSubDataSet) data).trim();
			}

			public void applyAfterTree(Data data) {
			}
		});
	}

	/**
	 * Asks for the paper type: 1 for blank paper, 0 for pre-printed paper,
	 * 2 if the dialog was not confirmed.
	 */
	private int printWithBackground() {
		// The value stays 2 unless the dialog reports option 1; the blank-paper button is
		// preselected, so confirming without a change gives 1.
		int paperType = 2;

		JRadioButton p_with = new JRadioButton(lng("Print on blank paper"), null, true);
		JRadioButton p_without = new JRadioButton(lng("Print on pre-printed paper"));
		ButtonGroup group = new ButtonGroup();
		group.add(p_with);
		group.add(p_without);

		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Printing Result"), 9);
		KOuterPage p1 = new KOuterPage(vd);
		p1.setLayout(new BorderLayout(0, 0));

		p1.add(p_with, BorderLayout.WEST);
		KOuterPage p2 = new KOuterPage(vd);
		p2.setLayout(new BorderLayout(0, 0));

		p2.add(p_without, BorderLayout.WEST);

		dlg.addSelectionComponent(p1);
		dlg.addSelectionComponent(p2);

		dlg.show();

		if (dlg.getOption() == 1) {
			if (p_with.isSelected()) {
				paperType = 1;
			} else {
				paperType = 0;
			}
		}
		return paperType;
	}

	/**
	 * Looks up the localized text for property in the un.asybrk message set.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}

/*
 * Requests the examiner details of the current declaration from the server and opens the returned
 * PDF in the system browser. perform clones and trims the normal data, adds the key data and
 * applies the examiner-details middle event. When a PDF element comes back, it either warns that
 * the declaration is not registered or writes the bytes to a temporary file and displays it.
 * StartPrint and EndPrint bracket that display step with a non-modal wait dialog.
 */
package un.broker.asysad.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KEndOfTransactionDialog;
import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * This class loads the details of a sad and shows them as a PDF. </br>
 * 
 */
public class R_P_ExaminerSadDetails extends AsynchronousRule implements C_asysad {

	private VD_asysad vd;
	private boolean bPreview;
	private D_asysad doc;
	/**
	 * Set by StartPrint; while it is still null, EndPrint does nothing.
	 */
	private KEndOfTransactionDialog dlg = null;

	/**
	 * Instantiate the rule with the vd and the doc. </P>
	 * 
	 * @param vd
	 *            the view document.
	 * @param doc
	 *            the declaration document.
	 */
	public R_P_ExaminerSadDetails(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
		supportMultiThread(true);
		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);

	}

	public R_P_ExaminerSadDetails(boolean bPreview, VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
		this.bPreview = bPreview;
		supportMultiThread(true);
		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
	}

	public void perform(KernelEvent e) {
		// Data is read from the event source, while the request below goes through the doc field
		// given to the constructor.
		D_asysad sad = (D_asysad) e.getSource();

		// build the all dataset for middle rule.
		DataSet sadNormal = (DataSet) sad.ds("normal").clone();
		tryToTrim(sadNormal);
		DataSet sadAll = new DataSet();
		sadAll.addData(sadNormal);

		DataSet sadKeys = (DataSet) sad.ds("keys").clone();
		sadAll.addData(sadKeys);

		// launch the middle event
		final TransactionEvent te = doc.applyMiddleEvent(EXAMINER_DETAILS, sadAll);
		// A failed transaction or a missing result ends the rule before any dialog is shown.
		if (te.getException() != null || te.getResult() == null) {
			return;
		} else {

			if (te.getResult().de("PDF") != null) {
				// An ERR of NOT_REGISTERED shows a warning and returns before the wait dialog
				// opens.
				if ("NOT_REGISTERED".equals(te.getResult().de("ERR").getContentString())) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration not registered"),
							lng("Empty report"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				StartPrint();

				File temp = null;
				boolean onePdf = false;
				try {
					byte[] result = (byte[]) te.getResult().de("PDF").getContent();
					// Null or empty bytes leave onePdf false, so nothing is opened; a write
					// failure deletes the partial file.
					if ((result != null) && (result.length > 0)) {
						temp = File.createTempFile("PDF", ".pdf");
						onePdf = true;
						try (OutputStream out = new FileOutputStream(temp)) {
							out.write(result);
						}
					}
				} catch (IOException io_exp) {
					if (temp != null) {
						temp.delete();
						temp = null;
					}
				}

				try {
					if (onePdf) {
						OSBrowser.displayURL(temp.toURL().toString());
					}
				} catch (Exception ex) {
					// A display failure closes the wait dialog, and the EndPrint call after this
					// block still runs as well.
					EndPrint();
				}

			}

			EndPrint();
		}
	}

	/**
	 * Try to trim all the NumberedSubDataSet in the given DataSet
	 * 
	 * @param set
	 *            the DataSet that will be trimmed
	 */
	private void tryToTrim(DataSet set) {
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

	protected void StartPrint() {
		dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Printing ..."), 0, null);
		dlg.setTitle(lng("Please wait"));
		dlg.setModal(false);
		dlg.setVisible(true);
	}

	protected void EndPrint() {
		if (dlg != null) {
			dlg.setVisible(false);
			dlg.dispose();
		}

	}

	/**
	 * Validates string is a valid integer
	 */
	public static boolean isValidInteger(String nbr) {
		// Returns false for null, non-numeric text, surrounding spaces or values beyond the int
		// range; "-12" gives true, while " 12" and "2147483648" give false.
		boolean isValid = true;
		try {
			Integer.parseInt(nbr);
		} catch (Exception ex) {
			isValid = false;
		}
		return isValid;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}

/*
 * Handles the four attached-document events through the TEM/ATD scratch area and the modified
 * field they share. New and Refresh both clear TEM/ATD after copying it out. Modify has to come
 * before Refresh for an edit to be written back. A Refresh with no pending Modify only resets the
 * page's buttons.
 */
package un.broker.asysad.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VP_AttDoc;

/**
 * The attached documents page's events. New adds TEM/ATD to the item that TEM/ATD/ITM names;
 * Modify copies the chosen entry into TEM/ATD; Refresh writes TEM/ATD back into that entry and puts
 * the page back in add mode; Delete removes the chosen entry.
 */
public class R_AttachedDocument extends Rule implements C_asysad {

	private static final String[] FIELDS = { "COD", "NAM", "AUT", "REF", "DAT", "IMG" };

	private D_asysad doc;
	private VisualForm attDocForm;
	/**
	 * The entry loaded by the last Modify. Refresh writes TEM/ATD back into it and then sets it to
	 * null, so a second Refresh changes no data.
	 */
	private DataSet modified;

	public R_AttachedDocument(D_asysad doc, VisualForm attDocForm) {
		this.doc = doc;
		this.attDocForm = attDocForm;
	}

	protected void apply(KernelEvent e) {
		DataSet tem = doc.ds("TEM").ds("ATD");
		if (e.getID() == ATT_DOC_NEW) {
			DataSet item = ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(tem.de("ITM").getInt());
			if (item == null) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						MessageFormat.format(lng("Item {0} does not exist"), tem.de("ITM").getString("")));
			} else {
				KNumberedSubDataSet docs = (KNumberedSubDataSet) item.ds("ATD").ds("DOC");
				// Starts at count+1 and steps up past taken ranks, so a free rank is found even
				// after deletions. With ranks 1 and 3 present, the count is 2; rank 3 is taken, so
				// 4 is used.
				int rank = docs.countDocuments() + 1;
				while (docs.getDocument(rank) != null) {
					rank++;
				}
				copy(tem, docs.at(rank));
				clear(tem);
			}
		} else if (e.getID() == ATT_DOC_MODIFY) {
			modified = (DataSet) e.getSource();
			copy(modified, tem);
			// entry -> DOC -> ATD -> normal -> item
			DataSet item = (DataSet) modified.getParent().getParent().getParent().getParent();
			// The owning item's RNK is copied into TEM/ATD/ITM, recording which item the edited
			// entry belongs to.
			tem.de("ITM").copyFrom(item.ds("keys").de("RNK"));
		} else if (e.getID() == ATT_DOC_REFRESH) {
			if (modified != null) {
				copy(tem, modified);
				modified = null;
				clear(tem);
			}
			// Only a VP_AttDoc page has buttons to reset; any other selected page is left as it
			// is.
			if (attDocForm.getSelectedPage() instanceof VP_AttDoc) {
				((VP_AttDoc) attDocForm.getSelectedPage()).updVisibleButton(true, true);
			}
		} else if (e.getID() == ATT_DOC_DELETE) {
			DataSet entry = (DataSet) e.getSource();
			((KNumberedSubDataSet) entry.getParent()).deleteDocument(entry.ds("keys").de("RNK").getInt());
		}
		// Every event reaching this rule is consumed, whichever branch ran, even when New finds no
		// item.
		e.consume();
	}

	private static void copy(DataSet from, DataSet to) {
		for (String name : FIELDS) {
			to.de(name).copyFrom(from.de(name));
		}
	}

	private static void clear(DataSet tem) {
		// ITM is cleared along with FIELDS. SCAN_EDOC is not among FIELDS, so it is neither copied
		// nor cleared.
		tem.de("ITM").tryToSetContent(null);
		for (String name : FIELDS) {
			tem.de(name).tryToSetContent(null);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}

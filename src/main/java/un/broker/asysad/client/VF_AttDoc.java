/*
 * Builds the attached-document form with a single page chosen from the document's started
 * operation: VP_AttDocView when an operation named View is running, otherwise VP_AttDoc. The tab
 * pane is not forced to be visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.asysad.D_asysad;

public class VF_AttDoc extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_AttDoc() {
		super(lng("Att. Doc."));
	}

	public void initializePages() {
		D_asysad doc = (D_asysad) getDocument();
		if (doc.getStartedOperation() != null && doc.getStartedOperation().getName().equals("View")) {
			addPage(new VP_AttDocView());
		} else {
			addPage(new VP_AttDoc());
		}
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}

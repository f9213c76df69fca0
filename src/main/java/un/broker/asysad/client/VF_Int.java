/*
 * Builds a form named from the localized "Previous document" text that hides itself and adds one
 * VP_PreviousDocument page when its pages are built.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Int extends VisualForm {

	public VF_Int() {

		setName(lng("Previous document"));

	}

	public void initializePages() {
		setVisible(false);
		addPage(new VP_PreviousDocument());
	}

	// method to localize properties.
	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}

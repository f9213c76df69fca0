/* Stand-in for the shared library's outer page: a panel of controls bound to fields, used in dialogs. */
package un.kernel.client;

import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.swing.KComboBox;

public class KOuterPage extends KVisualPage {

	private static final long serialVersionUID = 1L;
	private static final ComboBoxPool COMBO_BOX_POOL = new ComboBoxPool();
	private final KVisualDocument visualDocument;

	public KOuterPage(KVisualDocument visualDocument) {
		this.visualDocument = visualDocument;
	}

	@Override
	public KVisualDocument getVisualDocument() {
		return visualDocument;
	}

	public static ComboBoxPool getComboBoxPool() {
		return COMBO_BOX_POOL;
	}

	/** Gives a new combo box each time. */
	public static class ComboBoxPool {
		public KComboBox getKComboBox() {
			return new KComboBox();
		}
	}
}

/* Stand-in for the host framework's form: a tabbed set of pages of one visual document. */
package so.kernel.client;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import so.kernel.core.Document;

public class VisualForm extends JTabbedPane {

	private static final long serialVersionUID = 1L;
	KVisualDocument visualDocument;

	public VisualForm() {
	}

	public VisualForm(String name) {
		setName(name);
	}

	/** Called once the form is in its visual document. */
	public void initializePages() {
	}

	public void addPage(KVisualPage page) {
		page.form = this;
		addTab(page.getName(), new JScrollPane(page));
		page.reinit();
	}

	public KVisualDocument getVisualDocument() {
		return visualDocument;
	}

	public Document getDocument() {
		return visualDocument.getDocument();
	}

	public KVisualPage getSelectedPage() {
		return (KVisualPage) ((JScrollPane) getSelectedComponent()).getViewport().getView();
	}
}

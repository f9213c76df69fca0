/* Stand-in for the host framework's visual document: a window of forms over one document. */
package so.kernel.client;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

import so.kernel.core.Document;

public class KVisualDocument extends JInternalFrame {

	private static final long serialVersionUID = 1L;
	private final Document document;
	private final JTabbedPane forms = new JTabbedPane();

	public KVisualDocument(Document document) {
		super(document.getName(), true, true, true, true);
		this.document = document;
		setContentPane(forms);
		setSize(1000, 720);
	}

	public Document getDocument() {
		return document;
	}

	public void addForm(VisualForm form) {
		form.visualDocument = this;
		forms.addTab(form.getName(), form);
		form.initializePages();
	}

	public VisualForm getSelectedForm() {
		return (VisualForm) forms.getSelectedComponent();
	}

	public static Object fmt_ANY35() {
		return "ANY35";
	}
}

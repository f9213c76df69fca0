/* Stand-in for the host framework's text facet: a text control or label showing one field. */
package so.kernel.core.client.facets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import so.kernel.core.DataField;

public class VisualFacetText extends FieldFacet implements DocumentListener {

	public VisualFacetText(DataField field, JComponent component) {
		super(field, component);
	}

	@Override
	public void install() {
		super.install();
		if (component instanceof JTextComponent) {
			((JTextComponent) component).getDocument().addDocumentListener(this);
		}
	}

	@Override
	public void uninstall() {
		super.uninstall();
		if (component instanceof JTextComponent) {
			((JTextComponent) component).getDocument().removeDocumentListener(this);
		}
	}

	@Override
	protected void show() {
		String text = field.getString("");
		if (component instanceof JTextComponent && !((JTextComponent) component).getText().equals(text)) {
			((JTextComponent) component).setText(text);
		} else if (component instanceof JLabel) {
			((JLabel) component).setText(text);
		}
	}

	public void insertUpdate(DocumentEvent e) {
		write(((JTextComponent) component).getText());
	}

	public void removeUpdate(DocumentEvent e) {
		write(((JTextComponent) component).getText());
	}

	public void changedUpdate(DocumentEvent e) {
	}
}

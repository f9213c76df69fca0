/*
 * Stand-in for the host framework's combo facet: either a choice of values shown by their labels,
 * or an editable combo whose text is the field's value.
 */
package so.kernel.core.client.facets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import so.kernel.core.DataField;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class VisualFacetJComboBox<T extends JComboBox> extends FieldFacet implements ActionListener, DocumentListener {

	private final T combo;
	private final Object[] values;

	public VisualFacetJComboBox(DataField field, T combo, Object[] values, String[] labels) {
		super(field, combo);
		this.combo = combo;
		this.values = values;
		combo.setModel(new DefaultComboBoxModel(labels));
	}

	public VisualFacetJComboBox(DataField field, T combo) {
		super(field, combo);
		this.combo = combo;
		this.values = null;
		combo.setEditable(true);
	}

	@Override
	public void install() {
		super.install();
		if (values != null) {
			combo.addActionListener(this);
		} else {
			editor().getDocument().addDocumentListener(this);
		}
	}

	@Override
	public void uninstall() {
		super.uninstall();
		combo.removeActionListener(this);
		editor().getDocument().removeDocumentListener(this);
	}

	private JTextComponent editor() {
		return (JTextComponent) combo.getEditor().getEditorComponent();
	}

	@Override
	protected void show() {
		if (values != null) {
			combo.setSelectedIndex(Math.max(0, Arrays.asList(values).indexOf(field.getString(""))));
		} else if (!editor().getText().equals(field.getString(""))) {
			editor().setText(field.getString(""));
		}
	}

	public void actionPerformed(ActionEvent e) {
		write(values[Math.max(0, combo.getSelectedIndex())]);
	}

	public void insertUpdate(DocumentEvent e) {
		write(editor().getText());
	}

	public void removeUpdate(DocumentEvent e) {
		write(editor().getText());
	}

	public void changedUpdate(DocumentEvent e) {
	}
}

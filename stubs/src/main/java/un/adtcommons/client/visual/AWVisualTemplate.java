/*
 * Stand-in for the shared library's page template: labels, borders and controls placed at the
 * coordinates given, the template's colours and fonts, and facets of each kind bound to fields.
 */
package un.adtcommons.client.visual;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import so.kernel.client.KVisualPage;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.client.facets.VisualFacetText;
import so.swing.KBarCode;

public class AWVisualTemplate extends KVisualPage {

	private static final long serialVersionUID = 1L;

	public AWVisualTemplate(String name, int width, int height) {
		setName(name);
		setPreferredSize(new Dimension(width, height));
	}

	public Font getDefaultJLabelFont() {
		return new Font(Font.DIALOG, Font.PLAIN, 12);
	}

	public Font getDefaultJTextFieldFont() {
		return new Font(Font.DIALOG, Font.PLAIN, 12);
	}

	public Color getDefaultJLabelBackground() {
		return Color.white;
	}

	public Color getDefaultJLabelForeground() {
		return Color.black;
	}

	public Color getDefaultErrorJTextFieldBackground() {
		return new Color(255, 200, 200);
	}

	public Color getDefaultFocusedErrorJTextFieldBackground() {
		return new Color(200, 60, 60);
	}

	public Color getBackgroundFilter() {
		return new Color(240, 240, 250);
	}

	public void add(int x, int y, int width, int height, String text) {
		add(x, y, width, height, new JLabel(text), null);
	}

	public void add(int x, int y, int width, int height, Component component, String tooltip) {
		component.setBounds(x, y, width, height);
		if (component instanceof JComponent && tooltip != null) {
			((JComponent) component).setToolTipText(tooltip);
		}
		add(component);
	}

	public void addTitleStripeAndFlag(int x, int y, int width, int height, String title) {
		JLabel stripe = new JLabel(title);
		stripe.setOpaque(true);
		stripe.setBackground(new Color(0, 0, 111));
		stripe.setForeground(Color.white);
		add(x, y, width, height, stripe, null);
	}

	/** A border drawn behind the controls. */
	public void addTitledBorder(int x, int y, int width, int height, String title) {
		JPanel border = new JPanel();
		border.setOpaque(false);
		border.setBorder(BorderFactory.createTitledBorder(title));
		add(x, y, width, height, border, null);
		setComponentZOrder(border, getComponentCount() - 1);
	}

	public void addFacet(KBarCode barCode, DataField field) {
		addVisualFacet(new VisualFacetText(field, barCode));
	}

	public void addFacetText(ElfField control, DataField field, String format) {
		addVisualFacet(new VisualFacetText(field, control));
	}

	public void addFacetMemo(ElfField control, DataField field, String format) {
		addFacetText(control, field, format);
	}

	public void addFacetDate(ElfField control, DataField field, String format) {
		addFacetText(control, field, format);
	}

	public void addFacetNumericPositive(ElfField control, DataField field, String format) {
		addFacetText(control, field, format);
	}

	public void addFacetHistorize(ElfField control, DataField field, Object model, String historyKey) {
		addFacetText(control, field, historyKey);
	}

	/** The host's scan menu on a field is not rebuilt. */
	public void addMenuMultiMedia(ElfField control, DataField field, int type, String title) {
	}

	/** The document's scanned attachments. */
	public DataSet getAttachedDataSet() {
		return getDocument().ds("SCN");
	}
}

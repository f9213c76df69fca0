/*
 * Stand-in for the host framework's page: controls laid out at the coordinates given, facets that
 * bind them to the document, and the page's life: controls, then facets, then rules.
 */
package so.kernel.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import so.kernel.client.elf.ElfFieldPool;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJComboBox;

public class KVisualPage extends JPanel {

	private static final long serialVersionUID = 1L;
	public static final ElfFieldPool elfFieldPool = new ElfFieldPool();
	VisualForm form;
	private final List<VisualFacet> facets = new ArrayList<>();
	private final Map<String, DataField> tmp = new HashMap<>();

	public KVisualPage() {
		setLayout(null);
	}

	public Document getDocument() {
		return form == null ? null : form.getDocument();
	}

	public KVisualDocument getVisualDocument() {
		return form == null ? null : form.getVisualDocument();
	}

	public DataSet ds(String name) {
		return getDocument().ds(name);
	}

	/** A field of the page's own, outside the document. */
	public DataField tmp(String name) {
		return tmp.computeIfAbsent(name, DataField::new);
	}

	public void initVisualControls() {
	}

	public void initVisualControlsI18n() {
	}

	public void initFacets() {
	}

	public void initRules() {
	}

	public void initVisualPage() {
		removeAll();
		initVisualControls();
	}

	public void reinit() {
		initVisualPage();
		initFacets();
		initRules();
		revalidate();
		repaint();
	}

	public void languageChanged(Locale locale) {
		setLocale(locale);
	}

	public void addVisualFacet(VisualFacet facet) {
		facets.add(facet);
		facet.install();
	}

	public void removeAllFacets() {
		facets.forEach(VisualFacet::uninstall);
		facets.clear();
	}

	/** An editable combo that writes what is typed into the field. */
	public void addFacet(JComboBox<?> combo, DataField field, Object format, String history) {
		addVisualFacet(new VisualFacetJComboBox<>(field, combo));
	}
}

/*
 * Stand-in for the host framework's facet of one field: shows the field when it changes, writes
 * the user's input back, and disables the control while the field is disabled.
 */
package so.kernel.core.client.facets;

import javax.swing.JComponent;

import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public abstract class FieldFacet implements VisualFacet, Runnable {

	protected final DataField field;
	protected final JComponent component;
	private boolean busy;
	private boolean enabled = true;

	protected FieldFacet(DataField field, JComponent component) {
		this.field = field;
		this.component = component;
	}

	public void install() {
		field.addListener(this);
		run();
	}

	public void uninstall() {
		field.removeListener(this);
	}

	public void run() {
		if (busy) {
			return;
		}
		busy = true;
		try {
			show();
			if (field.isEnabled() != enabled) {
				enabled = field.isEnabled();
				component.setEnabled(enabled);
			}
		} finally {
			busy = false;
		}
	}

	protected void write(Object value) {
		if (busy) {
			return;
		}
		busy = true;
		try {
			field.tryToSetContent(value);
		} finally {
			busy = false;
		}
	}

	protected abstract void show();
}

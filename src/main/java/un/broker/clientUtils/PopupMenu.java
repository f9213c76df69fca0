package un.broker.clientUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows the menu on a right click; on a table, the row clicked is selected first.
 */
public class PopupMenu extends MouseAdapter {

	private final JPopupMenu menu;

	public PopupMenu(JPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		show(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		show(e);
	}

	private void show(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		if (e.getComponent() instanceof JTable) {
			JTable table = (JTable) e.getComponent();
			int row = table.rowAtPoint(e.getPoint());
			if (row != -1) {
				table.setRowSelectionInterval(row, row);
			}
		}
		menu.show(e.getComponent(), e.getX(), e.getY());
	}
}

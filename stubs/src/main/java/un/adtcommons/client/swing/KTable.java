/* Stand-in for the shared library's table: a JTable with the given font, row height and colours. */
package un.adtcommons.client.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;

public class KTable extends JTable {

	private static final long serialVersionUID = 1L;

	public KTable(Font font, int rowHeight, boolean striped, Color even, Color odd, Color background, Color foreground) {
		setFont(font);
		setRowHeight(rowHeight);
		setBackground(even);
		setForeground(foreground);
	}
}

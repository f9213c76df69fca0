/* Stand-in for the host framework's entry field. */
package so.kernel.client.elf;

import javax.swing.JTextField;

public class ElfField extends JTextField {
	private static final long serialVersionUID = 1L;
}

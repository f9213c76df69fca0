/*
 * Stand-in for the host framework's barcode control. The barcode renderer is not rebuilt: the
 * control shows the code as text, and its drawing settings are taken and not used.
 */
package so.swing;

import java.awt.Color;

import javax.swing.JLabel;

public class KBarCode extends JLabel {

	private static final long serialVersionUID = 1L;

	public void setBarCodeType(int type) {
	}

	public void setTitle(String title) {
	}

	public void setCheckCharacter(boolean check) {
	}

	public void setCode128Set(char set) {
	}

	public void setUPCESytem(char system) {
	}

	public void setBarHeightCM(double height) {
	}

	public void setLeftMarginCM(double margin) {
	}

	public void setTopMarginCM(double margin) {
	}

	public void setBarCodeForeground(Color color) {
		setForeground(color);
	}

	public void setBarCodeBackground(Color color) {
		setBackground(color);
	}
}

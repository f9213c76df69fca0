/* Stand-in for the shared library's formats: every date format shows yyyy-MM-dd. */
package un.kernel.client;

import so.swing.i18n.format.DateFormatProxy;

public class FormatDictionary {

	private static final FormatDictionary INSTANCE = new FormatDictionary();

	public static FormatDictionary getInstance() {
		return INSTANCE;
	}

	public Object getDateFormat(String name) {
		return new DateFormatProxy("yyyy-MM-dd");
	}
}

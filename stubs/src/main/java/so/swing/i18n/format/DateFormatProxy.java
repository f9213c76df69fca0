/* Stand-in for the host framework's named date format. */
package so.swing.i18n.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateFormatProxy {

	private final DateFormat format;

	public DateFormatProxy(String pattern) {
		format = new SimpleDateFormat(pattern);
	}

	public DateFormat getDateFormat() {
		return format;
	}
}

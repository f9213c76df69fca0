/* Stand-in for the shared library's number formatting. */
package un.kernel.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class AWUtil {

	public static String getFormatNumber(BigDecimal number, String format) {
		return new DecimalFormat("0.###").format(number);
	}
}

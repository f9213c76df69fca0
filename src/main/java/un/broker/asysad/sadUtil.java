package un.broker.asysad;

import java.util.Arrays;
import java.util.List;

import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Helpers of the declaration's pages.
 */
public class sadUtil {

	/**
	 * The position of the language among the configured "languages" (0 when it is not one of
	 * them): as a number, and as the suffix of the language's keys.
	 */
	public static Object[] getLngIndexes(D_asysad sad, String lng) {
		List<String> languages = Arrays.asList(GlobalConfigUtilities.getProperty("languages").split(","));
		int index = Math.max(0, languages.indexOf(lng));
		return new Object[] { index, String.valueOf(index) };
	}
}

/* Stand-in for the host framework's translations: no bundle is to be had, so a key is its own text. */
package so.i18n;

public class IntlObj {

	public static String createMessage(String bundle, String key) {
		return key;
	}
}

/* Stand-in for the host framework's browser launcher: reports the file shown to the user. */
package so.kernel.client;

public class OSBrowser {

	public static void displayURL(String url) {
		DesktopMain.report("shown " + url);
	}
}

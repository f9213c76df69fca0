/*
 * Stand-in for the shared library's code tables. The host's tables are not to be had: there is
 * no model, and a facet given none takes what is typed.
 */
package un.adtcommons.client.visual;

import so.kernel.core.Document;

public class DHMMapManager {

	public static Object getModel(Document document, String table, int column) {
		return null;
	}
}

package un.broker.asysad.suspense;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

import un.broker.asysad.D_asysad;
import un.kernel.core.ArefHTCompatible;

/**
 * Finds the items of a declaration that come out of a suspense procedure, and their previous
 * documents (the PRV entries whose ARC is the item's rank).
 */
public class SADSuspenseUtil {

	/**
	 * The items (all of them when items is null) whose previous procedure, the last two characters
	 * of TAR/PRC/EXT, the verifier says is a suspense procedure on the date.
	 */
	public static List<DataSet> getSADItemsWithSuspensePreviousProcedure(D_asysad doc, ArefHTCompatible verifier, Date date,
			Collection<DataSet> items) {
		List<DataSet> found = new ArrayList<DataSet>();
		for (DataSet item : elements(doc, "ITM")) {
			String extension = item.ds("TAR").ds("PRC").de("EXT").getString("").trim();
			if ((items == null || items.contains(item)) && extension.length() >= 2
					&& verifier.isSuspenseProcedure(extension.substring(extension.length() - 2), date)) {
				found.add(item);
			}
		}
		return found;
	}

	public static List<DataSet> getPreviousDocument(D_asysad doc, DataSet sadItem) {
		int rank = sadItem.ds("keys").de("RNK").getInt();
		List<DataSet> found = new ArrayList<DataSet>();
		for (DataSet previousDocument : elements(doc, "PRV")) {
			if (previousDocument.de("ARC").getInt() == rank) {
				found.add(previousDocument);
			}
		}
		return found;
	}

	/** The previous documents that are not in the list. */
	public static List<DataSet> getPreviousDocumentNotListed(D_asysad doc, List<DataSet> listed) {
		List<DataSet> found = elements(doc, "PRV");
		found.removeAll(listed);
		return found;
	}

	/** The item's SUP/QTY, zero when empty. */
	public static BigDecimal getSupplementaryUnit(DataSet sadItem) {
		Object quantity = sadItem.ds("SUP").de("QTY").getContent();
		return quantity == null ? BigDecimal.ZERO : (BigDecimal) quantity;
	}

	private static List<DataSet> elements(D_asysad doc, String name) {
		return Collections.list(((KNumberedSubDataSet) doc.ds(name)).getAllElements());
	}
}

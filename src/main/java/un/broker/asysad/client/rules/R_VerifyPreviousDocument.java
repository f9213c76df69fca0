/*
 * Checks that each item flagged by SADSuspenseUtil as having a suspense previous procedure is
 * linked to previous documents that exist, match the item and are still valid, then rebuilds the
 * WHS/INT stock lines from those documents. apply first empties the stock lines and gathers
 * previous documents item by item. It reports all items without one in a single message and stops
 * on the first mismatch found by compareSadItemWithPreviousDocument or on the first document
 * returned by getPreviousDocumentNotListed. Only when every check passes does it write one stock
 * line per gathered document. Each error shows a dialog and consumes the event.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.suspense.SADSuspenseUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;
import un.kernel.util.AWUtil;

public class R_VerifyPreviousDocument extends Rule {

	private D_asysad doc;
	/**
	 * Number of leading characters kept when the tariff is taken from the LNK/PRV/DOC value: 10
	 * when the global property is "2", 11 when it is "3", and 9 for any other value or none.
	 */
	private int length = 0;

	public R_VerifyPreviousDocument(D_asysad doc) {
		this.doc = doc;
		String tarConfig = GlobalConfigUtilities.getProperty(".tar.config.NP");
		length = "2".equals(tarConfig) ? 10 : "3".equals(tarConfig) ? 11 : 9;
	}

	public void apply(KernelEvent e) {
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		// The reference date for the suspense lookup is the registration date, with PTY/WDE used
		// when that date is empty.
		Date wde = (Date) doc.ds("IDE").ds("REG").de("DAT").getContent();
		if (wde == null) {
			wde = (Date) doc.ds("PTY").de("WDE").getContent();
		}

		List<DataSet> sadItemsWithSuspensePreviousProcedure = SADSuspenseUtil.getSADItemsWithSuspensePreviousProcedure(doc, verifier, wde,
				null);
		// A null or empty list means no item needs a previous document, so the rule passes without
		// touching the stock lines.
		if (sadItemsWithSuspensePreviousProcedure != null && !sadItemsWithSuspensePreviousProcedure.isEmpty()) {
			// le singole associazioni errate/mancanti
			Set<Integer> missingItems = new HashSet<Integer>();

			List<DataSet> previousDocumentOnItems = new ArrayList<DataSet>();

			KNumberedSubDataSet sadWhsStock_sds = (KNumberedSubDataSet) doc.ds("WHS").ds("INT");
			// Devo svuotare la sadWhsStock prima di tutto
			if (sadWhsStock_sds.countDocuments() > 0) {
				// The count is taken once before the loop, and each line is removed by the rank
				// read from its own keys. This runs before any validation, so a run that later
				// stops on an error still leaves these lines removed.
				for (int cnt = sadWhsStock_sds.countDocuments(), x = 1; x <= cnt; x++) {
					DataSet ds = sadWhsStock_sds.getDocument(x);
					int rnk = ds.ds("keys").de("RNK").getInt();
					sadWhsStock_sds.deleteDocument(rnk);
				}
			}

			for (DataSet sadItem : sadItemsWithSuspensePreviousProcedure) {
				List<DataSet> previousDocuments = SADSuspenseUtil.getPreviousDocument(doc, sadItem);
				// Items with no previous document are only collected here, so that all of them are
				// named in one message after the loop; the remaining items are still compared.
				if (previousDocuments == null || previousDocuments.isEmpty()) {
					int sadItemNumber = sadItem.ds("keys").de("RNK").getInt(0);
					missingItems.add(sadItemNumber);
				} else {
					// se ho passato la validazione di esistenza, devo verificare quella di correttezza con il
					// documento precedente
					previousDocumentOnItems.addAll(previousDocuments);
					// The first item whose comparison fails stops the rule at once, before the
					// missing-items message is shown, and no new stock line is written.
					String error = compareSadItemWithPreviousDocument(sadItem, previousDocuments);
					if (error != null) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), error);
						e.consume();
						return;
					}
				}
			}

			// se si alla fine ho tutte le associazioni errate/mancanti -> errore
			if (!missingItems.isEmpty()) {
				String message = lng("Please, specify previous document for the following items: {0}");
				// For example, items 2 and 5 without documents give "[2, 5]" in the message; the
				// set drops repeated numbers, and its order follows HashSet iteration.
				message = MessageFormat.format(message, Arrays.toString(missingItems.toArray()));
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
				e.consume();
				return;
			}

			// verifico che i documenti precedenti siano ancora validi
			List<DataSet> previousDocumentsNotListed = SADSuspenseUtil.getPreviousDocumentNotListed(doc, previousDocumentOnItems);
			if (!previousDocumentsNotListed.isEmpty()) {
				int totalSadItems = doc.ds("ITM").ds("all").sizePos();
				// ci sono solo un errore alla volta...
				String message = lng("Previous document {1} linked to item {0} is no longer valid, please delete the previous document");
				String itemDeleted = lng("Item {0} has been deleted, previous document {1} should be deleted");
				Iterator<DataSet> iterator = previousDocumentsNotListed.iterator();
				if (iterator.hasNext()) {
					DataSet previousDocument = iterator.next();
					previousDocument = previousDocument.ds("normal");
					// The reference joins the registration date, customs office code, series and
					// number, with no space between series and number, then " - " and the article
					// number of the previous document.
					String reference = previousDocument.ds("IDE").ds("REG").de("DAT").getContentInteger() + " "
							+ previousDocument.ds("IDE").ds("CUO").de("COD").getContentString() + " "
							+ previousDocument.ds("IDE").ds("REG").de("SER").getContentString()
							+ previousDocument.ds("IDE").ds("REG").de("NBR").getContentInteger() + " - "
							+ previousDocument.ds("TAR").ds("HSC").de("ART").getContentInteger();
					int sadItemNumber = previousDocument.de("ARC").getInt(0);
					// ARC holds the item number the document is linked to. If it exceeds the count
					// of items now in ITM/all, for example 7 with 5 items, the item-deleted text
					// is used instead.
					message = sadItemNumber > totalSadItems ? itemDeleted : message;
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), MessageFormat.format(message, sadItemNumber, reference));
					e.consume();
					return;
				}
			}
			// inserisco su WDS se non sono errori di validazione
			for (DataSet prvDoc : previousDocumentOnItems) {
				DataSet sub_doc = prvDoc.ds("normal");
				int nextRnk = sadWhsStock_sds.countDocuments() + 1;
				DataSet sadWhsStock = sadWhsStock_sds.at(nextRnk);
				sadWhsStock.ds("ITM").de("NBR").tryToSetContent(sub_doc.de("ARC").getContent());
				sadWhsStock.ds("PRV").ds("IDE").ds("CUO").de("COD").copyFrom(sub_doc.ds("IDE").ds("CUO").de("COD"));
				sadWhsStock.ds("PRV").ds("IDE").ds("REG").de("SER").copyFrom(sub_doc.ds("IDE").ds("REG").de("SER"));
				sadWhsStock.ds("PRV").ds("IDE").ds("REG").de("NBR").copyFrom(sub_doc.ds("IDE").ds("REG").de("NBR"));
				sadWhsStock.ds("PRV").ds("IDE").ds("REG").de("YER").copyFrom(sub_doc.ds("IDE").ds("REG").de("DAT"));

				sadWhsStock.ds("PRV").ds("ITM").de("NBR").tryToSetContent(sub_doc.ds("TAR").ds("HSC").de("ART").getContent());

				// Unlike the comparison, this joins the tariff parts without trimming them.
				sadWhsStock.ds("TAR").de("COD").tryToSetContent(sub_doc.ds("TAR").ds("HSC").de("NB1").getString("")
						+ sub_doc.ds("TAR").ds("HSC").de("NB2").getString("") + sub_doc.ds("TAR").ds("HSC").de("NB5").getString(""));
				sadWhsStock.ds("CTY").de("COD").copyFrom(sub_doc.ds("GDS").ds("ORG").de("CTY"));
				String companyCode = "";
				// Flow "I" takes the company code from CMP/CON; any other flow value, including an
				// empty one, takes it from CMP/EXP.
				if (doc.ds("PTY").de("FLW").getString("").equals("I")) {

					companyCode = doc.ds("CMP").ds("CON").de("COD").getString("");
				} else {
					companyCode = doc.ds("CMP").ds("EXP").de("COD").getString("");
				}
				sadWhsStock.ds("CMP").de("COD").tryToSetContent(companyCode);

				sadWhsStock.ds("QTY").de("WGT").copyFrom(sub_doc.ds("VIT").ds("WGT").de("NET"));
				sadWhsStock.ds("QTY").de("SUP").copyFrom(sub_doc.ds("SUP").de("QTY"));

			}

		}
	}

	/**
	 * Returns the message for the first mismatch between the item and its previous documents, or
	 * null when none differ. For each document in list order it checks the tariff, then net
	 * weight, then supplementary units.
	 */
	private String compareSadItemWithPreviousDocument(DataSet sadItem, List<DataSet> previousDocuments) {
		String sadItemTariff;
		DataSet sadItemNormal = sadItem.ds("normal");
		// The item tariff is the trimmed NB1, NB2 and NB5 parts joined together; the loop may
		// replace it.
		sadItemTariff = sadItemNormal.ds("TAR").ds("HSC").de("NB1").getString("").trim()
				+ sadItemNormal.ds("TAR").ds("HSC").de("NB2").getString("").trim()
				+ sadItemNormal.ds("TAR").ds("HSC").de("NB5").getString("").trim();

		int sadItemNumber = sadItem.ds("keys").de("RNK").getInt(0);
		// Missing weights default to zero through GlobalConfigUtilities, so an empty weight on
		// both sides counts as equal.
		BigDecimal sadItemWeight = GlobalConfigUtilities.getBigDecimal(sadItemNormal.ds("VIT").ds("WGT").de("NET"), "NETMASS", BigDecimal.ZERO);
		BigDecimal sadItemSupplementaryUnit = SADSuspenseUtil.getSupplementaryUnit(sadItem);
		BigDecimal prvWeight;
		BigDecimal prvSupplementaryUnit;
		String tariff;
		for (DataSet previousDocument : previousDocuments) {
			DataSet prvNormal = previousDocument.ds("normal");
			// verifico se la voce doganale sul precedente è differente dalla mia
			tariff = prvNormal.ds("TAR").ds("HSC").de("NB1").getString("").trim()
					+ prvNormal.ds("TAR").ds("HSC").de("NB2").getString("").trim()
					+ prvNormal.ds("TAR").ds("HSC").de("NB5").getString("").trim();
			boolean isTariffChanged = false;
			if (!sadItemTariff.equals(tariff)) {
				// Only a value with exactly three "&" parts is used. With length 9,
				// "x&0123456789&y" gives the tariff "012345678"; a shorter part is kept whole. The
				// replaced tariff is kept for the remaining previous documents.
				String[] value = sadItemNormal.ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");

				if (value != null && value.length == 3) {
					// ti tronco il value[1] alle length posizioni
					sadItemTariff = value[1].trim().substring(0, Math.min(length, value[1].trim().length()));
					isTariffChanged = true;
				}
			}

			if (!sadItemTariff.equals(tariff)) {
				// errore
				String message = lng("On item {0} - Tariff ({1}) is different from the one specified in previous document ({2})");
				return MessageFormat.format(message, sadItemNumber, sadItemTariff, tariff);
			}

			// se la validazione precedente è passata, facoo quelle successive
			if (!isTariffChanged) {
				// verifico se il peso sul precedente è differente dal mio
				prvWeight = GlobalConfigUtilities.getBigDecimal(prvNormal.ds("VIT").ds("WGT").de("NET"), "NETMASS", BigDecimal.ZERO);
				prvSupplementaryUnit = GlobalConfigUtilities.getBigDecimal(prvNormal.ds("SUP").de("QTY"), "SUP", BigDecimal.ZERO);
				// compareTo ignores scale, so 12.5 and 12.50 count as the same weight.
				if (sadItemWeight.compareTo(prvWeight) != 0) {
					// errore
					String message = lng("On item {0} - The weight ({1}) is different from the one specified in previous document ({2})");
					return MessageFormat.format(message, sadItemNumber, AWUtil.getFormatNumber(sadItemWeight, "NETMASS"),
							AWUtil.getFormatNumber(prvWeight, "NETMASS"));
				}

				// verifico se il supplementary units sul precedente è differente dal mio
				if (sadItemSupplementaryUnit.compareTo(BigDecimal.ZERO) != 0 && (sadItemSupplementaryUnit.compareTo(prvSupplementaryUnit) != 0)) {
					// errore
					String message = lng("On item {0} - Supplementary units ({1}) are different from the one specified in previous document ({2})");
					return MessageFormat.format(message, sadItemNumber, AWUtil.getFormatNumber(sadItemSupplementaryUnit, "SUP"),
							AWUtil.getFormatNumber(prvSupplementaryUnit, "SUP"));
				}
			}
		}
		return null;

	}

	/**
	 * Resolves the text through IntlObj with the un.asybrk bundle, using the English text as the
	 * key; MessageFormat fills the {n} placeholders afterwards.
	 */
	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}

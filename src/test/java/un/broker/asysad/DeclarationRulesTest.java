/*
 * Checks rules of a declaration opened from the sample data file: the examiner details report
 * fired as an event, the integer check of R_P_ExaminerSadDetails, and what the Store operation
 * does with previous documents. Store goes through DesktopMain.runOperation, where a rule that
 * consumes the verify event stops the send and the host then reports "Store not sent". Each test
 * calls answers() first, so seen() holds only the lines of that action.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static un.broker.User.answers;
import static un.broker.User.onScreen;
import static un.broker.User.pdfText;
import static un.broker.User.seen;
import static un.broker.User.waitFor;

import java.util.List;

import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import un.broker.asysad.client.rules.R_P_ExaminerSadDetails;

/** The examiner details, and the previous-document check before an operation is sent. */
class DeclarationRulesTest {

	@Test
	void showsExaminerDetails() throws Exception {
		D_asysad doc = PrintJobsTest.open("Modify");
		answers();
		onScreen(() -> doc.fire(new KernelEvent(doc, 11037)));
		// waitFor gives the "shown" line of the generated PDF, and pdfText reads that file's text.
		assertTrue(pdfText(waitFor("shown")).contains("Examiner details\nCTN01 2026 C 2048"));
	}

	@Test
	void examinerDetailsOfUnregisteredDeclarationWarn() throws Exception {
		D_asysad doc = PrintJobsTest.open("Modify");
		doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(null);
		answers();
		onScreen(() -> doc.fire(new KernelEvent(doc, 11037)));
		// seen() is read at once, without waitFor, so the warning must already be reported when
		// onScreen returns.
		assertEquals(List.of("message: Empty report: Declaration not registered"), seen());
	}

	@Test
	void validIntegersAreWholeNumbersWithoutSpaces() {
		assertTrue(R_P_ExaminerSadDetails.isValidInteger("-12"));
		assertFalse(R_P_ExaminerSadDetails.isValidInteger(" 12"));
		// 2147483648 is one more than Integer.MAX_VALUE, so a number too large for an int is
		// refused.
		assertFalse(R_P_ExaminerSadDetails.isValidInteger("2147483648"));
		assertFalse(R_P_ExaminerSadDetails.isValidInteger(null));
	}

	/**
	 * Any set that is not numbered fails here with ClassCastException.
	 */
	static KNumberedSubDataSet set(DataSet doc, String name) {
		return (KNumberedSubDataSet) doc.ds(name);
	}

	@Test
	void storeRebuildsWarehouseStockFromPreviousDocuments() throws Exception {
		D_asysad doc = PrintJobsTest.open("Modify");
		KNumberedSubDataSet stock = (KNumberedSubDataSet) doc.ds("WHS").ds("INT");
		// Both stock rows are marked "old" so the assertions can tell Store replaced them: one row
		// remains, built from the previous document.
		stock.at(1).ds("TAR").de("COD").tryToSetContent("old");
		stock.at(2).ds("TAR").de("COD").tryToSetContent("old");
		answers();
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of("Store is done"), seen());
		assertEquals(1, stock.countDocuments());
		DataSet row = stock.getDocument(1);
		assertEquals("1", row.ds("ITM").de("NBR").getString(""));
		// The ten-digit code matches the previous document form's 84713000 and 00 side by side.
		assertEquals("8471300000", row.ds("TAR").de("COD").getString(""));
		assertEquals("CTN01 W 310 2026 1", String.join(" ", row.ds("PRV").ds("IDE").ds("CUO").de("COD").getString(""),
				row.ds("PRV").ds("IDE").ds("REG").de("SER").getString(""), row.ds("PRV").ds("IDE").ds("REG").de("NBR").getString(""),
				row.ds("PRV").ds("IDE").ds("REG").de("YER").getString(""), row.ds("PRV").ds("ITM").de("NBR").getString("")));
		assertEquals("CN C001 120.5 10", String.join(" ", row.ds("CTY").de("COD").getString(""), row.ds("CMP").de("COD").getString(""),
				row.ds("QTY").de("WGT").getString(""), row.ds("QTY").de("SUP").getString("")));
	}

	private static String storeRefused(D_asysad doc) {
		answers();
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals("Store not sent", seen().get(1));
		return seen().get(0);
	}

	@Test
	void suspenseItemWithoutPreviousDocumentIsRefused() throws Exception {
		D_asysad doc = PrintJobsTest.open("Modify");
		set(doc, "PRV").deleteDocument(1);
		assertEquals("message: Please, specify previous document for the following items: [1]", storeRefused(doc));
	}

	@Test
	void differencesFromThePreviousDocumentAreRefused() throws Exception {
		D_asysad doc = PrintJobsTest.open("Modify");
		DataSet item = set(doc, "ITM").getDocument(1);
		// Each step keeps the earlier changes, and each refusal names the newest difference:
		// units, then weight, then tariff.
		item.ds("SUP").de("QTY").tryToSetContent("12");
		assertEquals("message: On item 1 - Supplementary units (12) are different from the one specified in previous document (10)",
				storeRefused(doc));
		item.ds("VIT").ds("WGT").de("NET").tryToSetContent("100");
		assertEquals("message: On item 1 - The weight (100) is different from the one specified in previous document (120.5)",
				storeRefused(doc));
		item.ds("TAR").ds("HSC").de("NB1").tryToSetContent("84714100");
		assertEquals("message: On item 1 - Tariff (8471410000) is different from the one specified in previous document (8471300000)",
				storeRefused(doc));
		// The middle part of "W&8471&1" becomes the tariff compared, so 8471 is reported instead
		// of the item's own code.
		item.ds("LNK").ds("PRV").de("DOC").tryToSetContent("W&8471&1");
		assertEquals("message: On item 1 - Tariff (8471) is different from the one specified in previous document (8471300000)",
				storeRefused(doc));
	}

	@Test
	void linkedTariffReplacesTheItemsAndSkipsTheOtherChecks() throws Exception {
		// System properties are shared by the whole JVM, so the finally clears this one before
		// later tests run.
		System.setProperty(".tar.config.NP", "2");
		try {
			D_asysad doc = PrintJobsTest.open("Modify");
			DataSet item = set(doc, "ITM").getDocument(1);
			item.ds("TAR").ds("HSC").de("NB1").tryToSetContent("84714100");
			item.ds("VIT").ds("WGT").de("NET").tryToSetContent("100");
			// The link carries the previous document's full tariff, and Store passes even though
			// the item's tariff and weight differ.
			item.ds("LNK").ds("PRV").de("DOC").tryToSetContent("W&8471300000&1");
			answers();
			onScreen(() -> DesktopMain.runOperation(doc, "Store"));
			assertEquals(List.of("Store is done"), seen());
		} finally {
			System.clearProperty(".tar.config.NP");
		}
	}

	@Test
	void previousDocumentOfAnotherItemOrADeletedOneIsNoLongerValid() throws Exception {
		D_asysad doc = PrintJobsTest.open("Modify");
		DataSet other = set(doc, "PRV").at(2);
		// Rank 2 copies rank 1's normal part, so only ARC tells them apart: 2 ties it to item 2, 5
		// to an item the message calls deleted.
		other.ds("normal").copyFrom(set(doc, "PRV").getDocument(1).ds("normal"));
		other.de("ARC").tryToSetContent(2);
		assertEquals("message: Previous document 2026 CTN01 W310 - 1 linked to item 2 is no longer valid, please delete the previous document",
				storeRefused(doc));
		other.de("ARC").tryToSetContent(5);
		assertEquals("message: Item 5 has been deleted, previous document 2026 CTN01 W310 - 1 should be deleted", storeRefused(doc));
	}
}

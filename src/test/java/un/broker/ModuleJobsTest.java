/*
 * Drives the broker's windows end to end and checks what a user would see. Each test opens a
 * document with open, then scripts the dialog responses with answers. It fires an event or runs an
 * operation inside onScreen, and asserts on the output read back with seen, waitFor or pdfText.
 * Some tests override a server answer through StandInServer.answer, and forgetAnswers resets those
 * overrides after every test.
 */
package un.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static un.broker.User.answers;
import static un.broker.User.onScreen;
import static un.broker.User.click;
import static un.broker.User.pdfText;
import static un.broker.User.seen;
import static un.broker.User.tick;
import static un.broker.User.type;
import static un.broker.User.waitFor;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.server.StandInServer;
import un.broker.admitmsel.client.rules.R_P_ExaminerAdmDetails;
import un.kernel.util.JasperPrintingToolClient;

/** The item selection, exit notes, date-to-date report, sections, selectivity lists and warehouse jobs. */
class ModuleJobsTest {

	/**
	 * module is the class path under un.broker. data names a properties file under stubs/data, or
	 * is null to open the document without data.
	 */
	static Document open(String module, String data) throws Exception {
		return onScreen(() -> DesktopMain.open("un.broker." + module, data == null ? null : "stubs/data/" + data + ".properties", "New")).getDocument();
	}

	/**
	 * Resets ids 257 and 2036 after each test, so an override set by one test does not reach the
	 * next.
	 */
	@AfterEach
	void forgetAnswers() {
		StandInServer.answer(257, null);
		StandInServer.answer(2036, null);
	}

	/**
	 * Fires event 2024 twice. With a registration number it expects a report naming the
	 * declaration. With NBR cleared it expects only the "not registered" message.
	 */
	@Test
	void showsExaminerDetailsOfItemSelectionUnlessUnregistered() throws Exception {
		Document doc = open("admitmsel.D_AdmItmSel", "admitmsel");
		answers();
		onScreen(() -> doc.fire(new KernelEvent(doc, 2024)));
		assertTrue(pdfText(waitFor("shown")).contains("Examiner details\nCTN01 2026 C 2048"));
		doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(null);
		answers();
		onScreen(() -> doc.fire(new KernelEvent(doc, 2024)));
		assertEquals(List.of("message: Empty report: Declaration not registered"), seen());
		assertTrue(R_P_ExaminerAdmDetails.isValidInteger("12"));
		assertFalse(R_P_ExaminerAdmDetails.isValidInteger("12a"));
	}

	/**
	 * Runs the print event twice with different dialog choices. Hard copy yields a shown PDF.
	 * E-mail to: yields one mail and a confirmation message whose wording must match exactly.
	 */
	@Test
	void printsAndMailsDetailExitNote() throws Exception {
		Document doc = open("detailexitnote.D_DetailExitNote", "detailexitnote");
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 2035)));
		assertTrue(pdfText(waitFor("shown")).contains("Detail Exit Note\nCTN01 2026 E 77"));
		answers(d -> { tick(d, "E-mail to:"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 2035)));
		assertEquals("mail sent to imports@acme.example cc broker@clear.example: Exit Of Goods, attached Item Exit Note of CTN01 2026 E 77",
				waitFor("mail"));
		assertEquals("message: Exit of Goods: Exit Note , \"CTN01 2026 E 77\" has be sent to \"imports@acme.example\"", waitFor("message"));
	}

	/**
	 * Storing gives the note a barcode first: IID zero-padded to 13 digits, so IID 42 becomes
	 * 0000000000042. Then the ticked print and mail happen, and Close closes the window.
	 */
	@Test
	void detailExitNoteStoredTakesBarcodeThenPrintsMailsAndCloses() throws Exception {
		Document doc = open("detailexitnote.D_DetailExitNote", "detailexitnote");
		answers(d -> { tick(d, "Print exit note document"); tick(d, "Send To External Email:"); click(d, "Close"); });
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		String instance = doc.de("IID").getString("");
		assertEquals(String.format("%013d", Integer.parseInt(instance)), doc.ds("IDE").de("BAR").getString(""));
		assertTrue(pdfText(waitFor("shown")).contains("Detail Exit Note\ninstance " + instance));
		assertTrue(waitFor("mail sent to imports@acme.example cc broker@clear.example: Exit Of Goods").endsWith("of CTN01 2026 E 77"));
		assertEquals("closed D_DetailExitNote - New", waitFor("closed"));
	}

	/**
	 * Server id 2036 answers null, so the print fails. The test expects one error message, and
	 * compares the set of open print dialogs before and after to prove no wait dialog is left
	 * open.
	 */
	@Test
	void detailExitNotePrintWithServerOutClosesTheWaitAndSaysSo() throws Exception {
		Set<Integer> waiting = JasperPrintingToolClient.openPrintDialogs();
		StandInServer.answer(2036, keys -> null);
		Document doc = open("detailexitnote.D_DetailExitNote", "detailexitnote");
		answers(d -> { tick(d, "Print exit note document"); click(d, "Keep open"); });
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of("message: ERROR on creating the report: ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
				seen());
		assertEquals(waiting, JasperPrintingToolClient.openPrintDialogs());
	}

	/**
	 * With company code C999, which has no mail address, mailing fails with an error message;
	 * Close and new then closes this note and opens a fresh one.
	 */
	@Test
	void detailExitNoteMailWithoutAddressFailsAndNewOpensAnother() throws Exception {
		Document doc = open("detailexitnote.D_DetailExitNote", "detailexitnote");
		doc.ds("CMP").de("COD").tryToSetContent("C999");
		answers(d -> { tick(d, "Send To External Email:"); click(d, "Close and new"); });
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of("message: Exit of Goods: There was an error during the sending of the external email.",
				"closed D_DetailExitNote - New", "opened D_DetailExitNote - New"), seen());
	}

	/**
	 * Ticks both print options and mail to a typed address. It expects a shown PDF, a condensed
	 * print, a mail whose attachments start with the document, and the window closed.
	 */
	@Test
	void itemExitNoteStoredPrintsBothWaysMailsAndCloses() throws Exception {
		Document doc = open("itemexitnote.D_ItemExitNote", "itemexitnote");
		answers(d -> {
			tick(d, "Print item exit note document");
			tick(d, "Print item exit note document, condensed");
			tick(d, "e-Mail to:");
			type(d, null, "x@acme.example");
			click(d, "Close");
		});
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertTrue(pdfText(waitFor("shown")).contains("ItemExitNote\nCTN01 2026 X 12"));
		assertEquals("printed D_ItemExitNote, condensed", waitFor("printed"));
		assertTrue(waitFor("mail").startsWith("mail sent to x@acme.example: Subject, attached [D_ItemExitNote 1"));
		assertEquals("closed D_ItemExitNote - New", waitFor("closed"));
	}

	/**
	 * Server id 257 answers with an empty result data set, so no PDF comes back and a print error
	 * message is expected; Keep open leaves the window as it is.
	 */
	@Test
	void itemExitNoteWithoutPdfReportsTheErrorAndStaysOpen() throws Exception {
		StandInServer.answer(257, stored -> new CommitedServerEvent(new DataSet("result"), 257));
		Document doc = open("itemexitnote.D_ItemExitNote", "itemexitnote");
		answers(d -> { tick(d, "Print item exit note document"); click(d, "Keep open"); });
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of("message: ERROR on creating the report: ERROR: Problem occur during the print creation on the server, please contact your administrator."),
				seen());
	}

	/**
	 * Store confirmed with OK mails the report for the stored period and then reports the store as
	 * done. Store with Cancel only reports done. Update, with no answers scripted, shows only its
	 * done message.
	 */
	@Test
	void dateToDateReportIsMailedOnceConfirmed() throws Exception {
		Document doc = open("printouts.DateToDate.D_DateToDate", "datetodate");
		answers(d -> click(d, "OK"));
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of("mail sent to reports@clear.example: Date to date report 2026-12-01 to 2026-12-15, attached PDF", "Store is done"), seen());
		answers(d -> click(d, "Cancel"));
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of("Store is done"), seen());
		answers();
		onScreen(() -> DesktopMain.runOperation(doc, "Update"));
		assertEquals(List.of("Update is done"), seen());
	}

	/**
	 * Expects the print first, then a mail to the typed address, then the window closed and a new
	 * one opened, in that order.
	 */
	@Test
	void sectionsStoredPrintsMailsAndOpensANewOne() throws Exception {
		Document doc = open("sections.D_Sections", null);
		answers(d -> { tick(d, "Print document"); tick(d, "e-Mail to:"); type(d, null, "s@clear.example"); click(d, "Close and new"); });
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals("printed D_Sections", seen().get(0));
		assertTrue(seen().get(1).startsWith("mail sent to s@clear.example: Subject, attached [D_Sections 1"));
		assertEquals(List.of("closed D_Sections - New", "opened D_Sections - New"), seen().subList(2, 4));
	}

	/**
	 * Ticking mail without typing an address records that no mail was sent for lack of a
	 * recipient; Keep open adds nothing else.
	 */
	@Test
	void selectivityListKeptOpenMailsNobodyWithoutAddress() throws Exception {
		Document doc = open("selectivitylists.D_selectivitylists", null);
		answers(d -> { tick(d, "e-Mail to:"); click(d, "Keep open"); });
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of("mail not sent: no recipient"), seen());
	}

	/**
	 * Runs the same check on all three warehouse documents. Keep open records nothing, and Close
	 * records one close entry named after the document.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "whschgowner.D_WhsChgOwner", "whsextdelay.D_WhsExtDelay", "whsextdly.D_WhsExtDly" })
	void warehouseOperationDoneClosesOrKeepsOpen(String module) throws Exception {
		Document doc = open(module, null);
		answers(d -> click(d, "Keep open"));
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of(), seen());
		answers(d -> click(d, "Close"));
		onScreen(() -> DesktopMain.runOperation(doc, "Store"));
		assertEquals(List.of("closed " + doc.getName() + " - New"), seen());
	}
}

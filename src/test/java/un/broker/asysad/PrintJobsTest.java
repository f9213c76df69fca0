/*
 * Exercises the print and mail jobs of a declaration (the declaration printout, the assessment
 * notice and the release order), each started by firing a kernel event on the document. The
 * dialogs a job opens are answered in order through User.answers: the first picks hard copy or
 * e-mail, and for declarations a second chooses the paper. A printout appears as a "shown" line
 * naming a PDF whose text pdfText reads; a mail appears as a 10033 request recorded by
 * StandInServer and read with lastRequest. Server answers that tests replace are cleared after
 * each test by forgetAnswers.
 */
package un.broker.asysad;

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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.server.StandInServer;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.rules.R_Print;

/** The declaration, its assessment notice and its release order, on paper or by e-mail. */
class PrintJobsTest {

	static D_asysad open(String operation) throws Exception {
		// Returns the document behind the opened window, which is what the rules fire events on.
		return (D_asysad) onScreen(() -> DesktopMain.open("un.broker.asysad.D_asysad", "stubs/data/asysad.properties", operation)).getDocument();
	}

	/**
	 * Walks the recorded requests from the newest back, so of several requests with one id the
	 * last is given; null when none was sent.
	 */
	static DataSet lastRequest(int id) {
		List<ServerEvent> requests = StandInServer.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).getID() == id) {
				return requests.get(i).getDataSet();
			}
		}
		return null;
	}

	@AfterEach
	void forgetAnswers() {
		// These are the request ids whose answers tests replace; clearing them keeps one test's
		// answer from reaching the tests after it.
		for (int id : new int[] { 10035, 10033, 4029 }) {
			StandInServer.answer(id, null);
		}
	}

	@Test
	void printsDeclarationAndContinuationOnBlankPaper() throws Exception {
		D_asysad doc = open("Modify");
		// The first step ticks hard copy in the output dialog; the second accepts the paper dialog
		// as it stands.
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); }, d -> click(d, "OK"));
		onScreen(() -> doc.fire(new KernelEvent(doc, 1055)));
		String first = waitFor("shown");
		// Event 1055 makes a second PDF as well; the first one holds the declaration page checked
		// below, and its text doubles as the failure message.
		waitFor("shown file:/tmp/PDF_2");
		assertTrue(pdfText(first).contains("Declaration\nCTN01 2026 C 2048, on blank paper"), pdfText(first));
	}

	@Test
	void printsFirstPageOnPrePrintedPaper() throws Exception {
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); }, d -> { click(d, "Print on pre-printed paper"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 2147)));
		assertTrue(pdfText(waitFor("shown")).contains("Declaration, first page\nCTN01 2026 C 2048, on pre-printed paper"));
		// The pause gives a possible second PDF time to be reported, so exactly one "shown" line
		// shows that only the first page is printed.
		Thread.sleep(300);
		assertEquals(1, seen().stream().filter(line -> line.startsWith("shown")).count());
	}

	@Test
	void sameRulePrintsAllPagesAfterFirstPage() throws Exception {
		VD_asysad vd = (VD_asysad) onScreen(() -> DesktopMain.open("un.broker.asysad.D_asysad", "stubs/data/asysad.properties", "Modify"));
		D_asysad doc = (D_asysad) vd.getDocument();
		// Both events go through this one R_Print instance, applied directly rather than fired on
		// the document.
		R_Print print = new R_Print(vd, doc);
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); }, d -> click(d, "OK"));
		onScreen(() -> print.apply(new KernelEvent(doc, 2147)));
		assertTrue(pdfText(waitFor("shown")).contains("Declaration, first page"));
		// answers is called again to queue the next two steps and move the mark, so waitFor does
		// not pick up the first print's line.
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); }, d -> click(d, "OK"));
		onScreen(() -> print.apply(new KernelEvent(doc, 1055)));
		assertTrue(pdfText(waitFor("shown file:/tmp/PDF_2")).contains("Declaration, continuation"));
	}

	@Test
	void cancelledPaperChoicePrintsNothing() throws Exception {
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); }, d -> click(d, "Cancel"));
		KernelEvent print = new KernelEvent(doc, 1055);
		onScreen(() -> doc.fire(print));
		// Cancelling the paper dialog still consumes the event, and nothing at all is reported: no
		// print, no message.
		assertTrue(print.isConsumed());
		assertTrue(seen().isEmpty(), seen().toString());
	}

	@Test
	void mailsDeclarationToCompanyWithDeclarantInCopy() throws Exception {
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "E-mail to:"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 1055)));
		// The request is read right after onScreen returns, so the mail request is made before the
		// fired event finishes.
		DataSet mail = lastRequest(10033);
		assertEquals("imports@acme.example", mail.de("TO").getString(""));
		assertEquals("broker@clear.example", mail.de("CC").getString(""));
		assertEquals("Declaration", mail.de("ATTACHMENT").getString(""));
		assertEquals("message: Declaration Assessment: Declaration Printout of document, \"CTN01 2026 C 2048\" has be sent to \"imports@acme.example\"",
				waitFor("message"));
	}

	@Test
	void addressesAtTopLevelComeBeforeEvtAndCopyDropsAddressee() throws Exception {
		// The lookup answer gives one company address at the top level and another inside EVT,
		// plus a declarant list in EVT that repeats the top-level one.
		StandInServer.answer(10035, criteria -> {
			DataSet result = new DataSet();
			result.add("CMP_EML").tryToSetContent("top@acme.example");
			result.seg("EVT").add("CMP_EML").tryToSetContent("evt@acme.example");
			result.ds("EVT").add("DEC_EML").tryToSetContent("top@acme.example,dec@clear.example");
			return new ServerEvent(result, 10035);
		});
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "E-mail to:"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 1055)));
		// The top-level address wins over EVT's, and the copy list drops the addressee, leaving
		// only the other declarant address.
		assertEquals("top@acme.example", lastRequest(10033).de("TO").getString(""));
		assertEquals("dec@clear.example", lastRequest(10033).de("CC").getString(""));
	}

	@Test
	void unknownCompanyLetsUserTypeTheAddressAndReportsServerRefusal() throws Exception {
		D_asysad doc = open("Modify");
		doc.ds("CMP").ds("CON").de("COD").tryToSetContent("C999");
		StandInServer.answer(10033, mail -> {
			ServerEvent refused = new ServerEvent(mail, 10033);
			refused.addError("refused");
			return refused;
		});
		// With a null tooltip, type writes into the dialog's first enabled, editable text field,
		// here the address for a company code the data does not know.
		answers(d -> { tick(d, "E-mail to:"); type(d, null, "me@example.org"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 1055)));
		assertEquals("me@example.org", lastRequest(10033).de("TO").getString(""));
		assertEquals("message: Declaration Assessment: There was an error during the sending of the external email.", waitFor("message"));
	}

	@Test
	void assessmentNoticeWarnsWhenNotAssessed() throws Exception {
		D_asysad doc = open("Modify");
		doc.ds("IDE").ds("AST").de("NBR").tryToSetContent(null);
		answers();
		onScreen(() -> doc.fire(new KernelEvent(doc, 4027)));
		// List.of compares the whole list, so the warning must be the only line since the mark.
		assertEquals(List.of("message: Warning: Declaration is not assessed."), seen());
	}

	@Test
	void printsAssessmentNotice() throws Exception {
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 4027)));
		assertTrue(pdfText(waitFor("shown")).contains("Assessment Notice\nCTN01 2026 C 2048"));
	}

	@Test
	void printsAssessmentNoticeOfAViewedDeclarationByItsKey() throws Exception {
		D_asysad doc = open("View");
		// The event's source is a key data set, not the document, and its INSTANCE_ID is passed on
		// in the 4027 request.
		DataSet key = new DataSet("INSTANCE_ID");
		key.setContent(7001);
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(key, 4027)));
		assertEquals("7001", lastRequest(4027).de("INSTANCE_ID").getString(""));
		assertTrue(pdfText(waitFor("shown")).contains("Assessment Notice"));
	}

	@Test
	void mailsAssessmentNotice() throws Exception {
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "E-mail to:"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 4027)));
		assertEquals("Assessment Notice", lastRequest(10033).de("ATTACHMENT").getString(""));
		assertTrue(waitFor("message").contains("Assessment Notice for document \"CTN01 2026 C 2048\" has be sent"));
	}

	@Test
	void releaseOrderIsRefusedBeforeAssessment() throws Exception {
		D_asysad doc = open("Modify");
		doc.ds("IDE").ds("AST").de("NBR").tryToSetContent(null);
		answers();
		KernelEvent release = new KernelEvent(doc, 4029);
		onScreen(() -> doc.fire(release));
		assertTrue(release.isConsumed());
		assertEquals(List.of("message: Cannot process Customs Release: Declaration not assessed"), seen());
	}

	@Test
	void printsReleaseOrder() throws Exception {
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 4029)));
		assertTrue(pdfText(waitFor("shown")).contains("Release Order\nCTN01 2026 C 2048"));
	}

	@Test
	void releaseOrderOfDeclarationWithoutItemsIsRefused() throws Exception {
		D_asysad doc = open("Modify");
		((so.kernel.core.KNumberedSubDataSet) doc.ds("ITM")).deleteDocument(1);
		((so.kernel.core.KNumberedSubDataSet) doc.ds("ITM")).deleteDocument(2);
		// With both items deleted the release order query finds nothing, so the job stops with a
		// message and no PDF.
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 4029)));
		assertEquals("message: Cannot process Customs Release: Operation not permitted. Release-Order query returned no data.", waitFor("message"));
		assertFalse(seen().stream().anyMatch(line -> line.startsWith("shown")));
	}

	@Test
	void releaseOrderWaitsForWaybillRelease() throws Exception {
		D_asysad doc = open("Modify");
		// An answer whose ERR holds this code becomes the waybill-pending refusal.
		StandInServer.answer(4029, data -> {
			DataSet result = new DataSet();
			result.add("ERR").tryToSetContent("NO_AGENT_CLEAR");
			return new ServerEvent(result, 4029);
		});
		answers(d -> { tick(d, "Hard copy"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 4029)));
		assertEquals("message: Cannot process Customs Release: Operation not permitted. Waybill release still pending.", waitFor("message"));
	}

	@Test
	void releaseOrderWithServerOutLetsUserTypeAddressAndReportsTheFailedMail() throws Exception {
		// Both answers return null, as if the server gave no reply; the user types the address and
		// the failed mail is reported.
		StandInServer.answer(10035, criteria -> null);
		StandInServer.answer(10033, mail -> null);
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "E-mail to:"); type(d, null, "me@example.org"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 4029)));
		assertEquals("message: Declaration Release: There was an error during the sending of the external email.", waitFor("message"));
	}

	@Test
	void releaseOrderThatFailsOrHasNoErrReportsTheMissingPrint() throws Exception {
		D_asysad doc = open("Modify");
		StandInServer.answer(4029, data -> {
			ServerEvent failed = new ServerEvent(data, 4029);
			failed.addError("failed");
			return failed;
		});
		// The first pass uses the error answer set above; each pass ends by replacing it with an
		// empty data set without ERR, and the second pass shows that this gives the same message.
		for (int answer = 0; answer < 2; answer++) {
			answers(d -> { tick(d, "Hard copy"); click(d, "OK"); });
			onScreen(() -> doc.fire(new KernelEvent(doc, 4029)));
			assertEquals("message: ERROR on creating the report: ERROR: Exception thrown during the print creation on the server, please contact your administrator.",
					waitFor("message"));
			StandInServer.answer(4029, data -> new ServerEvent(new DataSet(), 4029));
		}
	}

	@Test
	void mailsReleaseOrder() throws Exception {
		D_asysad doc = open("Modify");
		answers(d -> { tick(d, "E-mail to:"); click(d, "OK"); });
		onScreen(() -> doc.fire(new KernelEvent(doc, 4029)));
		assertEquals("Release of Declaration", lastRequest(10033).de("SUBJECT").getString(""));
		assertTrue(waitFor("message").contains("Release Order for document \"CTN01 2026 C 2048\" has be sent"));
	}
}

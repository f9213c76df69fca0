/*
 * Drives the attached documents pages of a declaration opened from the sample data file through
 * User's simulated typing, clicks and right-clicks, and checks the table rows and the lines the
 * host reports. Each test opens its own window with open, finds the page inside it, and reads the
 * table through rows as one pipe-joined string per row. Where a message box or another window's
 * request is expected, answers() is called just before the action: the message box is then closed
 * with OK, and waitFor only sees lines reported after that point.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static un.broker.User.answers;
import static un.broker.User.onScreen;
import static un.broker.User.click;
import static un.broker.User.find;
import static un.broker.User.findAll;
import static un.broker.User.rightClick;
import static un.broker.User.type;
import static un.broker.User.waitFor;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualDocument;
import un.adtcommons.client.swing.KTable;
import un.broker.asysad.client.VP_AttDoc;
import un.broker.asysad.client.VP_AttDocView;
import un.broker.asysad.client.VP_PreviousDocument;

/** The attached documents page, its read-only view, and the previous document form. */
class AttachedDocumentsTest {

	static KVisualDocument open(String operation) throws Exception {
		return onScreen(() -> DesktopMain.open("un.broker.asysad.D_asysad", "stubs/data/asysad.properties", operation));
	}

	/**
	 * Joins the cells of a row with "|" and writes null as an empty cell, so cells 1, null and
	 * "CO" give "1||CO"; a trailing "|" means the last column is empty.
	 */
	static List<String> rows(JTable table) {
		List<String> rows = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			StringBuilder text = new StringBuilder();
			for (int column = 0; column < table.getColumnCount(); column++) {
				text.append(column == 0 ? "" : "|").append(table.getValueAt(row, column) == null ? "" : table.getValueAt(row, column));
			}
			rows.add(text.toString());
		}
		return rows;
	}

	/**
	 * Takes the first text component with exactly this tooltip; get throws NoSuchElementException
	 * when no field has it.
	 */
	static String text(Container page, String tooltip) {
		return findAll(page, JTextComponent.class).stream().filter(f -> tooltip.equals(f.getToolTipText())).findFirst().get().getText();
	}

	@Test
	void addsAnAttachedDocumentToTheItemNamed() throws Exception {
		VP_AttDoc page = find(open("Modify"), VP_AttDoc.class);
		JTable table = find(page, KTable.class);
		// Column 5 of the first two rows is read back from the table itself, so only the third
		// row's empty value is pinned down.
		assertEquals(List.of("1|N935|Invoice||INV 2026/114|" + table.getValueAt(0, 5), "2|E001|Exemption certificate|EXEMPTION|2026 15|"
				+ table.getValueAt(1, 5), "2|C100|Certificate of origin||CO 22|"), rows(table));
		type(page, "Item Number", "1");
		type(page, "Attached Document - Code", "N380");
		type(page, "Attached Document - Reference", "PL 7");
		click(page, "New");
		// The new row lands at index 1, after the existing item 1 row and ahead of item 2's, with
		// the description and the fourth column empty.
		assertEquals("1|N380|||PL 7|", rows(table).get(1));
		assertEquals("", text(page, "Item Number"));
		assertEquals("", text(page, "Attached Document - Reference"));
	}

	@Test
	void attachedDocumentOfAMissingItemIsRefused() throws Exception {
		VP_AttDoc page = find(open("Modify"), VP_AttDoc.class);
		type(page, "Item Number", "9");
		// No steps are queued, yet the watcher still closes the refusal's message box with OK, and
		// the mark set here keeps older lines out of waitFor.
		answers();
		click(page, "New");
		assertEquals("message: Item 9 does not exist", waitFor("message"));
		assertEquals(3, find(page, KTable.class).getRowCount());
	}

	@Test
	void modifiesThenRefreshesAnAttachedDocument() throws Exception {
		VP_AttDoc page = find(open("Modify"), VP_AttDoc.class);
		JTable table = find(page, KTable.class);
		// Row 2 is item 2's certificate of origin; click finds the popup's Modify item because
		// button searches every window as well as the page.
		rightClick(table, 2);
		click(page, "Modify");
		assertEquals("2", text(page, "Item Number"));
		assertEquals("CO 22", text(page, "Attached Document - Reference"));
		// While a row is being edited the page's first KButton is hidden; Refresh writes the edit
		// back into row 2 and shows the button again.
		assertFalse(find(page, so.swing.KButton.class).isVisible());
		type(page, "Attached Document - Reference", "CO 23");
		click(page, "Refresh");
		assertEquals("2|C100|Certificate of origin||CO 23|", rows(table).get(2));
		assertEquals("", text(page, "Attached Document - Reference"));
		assertTrue(find(page, so.swing.KButton.class).isVisible());
	}

	@Test
	void deletesAnAttachedDocument() throws Exception {
		VP_AttDoc page = find(open("Modify"), VP_AttDoc.class);
		JTable table = find(page, KTable.class);
		rightClick(table, 0);
		click(page, "Delete");
		assertEquals(2, table.getRowCount());
		assertTrue(rows(table).get(0).startsWith("2|E001"));
	}

	/**
	 * Selects the row by right-click and picks the view item from the popup that opens.
	 */
	static void view(Container page, int row) {
		rightClick(find(page, KTable.class), row);
		click(page, "View eScan-Document");
	}

	/** The view action on the scan, the exemption and the other attached document. */
	static void assertViewOutcomes(Container page, String alert) {
		// Each view gets its own answers() call, so waitFor sees only that view's line; without it
		// the second waitFor("asked") would return the first row's line again.
		answers();
		view(page, 0);
		// The host reports "asked to open" when opening the requested class fails; the keys show
		// what each row passes on: the scan's instance id, or the exemption's code, year and
		// number.
		assertEquals("asked to open un.asyscan.scan.D_Scan (View) {instanceId=5}", waitFor("asked"));
		answers();
		view(page, 1);
		assertEquals("asked to open un.asyexemption.exemption.D_Exemption (View) {EXO_COD=E001, REG_YER=2026, REG_NBR=15}", waitFor("asked"));
		answers();
		view(page, 2);
		// The third row leads to an alert, whose text differs between the Modify page and the
		// read-only view, so the caller supplies it.
		assertEquals("message: ALERT: " + alert, waitFor("message"));
	}

	@Test
	void viewOpensTheScanOrLooksTheExemptionUpOrAlerts() throws Exception {
		assertViewOutcomes(find(open("Modify"), VP_AttDoc.class), "No Scan avaiable for this document");
	}

	@Test
	void viewedDeclarationListsAttachedDocumentsReadOnly() throws Exception {
		VP_AttDocView page = find(open("View"), VP_AttDocView.class);
		assertTrue(findAll(page, VP_AttDoc.class).isEmpty());
		assertEquals("2|C100|Certificate of origin||CO 22|", rows(find(page, KTable.class)).get(2));
		assertViewOutcomes(page, "Selected record is not for a Scan document");
	}

	@Test
	void previousDocumentFormListsThePreviousDocuments() throws Exception {
		VP_PreviousDocument page = find(open("Modify"), VP_PreviousDocument.class);
		assertEquals(List.of("1|CTN01|W|310|2026|1|84713000|00||120.5|10|CN"), rows(find(page, KTable.class)));
	}
}

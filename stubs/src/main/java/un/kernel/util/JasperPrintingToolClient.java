/*
 * Stand-in for the shared library's print tool. The host's print-progress dialog is not rebuilt,
 * only which of them are open is kept; a zipped PDF is unzipped to a file and shown.
 */
package un.kernel.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import so.kernel.client.OSBrowser;

public class JasperPrintingToolClient {

	private static int dialogs;
	private static final Set<Integer> open = ConcurrentHashMap.newKeySet();

	public static synchronized int startPrintDialog() {
		open.add(++dialogs);
		return dialogs;
	}

	public static void endPrintDialog(int dialogId) {
		open.remove(dialogId);
	}

	/** The print dialogs started and not yet ended. */
	public static Set<Integer> openPrintDialogs() {
		return Set.copyOf(open);
	}

	public static void showZippedPDFPrint(byte[] zippedPDF) {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zippedPDF))) {
			File pdf = File.createTempFile("PDF", ".pdf");
			Files.write(pdf.toPath(), in.readAllBytes());
			OSBrowser.displayURL(pdf.toURI().toString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Stand-in for the shared library's print tool. The host's print-progress dialog is not rebuilt;
 * a zipped PDF is unzipped to a file and shown.
 */
package un.kernel.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import so.kernel.client.OSBrowser;

public class JasperPrintingToolClient {

	private static int dialogs;

	public static synchronized int startPrintDialog() {
		return ++dialogs;
	}

	public static void endPrintDialog(int dialogId) {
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

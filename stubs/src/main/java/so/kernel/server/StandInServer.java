/*
 * Stand-in for the remote server (it is not to be had). It answers each event the project sends,
 * computed from the request, the document and small data files: an address book
 * (stubs/data/addresses.properties, or the file named by the "addressbook" property), one-page
 * PDFs naming the report and the document reference (gzipped where the caller unzips), mails
 * reported as sent, and BAR and IID on a commit. It records each request; a test may install its
 * own answer for an id.
 */
package so.kernel.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.rules.DocumentRead_Item;

public class StandInServer {

	/** The date-to-date report's middle event. */
	public static final int DATE_TO_DATE_REPORT = 2060;

	private static final List<ServerEvent> requests = new ArrayList<>();
	private static final Map<Integer, Function<DataSet, ServerEvent>> answers = new ConcurrentHashMap<>();
	private static int instances = 1000;

	public static synchronized List<ServerEvent> requests() {
		return new ArrayList<>(requests);
	}

	/** Installs an answer for an id in place of the computed one; null takes it away. */
	public static void answer(int id, Function<DataSet, ServerEvent> answer) {
		if (answer == null) {
			answers.remove(id);
		} else {
			answers.put(id, answer);
		}
	}

	public static TransactionEvent middleEvent(Document document, int id, DataSet data) {
		ServerEvent answer = answer(id, data, document);
		return answer.hasErrors() ? new TransactionEvent(null, new Exception(String.join(", ", answer.getErrors())))
				: new TransactionEvent(answer.getDataSet(), null);
	}

	public static ServerEvent serverEvent(ServerEvent request) {
		return answer(request.getID(), request.getDataSet(), null);
	}

	/** Stores the document: a new instance id, its barcode, and the document's PDF. */
	public static synchronized CommitedServerEvent commit(Document document, Operation operation) {
		requests.add(new ServerEvent(document, operation.getID()));
		if (answers.containsKey(operation.getID())) {
			return (CommitedServerEvent) answers.get(operation.getID()).apply(document);
		}
		int instance = ++instances;
		DataSet result = new DataSet("result");
		result.add("IID").tryToSetContent(instance);
		result.add("BAR").tryToSetContent(String.format("%013d", instance));
		result.add("PDF").tryToSetContent(zip(pdf(document.getName().substring(2), reference(document))));
		return new CommitedServerEvent(result, operation.getID());
	}

	private static synchronized ServerEvent answer(int id, DataSet data, Document document) {
		requests.add(new ServerEvent(data, id));
		if (answers.containsKey(id)) {
			return answers.get(id).apply(data);
		}
		DataSet result = new DataSet("result");
		ServerEvent answer = new ServerEvent(result, id);
		switch (id) {
		case 10035:
		case 2040:
			Properties book = properties(System.getProperty("addressbook", "stubs/data/addresses.properties"));
			put(result, "CMP_EML", book.getProperty("CMP." + value(data, "CMP/COD")));
			put(result, "DEC_EML", book.getProperty("DEC." + value(data, "DEC/COD")));
			break;
		case 10033:
		case 2039:
			if (value(data, "TO").isBlank()) {
				answer.addError("No recipient");
			} else {
				DesktopMain.report("mail sent to " + value(data, "TO") + (value(data, "CC").isEmpty() ? "" : " cc " + value(data, "CC"))
						+ ": " + value(data, "SUBJECT") + ", attached " + value(data, "ATTACHMENT") + " of " + value(data, "DOC_REF"));
			}
			break;
		case 10034:
			put(result, "ERR", value(document, "IDE/AST/NBR").isEmpty() ? "Declaration not assessed" : null);
			break;
		case 1055:
		case 4135:
			String reference = reference(data) + ", on " + ("true".equals(value(data, "BCK_GRD")) ? "blank" : "pre-printed") + " paper";
			put(result, "PDF1", pdf(id == 1055 ? "Declaration" : "Declaration, first page", reference));
			put(result, "PDF2", id == 1055 ? pdf("Declaration, continuation", reference) : null);
			break;
		case 4027:
			put(result, "PDF", zip(pdf("Assessment Notice", reference(document != null ? document : data))));
			break;
		case 4029:
			boolean empty = document != null && ((KNumberedSubDataSet) document.ds("ITM")).countDocuments() == 0;
			put(result, "ERR", empty ? "EMPTY" : null);
			put(result, "PDF", empty ? null : zip(pdf("Release Order", reference(document != null ? document : data))));
			break;
		case 11037:
		case 2024:
			boolean registered = !value(data, "IDE/REG/NBR").isEmpty();
			put(result, "ERR", registered ? null : "NOT_REGISTERED");
			put(result, "PDF", registered ? pdf("Examiner details", reference(data)) : null);
			break;
		case 2035:
			put(result, "PDF", zip(pdf("Detail Exit Note", reference(document))));
			break;
		case 2036:
			String instance = value(data, "KEY/INSTANCE_ID");
			DataSet print = new DataSet("print");
			put(print, "PDF1", zip(pdf("Detail Exit Note", "instance " + instance)));
			result.setContent(new DocumentRead_Item(instance.isEmpty() ? 3 : 1, print));
			answer.setDestination(data);
			break;
		case 10036:
			DataSet keys = new DataSet("keys");
			put(keys, "EXO_COD", value(data, "EXO/COD"));
			put(keys, "REG_YER", value(data, "REG/YER"));
			put(keys, "REG_NBR", value(data, "REG/NBR"));
			answer = new ServerEvent(keys, id);
			break;
		case DATE_TO_DATE_REPORT:
			String period = value(document, "DAT/FRM") + " to " + value(document, "DAT/TO");
			put(result, "PDF", zip(pdf("Date to date report", period)));
			DesktopMain.report("mail sent to " + value(document, "EML") + ": Date to date report " + period + ", attached PDF");
			break;
		default:
			answer.addError("Unknown event " + id);
		}
		return answer;
	}

	private static void put(DataSet set, String name, Object value) {
		if (value != null) {
			set.add(name).tryToSetContent(value);
		} else if (!name.endsWith("_EML")) {
			set.add(name);
		}
	}

	/** The value at the path, looking under "normal" where a name is not found; "" when empty. */
	static String value(DataSet set, String path) {
		String[] names = path.split("/");
		for (int i = 0; set != null && i < names.length - 1; i++) {
			set = set.ds(names[i]) != null || set.ds("normal") == null ? set.ds(names[i]) : set.ds("normal").ds(names[i]);
		}
		String last = names[names.length - 1];
		DataField field = set == null ? null : set.de(last) != null || set.ds("normal") == null ? set.de(last) : set.ds("normal").de(last);
		return field == null ? "" : field.getString("");
	}

	static String reference(DataSet set) {
		StringBuilder reference = new StringBuilder();
		for (String path : new String[] { "IDE/CUO/COD", "IDE/YEA", "DEC/REF/YER", "IDE/REG/YER", "IDE/REG/SER", "IDE/SER", "IDE/REG/NBR", "IDE/NBR" }) {
			String value = value(set, path);
			reference.append(value.isEmpty() || reference.length() == 0 ? "" : " ").append(value);
		}
		return reference.length() == 0 ? set.toString() : reference.toString();
	}

	private static Properties properties(String file) {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(file))) {
			properties.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties;
	}

	/** A PDF of one page naming the report and the reference. */
	static byte[] pdf(String report, String reference) {
		try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDPage page = new PDPage();
			pdf.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
				text.beginText();
				text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
				text.newLineAtOffset(72, 720);
				text.showText(report);
				text.newLineAtOffset(0, -24);
				text.showText(reference);
				text.endText();
			}
			pdf.save(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] zip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
			zip.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}

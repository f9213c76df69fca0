/*
 * Stand-in for the host framework's desktop (the host program is not to be had). It opens a
 * document class with a data file under an operation and shows its visual document; it fires the
 * event or runs the operation that a user's button would; and it does what the host does with the
 * events no rule takes: closing, opening, mailing, printing. Each thing a user would see is also
 * printed as one line on standard output.
 *
 * Start: DesktopMain <document class> <data file or -> <operation> [<event id> | <operation to run>]
 */
package so.kernel.client;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import so.kernel.core.BinderShortcut;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.StandInServer;

public class DesktopMain extends JFrame {

	private static final long serialVersionUID = 1L;
	private static DesktopMain instance;
	private static final List<String> seen = Collections.synchronizedList(new ArrayList<>());
	private static final Map<Document, KVisualDocument> windows = new HashMap<>();
	private final JDesktopPane desktop = new JDesktopPane();

	private DesktopMain() {
		super("Customs brokerage");
		setContentPane(desktop);
		setSize(1100, 800);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	public static synchronized DesktopMain sharedInstance() {
		if (instance == null) {
			instance = new DesktopMain();
			instance.setVisible(true);
		}
		return instance;
	}

	/** Prints what a user sees, and keeps it. */
	public static void report(String line) {
		System.out.println(line);
		seen.add(line);
	}

	public static List<String> seen() {
		synchronized (seen) {
			return new ArrayList<>(seen);
		}
	}

	public static BinderShortcut getBinderShortcut(String name) {
		return new BinderShortcut(name, 0);
	}

	public static JInternalFrame[] getAllInternalFrame() {
		return sharedInstance().desktop.getAllFrames();
	}

	/** Opens the document class with the data file (or none) under the operation, in its window. */
	public static KVisualDocument open(String className, String dataFile, String operation) throws Exception {
		Document document = (Document) Class.forName(className).getConstructor().newInstance();
		if (dataFile != null) {
			load(document, dataFile);
		}
		document.setStartedOperation(Operation.named(operation));
		int dot = className.lastIndexOf('.');
		String visualName = className.substring(0, dot) + ".client.V" + className.substring(dot + 1);
		KVisualDocument vd = (KVisualDocument) Class.forName(visualName).getConstructors()[0].newInstance(document);
		vd.setTitle(document.getName() + " - " + operation);
		windows.put(document, vd);
		sharedInstance().desktop.add(vd);
		vd.setVisible(true);
		report("opened " + vd.getTitle());
		return vd;
	}

	/** Sets the values of a data file: lines "PATH=value", PATH naming ranks of numbered sets. */
	static void load(Document document, String file) throws IOException {
		Properties values = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(file))) {
			values.load(reader);
		}
		for (String key : values.stringPropertyNames()) {
			String[] path = key.split("/");
			DataSet set = document;
			for (int i = 0; i < path.length - 1 && set != null; i++) {
				set = set instanceof KNumberedSubDataSet && path[i].matches("\\d+")
						? ((KNumberedSubDataSet) set).at(Integer.parseInt(path[i]))
						: set.ds(path[i]);
			}
			DataField field = set == null ? null : set.de(path[path.length - 1]);
			if (field == null || !field.tryToSetContent(values.getProperty(key))) {
				throw new IllegalArgumentException(file + ": " + key);
			}
		}
	}

	/** Runs an operation as its button does: verify, commit on the server, then operation done. */
	public static void runOperation(Document document, String name) {
		Operation operation = Operation.named(name);
		PrepareDocumentToSendEvent verify = new PrepareDocumentToSendEvent(document, operation);
		document.fire(verify);
		if (verify.isConsumed()) {
			report(name + " not sent");
			return;
		}
		ServerEvent answer = StandInServer.commit(document, operation);
		document.setDocumentCommited(true);
		document.fire(new OperationDoneEvent(document, operation, answer));
	}

	/** What the host does with an event that no rule consumed. */
	public static void handle(KernelEvent event) {
		if (event instanceof DoCloseEvent) {
			KVisualDocument vd = windows.remove(((DoCloseEvent) event).getDocument());
			if (vd != null) {
				vd.dispose();
				report("closed " + vd.getTitle());
			}
		} else if (event instanceof StartOperationEvent) {
			StartOperationEvent start = (StartOperationEvent) event;
			try {
				Class.forName(start.getClassName()).asSubclass(Document.class);
				open(start.getClassName(), null, start.getOperation().getName());
			} catch (Exception e) {
				report("asked to open " + start.getClassName() + " (" + start.getOperation().getName() + ") " + start.getKeys());
			}
		} else if (event instanceof SendMailEvent) {
			SendMailEvent mail = (SendMailEvent) event;
			report(mail.getTo().isEmpty() ? "mail not sent: no recipient"
					: "mail sent to " + String.join(",", mail.getTo()) + ": " + mail.getSubject() + ", attached " + mail.getAttachments());
		} else if (event.getID() == 1034 || event.getID() == 2025) {
			report("printed " + ((Document) event.getSource()).getName() + (event.getID() == 2025 ? ", condensed" : ""));
		} else if (event instanceof OperationDoneEvent) {
			report(((OperationDoneEvent) event).getFinalAction().getHumanName() + " is done");
		}
	}

	/** Opens the document and does what the user's button would, on the event thread. */
	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				Document document = open(args[0], "-".equals(args[1]) ? null : args[1], args[2]).getDocument();
				if (args.length > 3 && args[3].matches("-?\\d+")) {
					document.fire(new KernelEvent(document, Integer.parseInt(args[3])));
				} else if (args.length > 3) {
					runOperation(document, args[3]);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}

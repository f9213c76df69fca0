package un.broker;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import so.kernel.client.DesktopMain;

/**
 * Answers the dialogs a job opens as a user would: the next modal dialogs get the given answers in
 * order, and a message box is closed with OK. It also reads what the host showed since.
 */
public final class User {

	private static final Queue<Consumer<Container>> answers = new ConcurrentLinkedQueue<>();
	private static final Set<Window> answering = ConcurrentHashMap.newKeySet();
	private static final Set<Window> before = ConcurrentHashMap.newKeySet();
	private static int mark;

	static {
		Thread watcher = new Thread(User::watch);
		watcher.setDaemon(true);
		watcher.start();
	}

	/** The answers of the next dialogs; what the host shows is read from here on. */
	@SafeVarargs
	public static void answers(Consumer<Container>... steps) {
		answers.clear();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				before.add(window);
			}
		}
		answers.addAll(List.of(steps));
		mark = DesktopMain.seen().size();
	}

	private static void watch() {
		while (true) {
			for (Window window : Window.getWindows()) {
				if (!window.isShowing()) {
					before.remove(window);
				} else if (window instanceof Dialog && ((Dialog) window).isModal() && !answering.contains(window)) {
					Consumer<Container> step = find(window, JOptionPane.class) != null ? d -> click(d, "OK")
							: before.contains(window) ? null : answers.poll();
					if (step != null) {
						answering.add(window);
						SwingUtilities.invokeLater(() -> {
							try {
								step.accept(window);
							} catch (AssertionError e) {
								System.out.println("answer failed on " + ((Dialog) window).getTitle() + ": " + e);
								throw e;
							} finally {
								answering.remove(window);
							}
						});
					}
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container container, Class<T> type) {
		List<T> found = findAll(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add((T) component);
			}
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}

	/** Clicks the showing button, box or menu item of this text. */
	public static void click(Container container, String text) {
		onScreen(() -> button(container, text).doClick());
	}

	/** Ticks the box or radio button of this text. */
	public static void tick(Container container, String text) {
		onScreen(() -> {
			if (!button(container, text).isSelected()) {
				button(container, text).doClick();
			}
		});
	}

	private static AbstractButton button(Container container, String text) {
		List<AbstractButton> buttons = findAll(container, AbstractButton.class);
		for (Window window : Window.getWindows()) {
			buttons.addAll(findAll(window, AbstractButton.class));
		}
		return buttons.stream().filter(b -> b.isShowing() && text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text));
	}

	/** Types into the first field that can be typed in, or the field of this tooltip. */
	public static void type(Container container, String tooltip, String text) {
		onScreen(() -> {
			for (JTextComponent field : findAll(container, JTextComponent.class)) {
				if (field.isEnabled() && field.isEditable() && (tooltip == null || tooltip.equals(field.getToolTipText()))) {
					field.setText(text);
					return;
				}
			}
			throw new AssertionError("no field " + tooltip);
		});
	}

	/** Right-clicks the row of the table. */
	public static void rightClick(JTable table, int row) {
		onScreen(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, 5, table.getCellRect(row, 0, true).y + 5, 1, true, MouseEvent.BUTTON3)));
	}

	/** Does what a user's click would, on the event thread. */
	public static void onScreen(Runnable action) {
		onScreen(() -> {
			action.run();
			return null;
		});
	}

	public static <T> T onScreen(Callable<T> action) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return action.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		AtomicReference<T> result = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> result.set(onScreen(action)));
		} catch (Exception e) {
			throw new AssertionError(e.getCause());
		}
		return result.get();
	}

	/** What the host showed since the answers were given. */
	public static List<String> seen() {
		List<String> seen = DesktopMain.seen();
		return seen.subList(Math.min(mark, seen.size()), seen.size());
	}

	/** Waits for a line the host shows that starts with the text, and gives it. */
	public static String waitFor(String start) {
		for (int i = 0; i < 200; i++) {
			for (String line : seen()) {
				if (line.startsWith(start)) {
					return line;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		return fail("not shown: " + start + " in " + seen());
	}

	/** The text of the PDF named in a "shown" line. */
	public static String pdfText(String shownLine) throws Exception {
		try (PDDocument pdf = Loader.loadPDF(new File(URI.create(shownLine.substring("shown ".length()))))) {
			return new PDFTextStripper().getText(pdf);
		}
	}
}

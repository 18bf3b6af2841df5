package testsupport;

import static testsupport.Swing.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * Gets tests past modal dialogs. A Swing timer (it also runs while a modal dialog blocks) looks
 * for showing dialogs that hold a JOptionPane, records the message text and answers them:
 * with the next queued answer, or else with the default (OK / YES / the initial option).
 * <ul>
 * <li>an Integer answer is an option value (JOptionPane.YES_OPTION, NO_OPTION, CANCEL_OPTION,
 * OK_OPTION), or the index of the option for dialogs with their own options;</li>
 * <li>a String answer is typed into an input dialog (then OK), or picks the option with that text.</li>
 * </ul>
 * With closeOthers(true) it also disposes other modal dialogs (file choosers, create dialogs);
 * their titles are recorded in messages() as "[title]".
 *
 * <pre>
 * DialogWatcher w = DialogWatcher.start().answer(JOptionPane.YES_OPTION);
 * try { ...press the button... } finally { w.stop(); }
 * assertTrue(w.saw("saved"));
 * </pre>
 */
public final class DialogWatcher {
	private final LinkedList<Object> answers = new LinkedList<Object>();
	private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private final Map<Object, Boolean> handled = new WeakHashMap<Object, Boolean>();
	private final Map<Object, Boolean> seen = new WeakHashMap<Object, Boolean>();
	/** the answer given to a dialog, and the ticks since: given again while the dialog stays up */
	private final Map<Object, Object[]> given = new WeakHashMap<Object, Object[]>();
	private volatile boolean closeOthers;
	private final Timer timer;

	private DialogWatcher() {
		timer = new Timer(100, e -> poll());
	}

	public static DialogWatcher start() {
		DialogWatcher watcher = new DialogWatcher();
		watcher.timer.start();
		return watcher;
	}

	/** queues answers for the next dialogs, in order */
	public DialogWatcher answer(Object... next) {
		synchronized (answers) {
			Collections.addAll(answers, next);
		}
		return this;
	}

	/** also dispose modal dialogs that hold no JOptionPane */
	public DialogWatcher closeOthers(boolean close) {
		closeOthers = close;
		return this;
	}

	/** the texts of the dialogs answered so far */
	public List<String> messages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	/** whether some message contains the text */
	public boolean saw(String text) {
		for (String message : messages()) {
			if (message.contains(text)) {
				return true;
			}
		}
		return false;
	}

	public void stop() {
		timer.stop();
	}

	private void poll() {
		for (Window window : Window.getWindows()) {
			if (!(window instanceof Dialog)) {
				continue;
			}
			if (!window.isShowing()) {
				handled.remove(window); // a dialog shown again is handled again
				seen.remove(window);
				given.remove(window);
				continue;
			}
			if (handled.containsKey(window)) {
				Object[] answer = given.get(window);
				if (answer != null) {
					answer[1] = (Integer) answer[1] + 1;
					if ((Integer) answer[1] % 10 == 0) {
						reply(find(JOptionPane.class, window), answer[0]); // the answer did not take
					}
				}
				continue;
			}
			if (seen.put(window, Boolean.TRUE) == null) {
				continue; // answered on the next tick: a JOptionPane resets its value when its componentShown event comes
			}
			JOptionPane pane = find(JOptionPane.class, window);
			if (pane != null) {
				handled.put(window, Boolean.TRUE);
				messages.add(text(pane.getMessage()));
				Object next;
				synchronized (answers) {
					next = answers.poll();
				}
				given.put(window, new Object[] { next, 0 });
				reply(pane, next);
			} else if (closeOthers && ((Dialog) window).isModal()) {
				handled.put(window, Boolean.TRUE);
				messages.add("[" + ((Dialog) window).getTitle() + "]");
				window.dispose();
			}
		}
	}

	private static void reply(JOptionPane pane, Object answer) {
		Object[] options = pane.getOptions();
		if (pane.getWantsInput()) {
			JTextComponent field = find(JTextComponent.class, pane);
			JComboBox<?> combo = find(JComboBox.class, pane);
			Object input = answer instanceof String ? answer
					: field != null ? field.getText()
					: combo != null ? combo.getSelectedItem() : pane.getInitialSelectionValue();
			if (answer instanceof Integer && (Integer) answer != JOptionPane.OK_OPTION) {
				pane.setValue(answer); // cancel
				return;
			}
			pane.setInputValue(input);
			pane.setValue(JOptionPane.OK_OPTION);
		} else if (options != null && options.length > 0) {
			Object value = pane.getInitialValue() != null ? pane.getInitialValue() : options[0];
			if (answer instanceof Integer) {
				value = options[(Integer) answer];
			} else if (answer != null) {
				for (Object option : options) {
					if (String.valueOf(option).equals(answer)) {
						value = option;
					}
				}
			}
			pane.setValue(value);
		} else {
			pane.setValue(answer instanceof Integer ? answer : Integer.valueOf(JOptionPane.OK_OPTION));
		}
	}

	private static String text(Object message) {
		if (message instanceof Object[]) {
			StringBuilder text = new StringBuilder();
			for (Object part : (Object[]) message) {
				text.append(text(part)).append('\n');
			}
			return text.toString();
		}
		if (message instanceof Component) {
			StringBuilder text = new StringBuilder();
			collectText((Component) message, text);
			return text.toString();
		}
		return String.valueOf(message);
	}

	private static void collectText(Component c, StringBuilder text) {
		if (c instanceof JLabel) {
			text.append(((JLabel) c).getText()).append('\n');
		} else if (c instanceof JTextComponent) {
			text.append(((JTextComponent) c).getText()).append('\n');
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collectText(child, text);
			}
		}
	}
}

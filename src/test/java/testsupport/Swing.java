package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/** Driving the program's screens from tests: their private fields, the event thread, buttons, fields and file choosers. */
public final class Swing {
	private Swing() {
	}

	public interface Run {
		void run() throws Exception;
	}

	/** the private field of o (declared in its class or a superclass) */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static <T> T get(Object o, String name, Class<T> type) {
		return type.cast(get(o, name));
	}

	/**
	 * runs the call on the event thread (directly when already on it) and returns its value; a checked
	 * exception it throws is thrown again here, an unchecked one comes out of invokeAndWait as its
	 * InvocationTargetException
	 */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void edt(Run run) throws Exception {
		onEdt(() -> {
			run.run();
			return null;
		});
	}

	/** presses the screen's button (the field of that name) on the event thread */
	public static void click(Object screen, String button) throws Exception {
		edt(() -> get(screen, button, AbstractButton.class).doClick());
	}

	/** the first component of the type in c */
	public static <T> T find(Class<T> type, Component c) {
		return find(type, c, null);
	}

	/** the first component of the type in c (a button: with the text) */
	public static <T> T find(Class<T> type, Component c, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(type, child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** leaves the field as a user does: its focus listeners see the focus lost */
	public static void leave(JTextComponent field) throws Exception {
		edt(() -> {
			for (FocusListener l : field.getFocusListeners()) {
				l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			}
		});
	}

	/** types the text into the field and leaves it */
	public static void leave(JTextComponent field, String text) throws Exception {
		edt(() -> {
			field.setText(text);
			leave(field);
		});
	}

	/** while it runs, the first file chooser dialog that shows gets the file picked and approved */
	public static Timer chooseFile(File file) {
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				JFileChooser fc = window instanceof JDialog && window.isShowing() ? find(JFileChooser.class, window) : null;
				if (fc != null) {
					timer.stop();
					fc.setSelectedFile(file);
					fc.approveSelection();
				}
			}
		});
		timer.start();
		return timer;
	}
}

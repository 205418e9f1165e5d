package selveVan;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import com.sun.net.httpserver.HttpServer;

import selveVan.utils.JHEDUDialog;
import selveVan.utils.JHEDUFrame;
import stubs.Server;
import toolbar.item.Item;

/**
 * Base of the tests that run the program: the stand-in server at IPServeur's address, a user who
 * answers every message with OK and notes it, and lookups of the program's windows.
 */
public class Desktop {
	static final String ALICE = "Alice#2024pwd";
	static final ResourceBundle MESSAGES = ResourceBundle.getBundle("MessagesRC");
	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private static final Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
	private static HttpServer server;
	private static Thread user;

	/** From now on, every message is answered with OK and noted. */
	static synchronized void answerMessages() {
		if (user != null)
			return;
		user = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JHEDUDialog && w.isShowing() && answered.add(w)) {
						messages.add(message((JHEDUDialog) w));
						SwingUtilities.invokeLater(() -> ((JHEDUDialog) w).getOkButton().doClick());
					}
				pause(50);
			}
		});
		user.setDaemon(true);
		user.start();
	}

	/** Before each test: a fresh stand-in server with the shipped data, and no plug-ins on disk. */
	@Before
	public void start() throws Exception {
		answerMessages();
		messages.clear();
		deleteAll(new File("plugins"));
		server = Server.start(8765, new File("server"));
	}

	/** After each test: closes every window without its listeners (the toolbar's would end the JVM). */
	@After
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					for (WindowListener l : w.getWindowListeners())
						w.removeWindowListener(l);
					w.dispose();
				}
			}
		});
		server.stop(0);
	}

	/** Serves a copy of the shipped data where the file of Applications/ holds that text; returns the copy. */
	static Path serve(String file, String text) throws Exception {
		server.stop(0);
		Path data = Files.createTempDirectory("server");
		Path shipped = new File("server").toPath();
		for (Path p : (Iterable<Path>) Files.walk(shipped)::iterator)
			Files.copy(p, data.resolve(shipped.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		Files.write(data.resolve("Applications/" + file), text.getBytes("UTF-8"));
		server = Server.start(8765, data.toFile());
		return data;
	}

	/** Clicks the toolbar item, as the toolbar does. */
	static void click(Item item) {
		SwingUtilities.invokeLater(() -> item.getAction().actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, null)));
	}

	static String message(JHEDUDialog dialog) {
		try {
			Field f = JHEDUDialog.class.getDeclaredField("message");
			f.setAccessible(true);
			return (String) f.get(dialog);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(String key) {
		return MESSAGES.getString(key);
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call())
				return;
			pause(50);
		}
		fail("waited in vain for " + what);
	}

	/** The showing JHEDUFrames whose title starts so. */
	static List<JHEDUFrame> frames(String title) {
		List<JHEDUFrame> list = new ArrayList<JHEDUFrame>();
		for (Window w : Window.getWindows())
			if (w instanceof JHEDUFrame && w.isShowing() && ((JHEDUFrame) w).getTitle().startsWith(title))
				list.add((JHEDUFrame) w);
		return list;
	}

	/** The last showing JHEDUFrame whose title starts so, once one shows. */
	static JHEDUFrame frame(String title) throws Exception {
		await(title, () -> !frames(title).isEmpty());
		List<JHEDUFrame> list = frames(title);
		return list.get(list.size() - 1);
	}

	static JHEDUFrame toolbarFrame() throws Exception {
		return frame(text("TOOLBAR"));
	}

	/** The components of that type inside the container, in order. */
	@SuppressWarnings("unchecked")
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				list.add((T) child);
			if (child instanceof Container)
				list.addAll(find((Container) child, type));
		}
		return list;
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		f.delete();
	}
}

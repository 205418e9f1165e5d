/*
 * Drives the client's toolbar against a served update list to check how plug-ins are downloaded,
 * started and refused. Each test logs alice in through Launcher and reads the resulting toolbar.
 * Some tests first place Demo.jar in the local plugins folder, and some change the update files
 * that serve publishes. Key presses and clicks go through the event thread, and await polls until
 * the interface reaches the expected state. The messages list collects the texts the client shows,
 * so assertions on it depend on every message shown since it was last cleared.
 */
package selveVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static selveVan.Desktop.ALICE;
import static selveVan.Desktop.click;
import static selveVan.Desktop.find;
import static selveVan.Desktop.messages;
import static selveVan.Desktop.text;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import selveVan.utils.JFrameBar;
import selveVan.utils.JHEDUFrame;
import toolbar.DynamicToolBar;
import toolbar.item.Item2D;

public class PluginTest extends Desktop {
	/**
	 * Update file that offers Demo 2.0, newer than the 1.0 in Demo.jar, so a Demo already on disk
	 * is treated as awaiting its update.
	 */
	static final String DEMO_2 = "<update><application nom=\"Demo\" version=\"2.0\" classe=\"stubs.Demo\"><fichier>plugins/Demo.jar</fichier></application></update>";
	/**
	 * Update file that offers only an unrelated application, so a Demo 1.0 on disk has nothing
	 * newer waiting.
	 */
	static final String OTHER = "<update><application nom=\"Autre\" version=\"1.0\" classe=\"stubs.Autre\"><fichier>plugins/Autre.jar</fichier></application></update>";
	/**
	 * Update file that offers a newer SelveVan itself.
	 */
	static final String SELVEVAN_3_3 = "<update><application nom=\"SelveVan\" version=\"3.3\" classe=\"selveVan.SelveVan\"><fichier>SelveVan.jar</fichier></application></update>";

	static DynamicToolBar login(boolean demoOnDisk) throws Exception {
		if (demoOnDisk) {
			// Files.copy with no options throws if plugins/Demo.jar already exists, so this must
			// run before any other copy of it in the same test.
			new File("plugins").mkdir();
			Files.copy(new File("server/Applications/plugins/Demo.jar").toPath(), new File("plugins/Demo.jar").toPath());
		}
		Launcher.main(new String[] { "alice", ALICE });
		return LoginTest.toolbar();
	}

	static void press(JCheckBox box, int key) throws Exception {
		// invokeAndWait returns only once the event thread has handled the key, so the assertions
		// that follow see its effect. The key char is CHAR_UNDEFINED, so only the key code
		// matters.
		SwingUtilities.invokeAndWait(() -> box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void updateDownloadsTheTickedPluginAndReloadsTheToolbar() throws Exception {
		DynamicToolBar bar = login(false);
		// With no plug-in installed, item 0 is the update item, and clicking it opens the update
		// list titled PROG.
		click(bar.getItem2D(0));
		JCheckBox demo = find(frame(text("PROG")), JCheckBox.class).get(0);
		assertEquals("  Demo    v. 1.0", demo.getText());
		press(demo, KeyEvent.VK_1);
		press(demo, KeyEvent.VK_ENTER);
		// Once Demo is installed the toolbar is rebuilt, and Demo's icon comes first while the
		// update item moves to index 1.
		await("the toolbar with Demo", () -> bar.getLstItem().size() == 3);
		assertTrue(new File("plugins/Demo.jar").length() > 0);
		// Equality rather than contains: besides the licence message, the update must show only
		// its success text.
		assertEquals(Arrays.asList(LoginTest.LICENCE, text("MAJ_SANS_PROB")), messages);
		assertTrue(bar.getItem2D(0).getIcon().getDescription().endsWith("stubs/demo.png"));
		assertTrue(bar.getItem2D(1).getIcon().getDescription().endsWith("update_gris.png"));

		click(bar.getItem2D(1));
		await("no update", () -> messages.contains(text("AUCUNE_MAJ")));
	}

	@Test
	public void aDownloadCutShortWritesNoFile() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cut.createContext("/", exchange -> {
			// The handler announces 1000 bytes but sends only 100 before closing, so the client
			// reads a body that stops early.
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write(new byte[100]);
			exchange.close();
		});
		cut.start();
		new File("plugins").mkdir();
		// writeFile must report the failure and leave no partial Demo.jar behind.
		assertFalse(SelveVan.writeFile("localhost:" + cut.getAddress().getPort(), "plugins/Demo.jar"));
		assertFalse(new File("plugins/Demo.jar").exists());
		cut.stop(0);
	}

	@Test
	public void aStartedPluginRunsOnceWithItsIconGreyedUntilItEnds() throws Exception {
		serve("update.xml", OTHER);
		DynamicToolBar bar = login(true);
		Item2D demo = bar.getItem2D(0);
		ImageIcon icon = demo.getIcon();
		click(demo);
		JHEDUFrame window = frame("Demo");
		// Waits until the item's icon object is replaced; the greyed icon is the one whose
		// description is null.
		await("the grey icon", () -> demo.getIcon() != icon);
		assertNull(demo.getIcon().getDescription());
		click(demo);
		// A second click while Demo is running must not open a second window, which the one-second
		// pause gives time to appear.
		pause(1000);
		assertEquals(1, frames("Demo").size());
		// leaving the update list keeps it running
		click(bar.getItem2D(1));
		press(find(frame(text("PROG")), JCheckBox.class).get(0), KeyEvent.VK_ESCAPE);
		assertTrue(window.isShowing());

		// The first button of the window's bar is its close button, the same one the logout test
		// presses on the toolbar window.
		SwingUtilities.invokeAndWait(() -> find(find(window, JFrameBar.class).get(0), JButton.class).get(0).doClick());
		await("the icon back", () -> demo.getIcon().getDescription() != null);
		assertFalse(window.isShowing());
	}

	@Test
	public void aPluginOrTheClientAwaitingAnUpdateIsRefused() throws Exception {
		// Demo 1.0 is on disk while updateETU.xml offers 2.0, so starting Demo is refused with
		// MAJ_PROG.
		serve("updateETU.xml", DEMO_2);
		Item2D demo = login(true).getItem2D(0);
		click(demo);
		await("the refusal", () -> messages.contains(text("MAJ_PROG")));

		// Now the client itself has an update waiting, which blocks Demo with a different text,
		// MAJ_PROG_PRINCIPAL, and opens no window.
		serve("update.xml", SELVEVAN_3_3);
		// Demo is still on disk
		click(login(false).getItem2D(0));
		await("the refusal", () -> messages.contains(text("MAJ_PROG_PRINCIPAL")));
		assertEquals(0, frames("Demo").size());

		// a privilege without its update file still gets the client's update
		Files.delete(serve("update.xml", SELVEVAN_3_3).resolve("Applications/updateETU.xml"));
		// The plain update.png icon, rather than update_gris.png, shows that an update is on
		// offer.
		assertTrue(login(false).getItem2D(0).getIcon().getDescription().endsWith("barre_outils/update.png"));
	}

	@Test
	public void updateListKeys() throws Exception {
		click(login(false).getItem2D(0));
		JHEDUFrame list = frame(text("PROG"));
		JCheckBox demo = find(list, JCheckBox.class).get(0);
		JButton ok = find(list, JButton.class).stream().filter(b -> b.getText().equals(text("UPDATE"))).findFirst().get();
		press(demo, KeyEvent.VK_1);
		assertTrue(demo.isSelected() && ok.isEnabled());
		press(demo, KeyEvent.VK_1);
		// A second press of 1 unticks the box and disables the update button again.
		assertFalse(demo.isSelected() || ok.isEnabled());
		// Enter with nothing ticked does nothing and leaves the list open.
		press(demo, KeyEvent.VK_ENTER);
		assertTrue(list.isShowing());
		press(demo, KeyEvent.VK_S);
		assertTrue(demo.isSelected());
		press(demo, KeyEvent.VK_D);
		assertFalse(demo.isSelected());
		press(demo, KeyEvent.VK_ESCAPE);
		assertFalse(list.isShowing());
		// Nothing was downloaded, so the plugins folder was never created.
		assertFalse(new File("plugins").exists());

		// SelveVan's own update is ticked for good, with a warning
		serve("update.xml", SELVEVAN_3_3);
		// Cleared so that the awaited warning can only come from this second login.
		messages.clear();
		click(login(false).getItem2D(0));
		// Index 1 is the SelveVan entry in the list; it starts ticked and is disabled so the user
		// cannot untick it.
		JCheckBox selveVan = find(frame(text("PROG")), JCheckBox.class).get(1);
		assertTrue(selveVan.isSelected() && !selveVan.isEnabled());
		await("the warning", () -> messages.contains(text("RESTART_APRES_MAJ1") + text("UPDATE") + text("RESTART_APRES_MAJ2")));
	}
}

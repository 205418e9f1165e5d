/*
 * Checks that leaving the client by the toolbar's logout item and by its window's close button
 * both end the program with exit status 255 and leave the server answering true to
 * lastRCLogOutCorrect. Because the client ends its own JVM, the test method runs main in a child
 * java process for each way.
 */
package selveVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selveVan.Desktop.ALICE;
import static selveVan.Desktop.find;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import selveVan.utils.JFrameBar;
import selveVan.utils.JHEDUFrame;
import toolbar.DynamicToolBar;

public class LogoutTest extends Desktop {

	/**
	 * Run in a JVM of its own, since the program ends it: alice logs in, then leaves by the logout
	 * button, or with "close" by the toolbar window's close button.
	 */
	public static void main(String[] args) throws Exception {
		Desktop.answerMessages();
		Launcher.main(new String[] { "alice", ALICE });
		JHEDUFrame frame = Desktop.toolbarFrame();
		// Posted with invokeLater so that this thread goes on to the sleep while the click runs on
		// the event thread.
		SwingUtilities.invokeLater(() -> {
			if (args[0].equals("close"))
				find(find(frame, JFrameBar.class).get(0), JButton.class).get(0).doClick();
			else {
				DynamicToolBar bar = find(frame, DynamicToolBar.class).get(0);
				Point p = bar.getLogout().getPosition();
				// The click lands 5 pixels inside the logout item's position so that it falls
				// within the item rather than on its corner.
				bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 5, p.y + 5, 1, false));
			}
		});
		// If the program has not ended itself within 30 s, exit status 3 fails the check for 255
		// before the test's 60 s wait runs out.
		Thread.sleep(30000);
		System.exit(3);
	}

	@Test
	public void logoutAndTheCloseButtonEndTheProgramAndTellTheServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		for (String way : Arrays.asList("logout", "close")) {
			Process program = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), LogoutTest.class.getName(), way)
					.inheritIO().start();
			boolean ended = program.waitFor(60, TimeUnit.SECONDS);
			// The child is killed in every case so that a hung one never outlives the test, and
			// assertTrue(ended) then reports the hang.
			program.destroyForcibly();
			assertTrue(ended);
			assertEquals(255, program.exitValue());
			LinkedList last = new ClientConnexion("alice", Security.md5(ALICE), "localhost:8765")
					.send("applications.jhedu.administration.JHEDUStats", "lastRCLogOutCorrect", new LinkedList());
			assertEquals(Arrays.asList("true"), last);
		}
	}
}

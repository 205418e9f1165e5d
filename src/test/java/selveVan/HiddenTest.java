/*
 * Checks the login with simple set to false, where the observers of Launcher receive a list of
 * plugin classes.
 */
package selveVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selveVan.Desktop.ALICE;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class HiddenTest extends Desktop {

	static List<Object> hiddenPlugins(String login, String password) {
		List<Object> received = new ArrayList<Object>();
		Launcher launcher = new Launcher();
		// The assertions rely on login notifying its observers before it returns.
		launcher.addObserver((o, classes) -> received.add(classes));
		launcher.login(login, password, false);
		return received;
	}

	@Test
	public void anotherProgramReceivesTheHiddenPluginsItsUserMayRun() throws Exception {
		List<Object> received = hiddenPlugins("alice", ALICE);
		assertEquals(1, received.size());
		assertEquals("stubs.DemoHide", ((Class) ((LinkedList) received.get(0)).getFirst()).getName());
		assertTrue(new File("plugins/Demo.jar").length() > 0);

		// The second account gets exactly one notification, an empty list.
		assertEquals(Arrays.asList(new LinkedList()), hiddenPlugins("bob", "bob"));
	}
}

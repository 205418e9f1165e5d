/*
 * Drives login from the window and from arguments. It then checks which notices the helper user
 * answered and which action classes the toolbar holds, in order.
 */
package selveVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static selveVan.Desktop.ALICE;
import static selveVan.Desktop.find;
import static selveVan.Desktop.messages;
import static selveVan.Desktop.text;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import selveVan.action.ActionChangeInformations;
import selveVan.action.ActionUpdate;
import selveVan.utils.JHEDUFrame;
import toolbar.DynamicToolBar;
import toolbar.item.Item2D;

public class LoginTest extends Desktop {
	/**
	 * The licence notice expected after each successful login: its text, the days left from today
	 * to a fixed end, then the day word.
	 */
	static final String LICENCE = text("LICENCE") + " " + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2027, 6, 30)) + " " + text("DAY");

	static DynamicToolBar toolbar() throws Exception {
		// The first DynamicToolBar inside the toolbar's window.
		return find(Desktop.toolbarFrame(), DynamicToolBar.class).get(0);
	}

	/**
	 * One action class per toolbar item, in item order.
	 */
	static List<Class<?>> actions(DynamicToolBar bar) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Item2D item : bar.getLstItem())
			list.add(item.getAction().getClass());
		return list;
	}

	@Test
	public void loginWindowRefusesAWrongPasswordThenOpensTheToolbar() throws Exception {
		Launcher.main(new String[0]);
		JHEDUFrame login = Desktop.frame(text("TITRE_LOGIN"));
		JTextField name = find(login, JTextField.class).get(0);
		JPasswordField password = find(login, JPasswordField.class).get(0);
		name.setText("alice");
		password.setText("wrong");
		// A KEY_RELEASED of Enter reaches LoginFrame.keyReleased and so launchLogin, as a real key
		// would.
		SwingUtilities.invokeAndWait(() -> password.dispatchEvent(new KeyEvent(password, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		assertEquals(Arrays.asList(text("LOGIN_KO")), messages);
		// Once refused, the window stays open for another try.
		assertTrue(login.isShowing());

		password.setText(ALICE);
		SwingUtilities.invokeAndWait(() -> find(login, JButton.class).stream().filter(b -> b.getText().equals(text("CONNEXION"))).findFirst().get().doClick());
		assertEquals(Arrays.asList(text("LOGIN_KO"), LICENCE), messages);
		// Success closes the login window, and this account gets both the update item and the
		// account item.
		assertFalse(login.isShowing());
		assertEquals(Arrays.asList(ActionUpdate.class, ActionChangeInformations.class), actions(toolbar()));
	}

	@Test
	public void loginWithArgumentsGivesTheNoticesAndTheToolbarOfTheAccount() throws Exception {
		Launcher.main(new String[] { "bob", "bob" });
		// The other account gets the email and password notices, and only the update item.
		assertEquals(Arrays.asList(text("EMAIL_KO"), text("PASSWORD_KO")), messages);
		assertEquals(Arrays.asList(ActionUpdate.class), actions(toolbar()));

		messages.clear();
		Launcher.main(new String[] { "alice", ALICE });
		DynamicToolBar bar = toolbar();
		assertEquals(Arrays.asList(LICENCE), messages);
		// Demo waits on the server: the update button shows the "new" icon
		assertTrue(bar.getItem2D(0).getIcon().getDescription().endsWith("barre_outils/update.png"));
	}

	@Test
	public void aServerLineMayLeaveEmailAndIconEmptyAndNoFileGivesTheLocalServer() throws Exception {
		Path conf = Paths.get(InfoIF.CONF_FILE);
		byte[] shipped = Files.readAllBytes(conf);
		try {
			// A line with an empty email and icon still names a usable server.
			Files.write(conf, "Serveur;localhost:8765;;".getBytes("UTF-8"));
			Launcher.main(new String[] { "alice", ALICE });
			assertEquals(Arrays.asList(LICENCE), messages);
			// Without the file, getServers falls back to the local server with the default email.
			Files.delete(conf);
			LoginFrame.Server local = LoginFrame.getServers().get(0);
			assertEquals(InfoIF.IP_LOCAL + " " + InfoIF.DEFAULT_EMAIL, local.getIp() + " " + local.getEmail());
		} finally {
			// The shipped file is put back even when an assertion fails.
			Files.write(conf, shipped);
		}
	}

	@Test
	public void aSessionNotEndedByLogoutIsNoticedAtTheNextLogin() throws Exception {
		Launcher.main(new String[] { "alice", ALICE });
		Launcher.main(new String[] { "alice", ALICE });
		// The second login, without a logout in between, adds FERMETURE_KO after its licence
		// notice.
		assertEquals(Arrays.asList(LICENCE, LICENCE, text("FERMETURE_KO")), messages);
	}
}

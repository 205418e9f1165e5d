/*
 * Runs the account window end to end. open logs in with arguments, clicks the toolbar's second
 * item and finds the window's fields and buttons by component order. The tests then type and
 * press, and check the window's state, the messages the helper user answered, and the data the
 * server stored, through direct ClientConnexion calls.
 */
package selveVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static selveVan.Desktop.ALICE;
import static selveVan.Desktop.click;
import static selveVan.Desktop.find;
import static selveVan.Desktop.messages;
import static selveVan.Desktop.text;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import selveVan.utils.JHEDUFrame;

public class AccountTest extends Desktop {
	/**
	 * Strong enough to reach a strength of 100 in the last test.
	 */
	static final String NEW = "N3w#Secret99";

	JHEDUFrame window;
	List<JPasswordField> passwords;
	JTextField email;
	JButton savePassword, saveEmail;

	void open() throws Exception {
		Launcher.main(new String[] { "alice", ALICE });
		click(LoginTest.toolbar().getItem2D(1));
		window = frame(text("CHANGE_INFO_FRAME"));
		passwords = find(window, JPasswordField.class);
		// JPasswordField extends JTextField, so the email field is picked as the first text field
		// that is not a password field.
		email = find(window, JTextField.class).stream().filter(f -> !(f instanceof JPasswordField)).findFirst().get();
		List<JButton> buttons = find(window, JButton.class);
		savePassword = buttons.stream().filter(b -> b.getText().equals(text("SAVE"))).findFirst().get();
		// Both save buttons bear the same text; the first in component order is taken for the
		// password, the other for the email.
		saveEmail = buttons.stream().filter(b -> b.getText().equals(text("SAVE")) && b != savePassword).findFirst().get();
	}

	/** Types the text in the field (the window checks it on key release), or presses the key. */
	static void type(JTextField field, String text, int key) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (text != null)
				field.setText(text);
			// With no text it sends a KEY_PRESSED instead, which is how Escape closes the window
			// further down.
			field.dispatchEvent(new KeyEvent(field, text == null ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
		});
	}

	void passwords(String old, String fresh, String retyped) throws Exception {
		// The three password fields are old, new and retyped, in component order.
		type(passwords.get(0), old, KeyEvent.VK_A);
		type(passwords.get(1), fresh, KeyEvent.VK_A);
		type(passwords.get(2), retyped, KeyEvent.VK_A);
	}

	static void press(JButton button) throws Exception {
		// invokeAndWait returns only once the click's action has run on the event thread.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	@Test
	public void passwordAndEmailChangesAreStoredByTheServer() throws Exception {
		open();
		assertEquals("alice@univ.example", email.getText());
		passwords(ALICE, NEW, NEW);
		press(savePassword);
		type(email, "alice.b@univ.example", KeyEvent.VK_A);
		press(saveEmail);
		assertEquals(Arrays.asList(LoginTest.LICENCE, text("PASS_OK"), text("EMAIL_OK")), messages);
		LinkedList<String> id = new LinkedList<String>(Arrays.asList("1"));
		// The server now answers the email query under the new password's hash, and gives back the
		// new address.
		assertEquals(Arrays.asList("alice.b@univ.example"),
				new ClientConnexion("alice", Security.md5(NEW), "localhost:8765").send("Authentification", "getEmail", id));
		type(email, null, KeyEvent.VK_ESCAPE);
		assertFalse(window.isShowing());
	}

	@Test
	public void wrongOrSamePasswordsAreRefusedAndCleared() throws Exception {
		open();
		passwords("wrong", NEW, NEW);
		press(savePassword);
		// A wrong old password is cleared, and save stays disabled.
		assertEquals("", new String(passwords.get(0).getPassword()));
		assertFalse(savePassword.isEnabled());

		passwords(ALICE, ALICE, ALICE);
		press(savePassword);
		// Reusing the old password keeps the old field but clears the two new ones.
		assertEquals(Arrays.asList(ALICE, "", ""), passwords.stream().map(p -> new String(p.getPassword())).collect(Collectors.toList()));
		assertEquals(Arrays.asList(LoginTest.LICENCE, text("OLD_PASS_KO"), text("SAME_PASS")), messages);
		// The server still accepts the old hash, so neither refused attempt changed the password.
		assertEquals(Arrays.asList("1"), new ClientConnexion("alice", Security.md5(ALICE), "localhost:8765").send("Authentification", "getIdUser", new LinkedList()));
	}

	@Test
	public void saveIsOfferedOnlyForAStrongEnoughMatchingPasswordOrANewValidEmail() throws Exception {
		open();
		JProgressBar strength = find(window, JProgressBar.class).get(0);
		passwords(ALICE, "abcd", "abcd");
		// Four lowercase letters give a strength of 20, and save stays disabled.
		assertEquals(20, strength.getValue());
		assertFalse(savePassword.isEnabled());
		passwords(ALICE, NEW, NEW + "x");
		assertEquals(100, strength.getValue());
		assertFalse(savePassword.isEnabled());
		passwords(ALICE, NEW, NEW);
		assertTrue(savePassword.isEnabled());

		type(email, "alice@univ.example", KeyEvent.VK_A);
		// Retyping the stored email offers no save; a different address does.
		assertFalse(saveEmail.isEnabled());
		type(email, "alice.b@univ.example", KeyEvent.VK_A);
		assertTrue(saveEmail.isEnabled());

		press(find(window, JButton.class).stream().filter(b -> b.getText().equals(text("FERMER"))).findFirst().get());
		assertFalse(window.isShowing());
	}
}

/*
 * Checks rules that need no window or server: the password strength score, the email format,
 * parsing of the update XML into Application objects, and the text form of md5 hashes. Each
 * expected value is a fixed worked case, so a change to any of these rules shows up here as a
 * changed number.
 */
package selveVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class RulesTest {

	@Test
	public void passwordScoreFollowsLengthAndCharacterBands() {
		// The cases run from an empty password scoring 0 up to a 22-character mix of upper case,
		// lower case, symbols and digits reaching 100. Each one in between pins a single score.
		assertEquals(0, EditInformations.checkPassword("".toCharArray()));
		assertEquals(15, EditInformations.checkPassword("abcd".toCharArray()));
		assertEquals(32, EditInformations.checkPassword("abcde1".toCharArray()));
		assertEquals(35, EditInformations.checkPassword("ABCDEFG".toCharArray()));
		assertEquals(40, EditInformations.checkPassword("ab!!".toCharArray()));
		assertEquals(85, EditInformations.checkPassword("Alice#2024pwd".toCharArray()));
		assertEquals(100, EditInformations.checkPassword("Abcdefghij#$1234567890".toCharArray()));
	}

	@Test
	public void emailMustBeLowerCaseAddressWithDomain() {
		assertTrue(EditInformations.isValidEmail("alice.b@univ.example"));
		// A single upper-case letter is enough to reject an address that is otherwise well formed.
		assertFalse(EditInformations.isValidEmail("Alice@univ.example"));
		assertFalse(EditInformations.isValidEmail("alice@"));
	}

	@Test
	public void updateFileGivesEachApplicationWithItsFiles() throws Exception {
		String xml = "<update><application nom=\"Demo\" version=\"1.0\" classe=\"stubs.Demo\"><fichier>plugins/Demo.jar</fichier></application>"
				+ "<application nom=\"Outil\" version=\"2.1\" classe=\"a.Outil\"><fichier> plugins/Outil.jar </fichier><fichier>lib/x.jar</fichier></application></update>";
		LinkedList<Application> apps = new XMLUpdate(xml.getBytes("UTF-8")).getApplications();
		assertEquals(2, apps.size());
		assertEquals("Demo", apps.get(0).getNom());
		assertEquals(Arrays.asList("plugins/Demo.jar"), apps.get(0).getFichiers());
		Application outil = apps.get(1);
		assertEquals("Outil 2.1 a.Outil", outil.getNom() + " " + outil.getVersion() + " " + outil.getClassPrincipal());
		assertEquals(Arrays.asList("plugins/Outil.jar", "lib/x.jar"), outil.getFichiers());
		// An update element with no applications gives an empty list rather than null.
		assertTrue(new XMLUpdate("<update></update>".getBytes("UTF-8")).getApplications().isEmpty());
	}

	@Test
	public void md5IsThirtyTwoLowerCaseHexDigits() {
		assertEquals("2184cba9eea8c5b97ca8680e350dfde5", Security.md5("Alice#2024pwd"));
		// The expected hash starts with zeros, which checks that leading zero digits are kept so
		// the result is always 32 characters.
		assertEquals("0000000018e6137ac2caab16074784a6", Security.md5("jk8ssl"));
	}
}

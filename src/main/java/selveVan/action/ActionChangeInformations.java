/*
 * Serves both the toolbar click, told apart by a null action command, and the commands of the
 * EditInformations window it opens with itself as argument. It keeps that window in edit until
 * terminate.
 */
package selveVan.action;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;

import selveVan.EditInformations;
import selveVan.SelveVan;
import selveVan.Security;
import selveVan.utils.JHEDUDialog;

/**
 * Bouton "compte" de la barre d'outils, et boutons de sa fenetre : "PASS" change le mot de passe,
 * "EMAIL" l'adresse e-mail, "" ferme la fenetre.
 */
public class ActionChangeInformations extends AbstractAction {

	private static final long serialVersionUID = -3311786093513870145L;

	private SelveVan rc;
	private EditInformations edit;

	public ActionChangeInformations(SelveVan rc) {
		this.rc = rc;
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		LinkedList params = new LinkedList();
		// A second toolbar click while the window is open does nothing, since edit is only created
		// when null.
		if (command == null) {
			// Clic dans la barre d'outils
			if (edit == null)
				edit = new EditInformations(rc, this);
		} else if (command.equals("PASS")) {
			// Both checks compare hashes with rc.getMdp(): the old password must match it, and the
			// new one must differ from it.
			if (!Security.md5(edit.getOldPassword()).equals(rc.getMdp())) {
				message("OLD_PASS_KO");
				edit.clearOld();
			} else if (Security.md5(edit.getNewPassword()).equals(rc.getMdp())) {
				message("SAME_PASS");
				edit.clearSame();
			} else {
				// Only the hash of the new password goes to the server.
				params.add(Security.md5(edit.getNewPassword()));
				rc.getConnexion().send(SelveVan.CLASSE_REF_PRIVI, "setPassword", params);
				rc.setMdp(edit.getNewPassword());
				message("PASS_OK");
			}
		} else if (command.equals("EMAIL")) {
			params.add(rc.getIdUser());
			params.add(edit.getEmail());
			rc.getConnexion().send(SelveVan.CLASSE_REF_PRIVI, "setEmail", params);
			rc.setEmail(edit.getEmail());
			message("EMAIL_OK");
		} else
			terminate();
	}

	private void message(String id) {
		JHEDUDialog.showMessage(rc.getFrame(), rc.getMessage(id), rc.getMessage("INFO"), rc.getMessage("OK"));
	}

	/**
	 * Ferme la fenetre de modification du compte.
	 */
	public void terminate() {
		if (edit != null)
			edit.finish();
		// Cleared so that the next toolbar click opens a new window.
		edit = null;
	}
}

package selveVan.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import selveVan.SelveVan;

/**
 * Bouton de mise a jour de la barre d'outils.
 */
public class ActionUpdate extends AbstractAction {

	private static final long serialVersionUID = 6409351460396441519L;

	private SelveVan rc;

	public ActionUpdate(SelveVan rc) {
		this.rc = rc;
	}

	public void actionPerformed(ActionEvent e) {
		rc.update();
	}
}

/*
 * Swing action that closes the JHEDUDialog given at construction whenever the action fires.
 */
package selveVan.utils.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import selveVan.utils.JHEDUDialog;

public class ActionCloseDialog extends AbstractAction {

	private static final long serialVersionUID = -2746604171736575730L;
	
	private JHEDUDialog dialog;
	
	public ActionCloseDialog(JHEDUDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Hands off to the dialog's own close method and ignores the event's details.
		dialog.close();
	}

}

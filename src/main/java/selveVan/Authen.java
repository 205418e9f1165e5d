/*
 * Checks a login by asking the server for the user's id under the MD5 of the password, and only on
 * a non-empty answer starts SelveVan. It observes SelveVan so that update can pass each of its
 * notifications on to this object's observers. The window constructor has the fields read anew on
 * each launchLogin call, which the window itself triggers; the other constructor takes them once
 * and needs no window.
 */
package selveVan;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import selveVan.utils.JHEDUDialog;

/**
 * Verifie l'identifiant aupres du serveur puis lance SelveVan, dont elle retransmet les
 * notifications a ses propres observateurs.
 */
public class Authen extends Observable implements Observer
{
	private String login;
	private String password;
	private LoginFrame.Server server;
	private boolean simple = true;
	private LoginFrame loginFrame;

	/**
	 * Ouvre la fenetre de connexion.
	 */
	public Authen()
	{
		loginFrame = new LoginFrame(this);
	}

	/**
	 * Connexion sans fenetre, au premier serveur du fichier de configuration.
	 */
	public Authen(String login, String password, boolean simple)
	{
		this.login = login;
		this.password = password;
		this.simple = simple;
		this.server = LoginFrame.getServers().firstElement();
	}

	public void launchLogin()
	{
		if (loginFrame != null)
		{
			login = loginFrame.getLogin();
			password = loginFrame.getPassword();
			server = loginFrame.getServer();
		}
		// ClientConnexion returns an empty list on refusal or on failure, so a wrong password and
		// an unreachable server both end here with LOGIN_KO.
		LinkedList id = new ClientConnexion(login, Security.md5(password), server.getIp())
				.send(SelveVan.CLASSE_REF_PRIVI, "getIdUser", new LinkedList());
		if (id.isEmpty())
		{
			ResourceBundle messages = ResourceBundle.getBundle("MessagesRC");
			JHEDUDialog.showMessage(loginFrame == null ? null : loginFrame.getFrame(), messages.getString("LOGIN_KO"),
					messages.getString("INFO"), messages.getString("OK"));
			return;
		}
		if (loginFrame != null)
			loginFrame.close();
		SelveVan rc = new SelveVan(login, password, server, simple);
		rc.addObserver(this);
		if (!simple)
			rc.updateHide();
	}

	public void update(Observable o, Object arg)
	{
		// Without setChanged, notifyObservers would notify nobody.
		setChanged();
		notifyObservers(arg);
	}
}

package selveVan;

import java.util.Observable;
import java.util.Observer;

/**
 *  Gere les autres classes en fct des actions utilisateur
 */
public class Launcher extends Observable implements Observer
{
	//Vars
	private static Authen auth = null;
	// Variable d'environnement du mot de passe au redemarrage (SelveVan.restart)
	static final String MDP_VARIABLE = "SELVEVAN_MDP";

	/**
	 * Constr.
	 */
	public Launcher()
	{
	}

	/**
	 *	Lance l'authentification
	 */
	public void login(String username, String password, boolean simple)
	{
		// This instance relays what Authen reports to its own observers.
		auth = new Authen(username, password, simple);
		auth.addObserver(this);
		auth.launchLogin();
	}

	/**
	 *	Point d'entree
	 */
	public static void main(String[] args)
	{
		String login = "";
		String password = "";

		//Normal, ou redemarrage avec le mot de passe dans l'environnement
		if(args.length == 2 || (args.length == 1 && System.getenv(MDP_VARIABLE) != null))
		{
			login = args[0];
			password = args.length == 2 ? args[1] : System.getenv(MDP_VARIABLE);
			auth = new Authen(login, password, true);
			auth.launchLogin();
		}

		//Sans arguments
		else
		{
			auth = new Authen();
		}
	}

	/**
	 * Retransmet l'objet recu a ses propres observateurs
	 * @param o objet observe
	 * @param arg objet recu
	 */
	public void update(Observable o, Object arg)
	{
		// notifyObservers sends nothing unless the changed flag is set first.
		this.setChanged();
		this.notifyObservers(arg);
	}
}

package selveVan;

import java.util.LinkedList;

/* 
Définit les méthodes qu'un client léger doit avoir pour son lancement lorsqu'il est rajouté dans la barre d'outils.
*/
public interface HideSelveVanIF {

	/**
	 * The list is raw; this interface does not fix its element type.
	 */
	public void initialise(LinkedList list);
	public void start();
	public void stop();
	public String getVersion();
	public String getNom();

}

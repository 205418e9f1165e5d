package selveVan;

import javax.swing.ImageIcon;

/* 
Définit les méthodes qu'un plugin doit avoir pour être lancé depuis la barre d'outils.
*/
public interface SelveVanIF {

	public void initialise(SelveVan rc);
	public ImageIcon getIcon();
	public String getNom();
	public String getVersion();
	public SelveVanIF newInstance();
	public void debuter();
	public void terminer();

}

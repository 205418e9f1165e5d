/*
 * Supplies the toolbar's look: background images and a title for the north and south docks, icon
 * sizes, the bar thickness, and a green arrow marking the selected item. Both images are loaded
 * once in the constructor from the SelveVan jar.
 */
package selveVan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.ImageIcon;

import toolbar.utils.ToolBarRenderer;

public class JHEDURenderer implements ToolBarRenderer
{
	private static Font font = new Font("Arial", Font.BOLD, 14);
	private ImageIcon fond;
	private ImageIcon selector;
	
	public JHEDURenderer(SelveVan r)
	{
		fond = r.getImageIconInJar("SelveVan","selveVan/icon/barre_outils/fond_gris.png");
		selector = r.getImageIconInJar("SelveVan","selveVan/icon/barre_outils/fleche_verte.png");
	}
	
    public void paintBackgroundSouth(Graphics2D g)
    {	
		// The background is stretched to 380 by 120, and the title is drawn near its top right.
		g.drawImage(fond.getImage(), 0, 0, 380, 120, null);
		g.setColor(Color.WHITE);
		g.setFont(font);
		g.drawString("jHEDU", 300, 20);
    }

    public void paintBackgroundEast(Graphics2D g)
    {}

    public void paintBackgroundNorth(Graphics2D g)
    {
    	// The north background keeps the image's own size, and the title sits lower, at y 125.
    	g.drawImage(fond.getImage(), 0, 0,fond.getIconWidth(), fond.getIconHeight(), null);
    	g.setColor(Color.WHITE);
		g.setFont(font);
		g.drawString("jHEDU", 10, 125);
    }

    public void paintBackgroundWest(Graphics2D g)
    {}

	/**
	 * Neither border icon is supplied, which matches showBorder returning false.
	 */
	public ImageIcon borderIconH()
	{	return null;		}

	public ImageIcon borderIconV()
	{	return null;		}

	public int maxIconSize()
	{	return 105;		}

	public int normalIconSize()
	{	return 75;		}

	public void paintSelector(Graphics2D g, Point p, Dimension d)
	{
		int hauteur = selector.getImage().getHeight(null);
		int largeur = selector.getImage().getWidth(null);
		// Centers the arrow under the item and places it 10 pixels above the item's bottom edge:
		// with p.x 0, a width of 75 and a 20-pixel arrow, x = 37 - 10 = 27.
		g.drawImage(selector.getImage(), p.x +d.width/2 - largeur/2, p.y + d.height -10,  largeur, hauteur, null);
						
	}

	public boolean showBorder()
	{	return false;	}

	public int getThickness()
	{	return 135;}
}

/*
 * Stand-in for the toolbar library's renderer interface: only the members SelveVan's renderer and
 * the stand-in DynamicToolBar use.
 */
package toolbar.utils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

public interface ToolBarRenderer {
	void paintBackgroundNorth(Graphics2D g);
	void paintSelector(Graphics2D g, Point p, Dimension d);
	int maxIconSize();
	int normalIconSize();
	int getThickness();
}

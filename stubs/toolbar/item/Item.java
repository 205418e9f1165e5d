/*
 * Stand-in for the toolbar library's item: an icon, the Action a click fires, and the item's
 * live position and its base position in the toolbar.
 */
package toolbar.item;

import java.awt.Point;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class Item {
	private ImageIcon icon;
	private Action action;
	private Point position = new Point();
	private Point basePosition = new Point();

	public Item(ImageIcon icon, Action action) {
		this.icon = icon;
		this.action = action;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	public Action getAction() {
		return action;
	}

	public Point getPosition() {
		return position;
	}

	public Point getBasePosition() {
		return basePosition;
	}
}

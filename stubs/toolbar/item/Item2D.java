/*
 * Stand-in for the toolbar library's flat item. The third argument is accepted as the library's
 * callers give it; this stand-in draws every item the same way.
 */
package toolbar.item;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class Item2D extends Item {
	public Item2D(ImageIcon icon, Action action, boolean flag) {
		super(icon, action);
	}
}

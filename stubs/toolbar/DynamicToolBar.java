/*
 * Stand-in for the toolbar library's DynamicToolBar: a panel as high as the renderer's thickness
 * that paints the renderer's north background, its items in a row (the one under the mouse larger,
 * with the selector under it) and the logout item at its live position, and repaints when these
 * change. A click fires the item's Action with the item as source and a null command.
 */
package toolbar;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

import toolbar.item.Item;
import toolbar.item.Item2D;
import toolbar.utils.ToolBarRenderer;

public class DynamicToolBar extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 10;

	private ToolBarRenderer renderer;
	private Vector<Item2D> items = new Vector<Item2D>();
	private Item logout;
	private Item2D over;
	private List<Object> painted = new ArrayList<Object>();
	private Timer timer;

	public DynamicToolBar(ToolBarRenderer renderer, ImageIcon logoutIcon, Action logoutAction) {
		this.renderer = renderer;
		logout = new Item(logoutIcon, logoutAction);
		setPreferredSize(new Dimension(0, renderer.getThickness()));
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				Item2D item = itemAt(e.getPoint());
				if (item != over) {
					over = item;
					repaint();
				}
			}

			public void mouseExited(MouseEvent e) {
				over = null;
				repaint();
			}

			public void mouseClicked(MouseEvent e) {
				Item item = bounds(logout).contains(e.getPoint()) ? logout : itemAt(e.getPoint());
				if (item != null && item.getAction() != null)
					item.getAction().actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, null));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		// repaints while the logout item moves, and when an item's icon changes
		timer = new Timer(15, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!painted.equals(state()))
					repaint();
			}
		});
	}

	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	public void addItem2D(Item2D item) {
		items.add(item);
		item.getBasePosition().setLocation(MARGIN + (items.size() - 1) * renderer.normalIconSize(), MARGIN);
		item.getPosition().setLocation(item.getBasePosition());
		repaint();
	}

	public Item2D getItem2D(int position) {
		return items.get(position);
	}

	public Vector<Item2D> getLstItem() {
		return items;
	}

	public Item getLogout() {
		return logout;
	}

	public void removeAll() {
		super.removeAll();
		items.clear();
		over = null;
		repaint();
	}

	private List<Object> state() {
		List<Object> state = new ArrayList<Object>();
		state.add(new Point(logout.getPosition()));
		for (Item2D item : items)
			state.add(item.getIcon());
		return state;
	}

	private Rectangle bounds(Item item) {
		if (item == logout)
			return new Rectangle(logout.getPosition().x, logout.getPosition().y, logout.getIcon().getIconWidth(), logout.getIcon().getIconHeight());
		int size = renderer.normalIconSize();
		return new Rectangle(item.getPosition().x, item.getPosition().y, size, size);
	}

	private Item2D itemAt(Point p) {
		for (Item2D item : items)
			if (bounds(item).contains(p))
				return item;
		return null;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		renderer.paintBackgroundNorth(g2);
		for (Item2D item : items) {
			Rectangle r = bounds(item);
			if (item == over) {
				int grow = (renderer.maxIconSize() - r.width) / 2;
				r.grow(grow, grow);
				r.y = item.getPosition().y;
			}
			g2.drawImage(item.getIcon().getImage(), r.x, r.y, r.width, r.height, this);
			if (item == over)
				renderer.paintSelector(g2, r.getLocation(), r.getSize());
		}
		painted = state();
		g2.drawImage(logout.getIcon().getImage(), logout.getPosition().x, logout.getPosition().y, this);
	}
}

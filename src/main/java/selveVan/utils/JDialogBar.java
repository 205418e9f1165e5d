/*
 * Draws a custom title bar for a Frame or Dialog that it strips of decoration, and moves that
 * window by mouse drag: a press records the grip point, and each drag shifts the window by the
 * pointer's offset from it.
 */
package selveVan.utils;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import selveVan.InfoIF;

/**
 * Barre de titre des fenetres sans decoration : image de fond, petite icone et titre ; la faire
 * glisser deplace la fenetre.
 */
public class JDialogBar extends JPanel {
	private static final long serialVersionUID = 4071537446187352061L;

	private ImageIcon imageBar;
	private ImageIcon iconTitle;
	private String title;
	private Color titleColor;
	private Point grip;

	public JDialogBar(final Window window, ImageIcon imageBar, ImageIcon iconTitle, String title, Color assocContourColor, int contourSize, Color borderTitleColor, int width) {
		this.imageBar = imageBar;
		this.iconTitle = iconTitle;
		this.title = title;
		this.titleColor = borderTitleColor;
		// Any window that is not a Frame is cast to Dialog; setUndecorated only works before the
		// window is displayable, so the bar must be built before the window is shown.
		if (window instanceof Frame) ((Frame) window).setUndecorated(true);
		else ((Dialog) window).setUndecorated(true);

		setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 2));
		int height = iconTitle != null ? iconTitle.getIconHeight() : 25;
		setPreferredSize(new Dimension(width, height + contourSize));
		setBorder(BorderFactory.createMatteBorder(contourSize, contourSize, 0, contourSize, assocContourColor));

		MouseAdapter drag = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				grip = e.getPoint();
			}
			public void mouseDragged(MouseEvent e) {
				Point p = window.getLocation();
				// Pressed at (10,5) and dragged to (30,8), the window moves by (20,3); the bar
				// moves with it, so the pointer is back at the grip and the next event again gives
				// only the new offset.
				window.setLocation(p.x + e.getX() - grip.x, p.y + e.getY() - grip.y);
			}
		};
		addMouseListener(drag);
		addMouseMotionListener(drag);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (iconTitle != null)
			g.drawImage(iconTitle.getImage(), 0, 0, getWidth(), getHeight(), this);
		int x = 6;
		if (imageBar != null) {
			g.drawImage(imageBar.getImage(), x, (getHeight() - imageBar.getIconHeight()) / 2, this);
			x += imageBar.getIconWidth() + 6;
		}
		g.setColor(titleColor);
		g.setFont(InfoIF.TITLE2);
		// A baseline at mid-height plus half the ascent, less one pixel, centres the text
		// vertically.
		g.drawString(title, x, getHeight() / 2 + g.getFontMetrics().getAscent() / 2 - 1);
	}
}

/*
 * Adds a close button to the dragging title bar; since the bar uses a right-aligned flow layout,
 * the button sits at its right end.
 */
package selveVan.utils;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Barre de titre d'une JHEDUFrame : celle d'un dialogue, plus un bouton de fermeture qui laisse
 * l'operation de fermeture de la fenetre decider.
 */
public class JFrameBar extends JDialogBar {
	private static final long serialVersionUID = -1927334760931466513L;

	public JFrameBar(final JHEDUFrame frame, ImageIcon imageBar, ImageIcon iconTitle, String title, ImageIcon buttonIcon, ImageIcon focusedIcon, Color assocContourColor, int contourSize, Color borderTitleColor, int width) {
		super(frame, imageBar, iconTitle, title, assocContourColor, contourSize, borderTitleColor, width);
		JButton button = new JButton(buttonIcon);
		button.setRolloverIcon(focusedIcon);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		// Not focusable, so a click leaves the keyboard focus where it was.
		button.setFocusable(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends WINDOW_CLOSING instead of disposing, so the frame's close operation and
				// window listeners decide what closing does.
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		add(button);
	}
}

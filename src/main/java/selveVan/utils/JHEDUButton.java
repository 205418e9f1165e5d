/*
 * Wraps a JButton that shows only its image, with the text centred on top of it and the second
 * image while pressed; callers add getButton() to layouts and listeners.
 */
package selveVan.utils;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import selveVan.InfoIF;

/**
 * Bouton image : le texte est ecrit sur l'image, la seconde image s'affiche pendant l'appui.
 */
public class JHEDUButton {
	private JButton button;

	public JHEDUButton(ImageIcon icon, ImageIcon pressedIcon, String text) {
		button = new JButton(text, icon);
		button.setPressedIcon(pressedIcon);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.CENTER);
		button.setForeground(InfoIF.TEXT_COLOR);
		button.setFont(InfoIF.TEXT2);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		// With no border and no filled content area, only the image is painted.
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
	}

	public JButton getButton() {
		return button;
	}
}

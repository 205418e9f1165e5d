/*
 * Draws a background image with a text label and places a JComboBox near its right edge, whose
 * arrow button is a supplied icon. The panel, the combo box and the arrow button all send their
 * mouse events to this panel, so hovering over any of them swaps the drawn image to selectIcon.
 * Leaving keeps that image while the popup is open, and any item change puts defaultIcon back;
 * each swap ends in a repaint.
 */
package selveVan.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class JHEDUComboBox extends JPanel implements MouseListener, ItemListener {
	private static final long serialVersionUID = -898350100418887164L;

	private ImageIcon defaultIcon;
	private ImageIcon selectIcon;
	private ImageIcon paintedIcon;

	private String text;
	private Font fontText;
	private Font fontList;
	private Color color;

	private int marge = 10;

	private MyComboBox comboBox;

	public JHEDUComboBox(ImageIcon defaultIcon, ImageIcon selectIcon, ImageIcon comboIcon, String text, Vector<?> vector, Font fontText, Color color, Font fontList, int arrowSize) {
		// Image par défaut
		this.defaultIcon = defaultIcon;
		// paintedIcon is the image paintComponent draws; it starts as the default and is switched
		// by the mouse and item handlers.
		this.paintedIcon = defaultIcon;

		// Image survol
		this.selectIcon = selectIcon;

		// Texte
		this.text = text;

		// Font et couleur du texte
		this.fontText = fontText;
		this.color=color;
		
		// Font de la liste (combo déroulé) 
		this.fontList=fontList;
		
		// Initialisation du composant
		init(vector, comboIcon, arrowSize);
	}

	private void init(Vector<?> vector, ImageIcon comboIcon, int arrowSize) {
		// Both sizes come from defaultIcon, so it must not be null, and the panel asks for no more
		// room than the image.
		setPreferredSize(new Dimension(defaultIcon.getIconWidth(), defaultIcon.getIconHeight()));
		setMaximumSize(new Dimension(defaultIcon.getIconWidth(), defaultIcon.getIconHeight()));
		setLayout(new GridBagLayout());
		setOpaque(false);
		addMouseListener(this);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// A null vector gives an empty combo box.
		if (vector != null) {
			comboBox = new MyComboBox(this, vector, comboIcon);
		} else {
			comboBox = new MyComboBox(this, comboIcon);
		}
		
		comboBox.addMouseListener(this);
		comboBox.addItemListener(this);
		comboBox.setPreferredSize(new Dimension(comboIcon.getIconWidth()+arrowSize, comboIcon.getIconHeight()));
		comboBox.setMaximumSize(new Dimension(comboIcon.getIconWidth()+arrowSize, comboIcon.getIconHeight()));
		
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		// The left inset fills the room before the combo box, so inset plus combo width equal the
		// background width less marge: a 200-pixel image, a 100-pixel combo icon, arrowSize 20 and
		// marge 10 give an inset of 70, and 70 + 120 = 190.
		gridBagConstraints.insets = new Insets(0, defaultIcon.getIconWidth() - comboIcon.getIconWidth() - arrowSize - marge, 0,0);
		add(comboBox,gridBagConstraints);
	}

	@Override
	protected void paintComponent(Graphics g) {
		int h=0;
		
		// Dessin de l'image (bouton)
		if (paintedIcon != null) {
			g.drawImage(paintedIcon.getImage(), 0, 0, this);
			// The text baseline is (h + marge) / 2, so a 30-pixel image puts it at 20; with no
			// image h stays 0 and the baseline is 5.
			h = paintedIcon.getIconHeight();
		}

		// Dessin du texte
		if (text!=null) {
			// Font
			if (fontText != null) {
				g.setFont(fontText);
			}

			// Couleur du texte
			g.setColor(color);

			// Ecriture
			g.drawString(text, marge ,(h+marge)/2);
		}
	}

	public JComboBox getComboBox() {
		return comboBox;
	}

	/**
	 * Selecting an entry usually fires a deselect event and a select event; each one restores the
	 * default image, which also clears the hover image left while the popup was open.
	 */
	public void itemStateChanged(ItemEvent arg0) {
		paintedIcon = defaultIcon;
		repaint();
	}
	
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		paintedIcon = selectIcon;
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		// Moving the pointer into the open popup exits the panel, so the hover image stays until
		// the popup closes.
		if(comboBox.isPopupVisible()) {
			paintedIcon=selectIcon;
		} else {
			paintedIcon=defaultIcon;
		}
		repaint();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	class MyComboBox extends JComboBox {
		private static final long serialVersionUID = 2359377585665081762L;

		@SuppressWarnings("unchecked")
		public MyComboBox(JHEDUComboBox combo, Vector<?> vector, ImageIcon comboIcon) {
			super(vector);
			setRenderer(new MyCellRenderer());
			setUI(new MyComboBoxUI(combo, comboIcon));
		}

		public MyComboBox(JHEDUComboBox combo, ImageIcon comboIcon) {
			super();
			setRenderer(new MyCellRenderer());
			setUI(new MyComboBoxUI(combo, comboIcon));
		}

		/**
		 * The UI builds its arrow button once and returns that same button whenever
		 * createArrowButton is called, so the outer panel keeps getting the button's mouse events.
		 */
		class MyComboBoxUI extends BasicComboBoxUI {
			private JButton button;

			public MyComboBoxUI(JHEDUComboBox combo, ImageIcon comboIcon) {
				button = new JButton(comboIcon);
				button.addMouseListener(combo);
				button.setFocusPainted(false);
				button.setBorderPainted(false);
				button.setContentAreaFilled(false);
			}

			@Override
			protected JButton createArrowButton() {
				return button;
			}
		}

		class MyCellRenderer extends JLabel implements ListCellRenderer {
			private static final long serialVersionUID = -2688899701408153068L;

			/**
			 * Every row, selected or not, gets the same white background, black text and fontList;
			 * a null value shows as empty text.
			 */
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				setText(value == null ? "" : value.toString());
				setFont(fontList);
				setBackground(Color.WHITE);
				setForeground(Color.BLACK);
				return this;
			}
		}
	}

}

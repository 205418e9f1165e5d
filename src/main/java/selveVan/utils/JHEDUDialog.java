/*
 * Shows a modal dialog with a JDialogBar title bar, a word-wrapped message, an OK button and, when
 * cancel text is given, a Cancel button, all inside a colored border. getY works out the message
 * panel's height in advance by measuring the same wrapping that write later paints, and "<br>" or
 * "<br/>" tokens force a new line. write hands each line to drawString, which justifies lines that
 * fill most of the width. Releasing Enter calls the OK button's first action listener.
 */
package selveVan.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import selveVan.InfoIF;
import selveVan.utils.action.ActionCloseDialog;

public class JHEDUDialog extends JDialog implements KeyListener, InfoIF {
	private static final long serialVersionUID = -7936774797936981927L;
	/**
	 * WIDTH is the message panel's preferred width and the basis of the wrap width and of the
	 * button insets.
	 */
	private static final int WIDTH = 400;
	private static final int MARGIN  = 20;

	private JDialogBar bar;
	private JPanel panel;
	private String message;
	private JPanel window;
	 
	private JHEDUButton ok;
	private JHEDUButton cancel;
	
	public JHEDUDialog(JFrame parent, String message, String title, Color borderTitleColor, Color assocContourColor, int contourSize, ImageIcon iconTitle, ImageIcon imageBar, ImageIcon buttonIcon, ImageIcon focusedIcon , String okText, String cancelText) {
		super (parent, true);
		this.message=message;
		init(title, borderTitleColor, assocContourColor, contourSize, iconTitle, imageBar, buttonIcon, focusedIcon, okText, cancelText);
	}
	
	
	public JHEDUDialog(JFrame parent, String message, String title, Color borderTitleColor, Color assocContourColor, int contourSize, ImageIcon iconTitle, ImageIcon imageBar, ImageIcon buttonIcon, ImageIcon focusedIcon , String okText) {
		super (parent, true);
		this.message=message;
		init(title, borderTitleColor, assocContourColor, contourSize, iconTitle, imageBar, buttonIcon, focusedIcon, okText, null);
	}

	private void init(String title, Color borderTitleColor, Color assocContourColor, int contourSize, ImageIcon iconTitle, ImageIcon imageBar, ImageIcon buttonIcon, ImageIcon focusedIcon, String okText, String cancelText) {
		setLayout(new BorderLayout());
		window = new JPanel();
		window.setLayout(new BorderLayout());

		int separator=8;
	
		ok= new JHEDUButton(buttonIcon, focusedIcon, okText);
		ok.getButton().setSelected(true);
		if (cancelText!=null) {
			cancel=new JHEDUButton(buttonIcon, focusedIcon, cancelText);
		}
		
		JPanel panButton=new JPanel();
		panButton.setBackground(BG_COLOR);

		panButton.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		if(cancelText!=null) {
			gridBagConstraints.anchor = GridBagConstraints.LINE_START;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridwidth = 1;
			// The left inset pushes both buttons to the right: with 100-pixel button icons,
			// separator 8 and contourSize 1 it is 400 - 200 - 16 - 2 = 182.
			gridBagConstraints.insets = new Insets(0, WIDTH-2*buttonIcon.getIconWidth()-2*separator-2*contourSize, 10,separator);
			panButton.add(cancel.getButton(), gridBagConstraints);
			getCancelButton().addKeyListener(this);
		}
		
		gridBagConstraints.anchor = GridBagConstraints.LINE_START ;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		
		if(cancelText!=null) {
			gridBagConstraints.gridx = 1;
			gridBagConstraints.insets = new Insets(0, 0, 10, separator);
		} else {
			gridBagConstraints.gridx = 0;
			// With OK alone the inset counts one button: 400 - 100 - 8 - 2 = 290 for the same
			// sizes.
			gridBagConstraints.insets = new Insets(0, WIDTH-1*buttonIcon.getIconWidth()-1*separator-2*contourSize, 10,separator);
		}
		
		panButton.add(ok.getButton(), gridBagConstraints);

		panel= new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(BG_COLOR);
				g.fillRect(0,0,800,800);
				
				g.setColor(Color.white);
				g.setFont(TEXT1);
				
				StringTokenizer st = new StringTokenizer(message);
				// Painting starts at y 10 and x MARGIN and wraps at the panel's actual width less
				// both margins.
				write(st, 10, MARGIN, panel.getWidth()-2*MARGIN, g);
			}
		};
		panel.setLayout(new BorderLayout());
		
		StringTokenizer st1 = new StringTokenizer(message);
		// The preferred height is the top of the last wrapped line plus 70; three 15-pixel lines
		// give 20 + 30 + 70 = 120.
		int height=getY(st1, 20, WIDTH-2*MARGIN, TEXT1)+70;
		
		panel.setPreferredSize(new Dimension(WIDTH, height));
		
		panel.add(panButton, BorderLayout.SOUTH);
		bar = new JDialogBar(this, imageBar, iconTitle, title, assocContourColor, contourSize, borderTitleColor, (int) panel.getPreferredSize().getWidth());
		window.add(bar, BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createMatteBorder(0, contourSize, contourSize, contourSize, assocContourColor));
		window.add(panel, BorderLayout.CENTER);

		add(window, BorderLayout.CENTER);
		setLocationRelativeTo(null);
		// The key listener goes on the dialog, the message panel, the outer panel and each button,
		// so Enter works whichever of them holds focus.
		addKeyListener(this);
		panel.addKeyListener(this);
		window.addKeyListener(this);
		getOkButton().addKeyListener(this);
	}
	
	/**
	 * Returns the top of the last line, not its bottom: it starts at y and adds one line height,
	 * ascent plus descent, per break. Each word is counted with a space before it, the same test
	 * write uses, so both break before the same words.
	 */
	private int getY(StringTokenizer st, int y, int w , Font f) {
		FontMetrics fm = getFontMetrics(f);
	  int hau = fm.getAscent();
  	int hem = fm.getDescent();
    int h = hau+hem;
  	
		int spw = fm.stringWidth(" "); 
		int substring = 0;
		String token;

		int h1=y;
		while (st.hasMoreTokens()) {
			token = st.nextToken();

			// StringTokenizer splits on whitespace only, so a break tag counts only when spaces
			// separate it from the words around it.
			if (token.equalsIgnoreCase("<br/>") || token.equalsIgnoreCase("<br>")) {
				substring = 0;
				h1+=h;

			} else {
				int tw = fm.stringWidth(token);

				// A word that would pass w moves to a new line; a word wider than w still gets a
				// line of its own.
				if ((substring + spw + tw) > w) {
					substring = 0;
					h1+=h;
				} 

				substring += spw + tw;
			}
		}
		
		return h1;
	}
	
	private void write(StringTokenizer st, int y, int x, int w, Graphics g) {
		FontMetrics fm = g.getFontMetrics();
	  int hau = fm.getAscent();
  	int hem = fm.getDescent();
    int h = hau+hem;
  	
		int spw = fm.stringWidth(" "); 
		int substring = 0;
		int nbmots=0;
		
		String token;
		String s="";

		int h1=y;
		while (st.hasMoreTokens()) {
			token = st.nextToken();

			if (token.equalsIgnoreCase("<br/>") || token.equalsIgnoreCase("<br>")) {
				drawString(g, s, nbmots, fm.stringWidth(s),  h1+hau,  x, w, fm, spw);
				s="";
				nbmots=0;
				substring = 0;
				h1+=h;

			} else {
				int tw = fm.stringWidth(token);

				if ((substring + spw + tw) > w) {
					drawString(g, s, nbmots, fm.stringWidth(s), h1+hau, x,  w, fm, spw);
					s="";
					nbmots=0;
					substring = 0;
					h1+=h;
				} 

				String space;
				// The first word of a line gets no leading space, though the width test still
				// counts one.
				if (substring!=0) space=" "; else space="";
				s+=space + token;
				nbmots++;
				substring += spw + tw;
			}
		}
		
		// The words left after the loop form the last line.
		drawString(g, s, nbmots, fm.stringWidth(s), h1+hau, x, w, fm, spw);
	}

	private void drawString(Graphics g, String s, int nbmots, int ls, int h, int ori, int w,  FontMetrics fm, int spw) {
    // Lines shorter than three quarters of w are drawn left-aligned; with w = 360 the limit is 270
    // pixels.
    if (ls<(int)(0.75*w)) {
    	g.drawString(s, ori, h);
    } else {
    	// The free width is spread over the gaps between the words, and the first surplus gaps get
    	// one extra pixel. For example, w = 360, ls = 300 and 8 words give 7 gaps of 8 pixels, 4 of
    	// them getting 9.
    	int gaps= Math.max(nbmots-1, 1);
    	int pixelsupp= (w-ls)/gaps;
    	int surplus=(w-ls-(pixelsupp*gaps));
    	// The line is split again on whitespace, so nbmots must match its word count; with one
    	// word, Math.max keeps the divisor at 1 and the word stays at ori.
    	StringTokenizer newst = new StringTokenizer(s);
    	int supp=ori;
    	
    	while (newst.hasMoreTokens()) {
    		String mot= newst.nextToken();
    		
    		g.drawString(mot, supp, h);
    	
    		if (surplus > 0) { 
    			// Each step moves past the word, one normal space and the shared extra pixels,
    			// plus one more while surplus lasts.
    			supp=supp+fm.stringWidth(mot)+spw+pixelsupp+1;
    			surplus--;
    		} else { 
    			supp=supp+fm.stringWidth(mot)+spw+pixelsupp;
    		}
    	}
    }
  }
	
	public JPanel getPanel() {
		return panel;
	}

	public JButton getOkButton() {
		return ok.getButton();
	}
	
	public JButton getCancelButton() {
		// Returns null when the dialog was built without cancel text.
		if (cancel!=null) return cancel.getButton();
		else return null;
	}
	
	/**
	 * Shows a modal message with the usual images; OK or Enter closes it.
	 */
	public static void showMessage(JFrame parent, String message, String title, String okText) {
		JHEDUDialog dialog = new JHEDUDialog(parent, message, title, Color.white, Color.black, 1,
				new ImageIcon(JHEDUDialog.class.getResource("/selveVan/icon/authentification/frame_bar.png")),
				new ImageIcon(JHEDUDialog.class.getResource("/selveVan/icon/general/rappel_applic.png")),
				new ImageIcon(JHEDUDialog.class.getResource("/selveVan/icon/general/bouton_choix.png")),
				new ImageIcon(JHEDUDialog.class.getResource("/selveVan/icon/general/bouton_choix_click.png")), okText);
		// The action listener is added before setVisible because the dialog is modal and
		// setVisible does not return until it closes; the fixed location replaces the centring
		// done in init.
		dialog.pack();
		dialog.setLocation(100, 100);
		dialog.getOkButton().addActionListener(new ActionCloseDialog(dialog));
		dialog.setVisible(true);
	}

	public void close() {
		// Only the first window listener is told, and it gets a null event, so it must not rely on
		// the event.
		if (getWindowListeners().length>0) getWindowListeners()[0].windowClosing(null);
		dispose();
	}
	
	private void enter() {
		// Enter acts as a click for the first action listener only, with the command OK; with no
		// listener nothing happens.
		ActionEvent actionEvent= new ActionEvent(getOkButton(), ActionEvent.ACTION_PERFORMED, "OK");
		if (getOkButton().getActionListeners().length>0) getOkButton().getActionListeners()[0].actionPerformed(actionEvent);
	}

	
	public void keyReleased(KeyEvent keyEvent) {
		if(keyEvent.getKeyCode()==KeyEvent.VK_ENTER) enter();
	}
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {}

}

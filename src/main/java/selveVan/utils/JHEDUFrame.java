/*
 * Builds a frame whose content panel sits under a JFrameBar title bar, with a matte border of
 * contourSize on the panel's other three sides. A frame given a parent registers itself as a
 * window listener on that parent. When the parent's window closes, this frame closes too, or ends
 * the program if its own close operation is EXIT_ON_CLOSE.
 */
package selveVan.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JHEDUFrame extends JFrame implements WindowListener  {
	private static final long serialVersionUID = -7936774797936981927L;
	
	private JFrameBar bar;
	private JPanel panel;
	private JPanel window;
	private JHEDUFrame parent;

	public JHEDUFrame(JPanel panel, String title, Color borderTitleColor, Color assocContourColor, int contourSize, ImageIcon iconTitle, ImageIcon imageBar, ImageIcon buttonIcon, ImageIcon focusedIcon, JHEDUFrame parent) {

		setTitle(title);

		this.panel = panel;
		this.parent=parent;
		if (this.parent!=null) this.parent.addWindowListener(this);
		
		init(panel, title, borderTitleColor, assocContourColor, contourSize, iconTitle, imageBar, buttonIcon, focusedIcon);
	}
	
	private void init(JPanel panel, String title, Color borderTitleColor, Color assocContourColor, int contourSize, ImageIcon iconTitle, ImageIcon imageBar, ImageIcon buttonIcon, ImageIcon focusedIcon) {
		
		setLayout(new BorderLayout());
		window = new JPanel();
		window.setLayout(new BorderLayout());

		// The bar is sized from the panel's preferred width, so the panel needs one before the
		// frame is built.
		bar = new JFrameBar(this, imageBar, iconTitle, title, buttonIcon, focusedIcon, assocContourColor, contourSize, borderTitleColor, (int) panel.getPreferredSize().getWidth());
		window.add(bar, BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createMatteBorder(0, contourSize, contourSize, contourSize, assocContourColor));
		window.add(panel, BorderLayout.CENTER);

		this.add(window, BorderLayout.CENTER);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);	
	}

	public JPanel getPanel() {
		return panel;
	}
	
	/**
	 * Notifies the first window listener on this frame with a null event, clears panel so that
	 * getPanel returns null, then disposes; any exception is caught and ignored.
	 */
	public void close() {
		try{
			if (getWindowListeners().length>0) getWindowListeners()[0].windowClosing(null);
			panel=null;
			dispose();
		} 
		catch (Exception e) {}
	}

	public void dispose() {
		// A closed frame no longer listens to its parent, which would otherwise keep it.
		if (parent!=null) parent.removeWindowListener(this);
		super.dispose();
	}

	public void exit() {
		System.exit(0);
	}

	public void windowOpened(WindowEvent windowEvent) {}
	public void windowClosing(WindowEvent windowEvent) {}
	/**
	 * init sets DISPOSE_ON_CLOSE, so this frame closes along with its parent unless its close
	 * operation has been changed to EXIT_ON_CLOSE.
	 */
	public void windowClosed(WindowEvent windowEvent) {
		if (this.getDefaultCloseOperation()==DISPOSE_ON_CLOSE) close();
		if (this.getDefaultCloseOperation()==EXIT_ON_CLOSE) exit();
	}
	
	public void windowIconified(WindowEvent windowEvent) {}
	public void windowDeiconified(WindowEvent windowEvent) {}
	public void windowActivated(WindowEvent windowEvent) {}
	public void windowDeactivated(WindowEvent windowEvent) {}
}

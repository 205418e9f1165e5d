/*
 * Example toolbar plug-in, a stand-in for the real ones: a small window that shows the login and
 * the server name it gets from SelveVan; closing it tells SelveVan that it ended. Shipped in
 * plugins/Demo.jar with its icon.
 */
package stubs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import selveVan.SelveVan;
import selveVan.SelveVanIF;
import selveVan.utils.JHEDUFrame;

public class Demo implements SelveVanIF {
	private SelveVan rc;
	private JHEDUFrame frame;

	public void initialise(SelveVan rc) {
		this.rc = rc;
	}

	public ImageIcon getIcon() {
		return new ImageIcon(Demo.class.getResource("demo.png"));
	}

	public String getNom() {
		return "Demo";
	}

	public String getVersion() {
		return "1.0";
	}

	public SelveVanIF newInstance() {
		return new Demo();
	}

	public void debuter() {
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(260, 60));
		panel.add(new JLabel(rc.getLogin() + " @ " + rc.getServerName()));
		frame = new JHEDUFrame(panel, getNom(), Color.WHITE, Color.BLACK, 1,
				rc.getImageIconInJar("SelveVan", "selveVan/icon/authentification/frame_bar.png"),
				rc.getImageIconInJar("SelveVan", "selveVan/icon/general/rappel_applic.png"),
				rc.getImageIconInJar("SelveVan", "selveVan/icon/general/fenetre_masquer.png"),
				rc.getImageIconInJar("SelveVan", "selveVan/icon/general/fenetre_fermer.png"), rc.getFrame());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				rc.terminer(Demo.this);
			}
		});
		frame.pack();
		frame.setLocation(340, 0);
		frame.setVisible(true);
	}

	public void terminer() {
		frame.dispose();
	}
}

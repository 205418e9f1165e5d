/*
 * Builds the undecorated login window and hands each attempt to Authen. The button and the Enter
 * key both call launchLogin, which reads the server, login and password back through the getters
 * and closes the window on success. The server list comes from getServers, which parses one Server
 * per non-blank line of the configuration file.
 */
package selveVan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import selveVan.utils.JHEDUButton;
import selveVan.utils.JHEDUComboBox;
import selveVan.utils.JHEDUFrame;

/**
 * Fenetre de connexion : le serveur, l'identifiant et le mot de passe. Le bouton de connexion, ou
 * la touche Entree, lance l'authentification.
 */
public class LoginFrame extends KeyAdapter implements ActionListener, InfoIF
{
	private JHEDUFrame frame;
	private JHEDUComboBox servers;
	private JTextField tfLogin;
	private JPasswordField pfPassword;
	private Authen auth;

	public LoginFrame(Authen auth)
	{
		this.auth = auth;
		ResourceBundle messages = ResourceBundle.getBundle("MessagesRC");
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		p.setBackground(BG_COLOR);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5,5,5,5);

		servers = new JHEDUComboBox(icon("authentification/serveur.png"), icon("authentification/serveur_survol.png"),
				icon("authentification/serveur_liste.png"), messages.getString("SERVEUR"), getServers(), TITLE2, TEXT_COLOR, TEXT1, 20);
		// Row 0 holds only the server chooser, so it spans both columns; the rows below go back to
		// one column each.
		gbc.gridwidth = 2;
		p.add(servers, gbc);

		gbc.gridwidth = 1;
		tfLogin = new JTextField();
		addRow(p, gbc, 1, messages.getString("LOGIN"), tfLogin);
		pfPassword = new JPasswordField();
		pfPassword.setEchoChar('*');
		addRow(p, gbc, 2, messages.getString("PASSWORD"), pfPassword);

		JHEDUButton connect = new JHEDUButton(icon("general/bouton_choix.png"), icon("general/bouton_choix_click.png"), messages.getString("CONNEXION"));
		connect.getButton().addActionListener(this);
		// gridx is still 1 from the last addRow, so the button lands under the fields, pushed to
		// the right edge.
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridy = 3;
		p.add(connect.getButton(), gbc);

		frame = new JHEDUFrame(p, messages.getString("TITRE_LOGIN"), Color.WHITE, Color.BLACK, 1,
				icon("authentification/frame_bar.png"), icon("general/rappel_applic.png"),
				icon("general/fenetre_masquer.png"), icon("general/fenetre_fermer.png"), null);
		frame.setIconImage(icon("general/logo_jhedu.png").getImage());
		// Packed before centring, so setLocationRelativeTo works on the final size.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setResizable(false);
		frame.setVisible(true);
	}

	/**
	 * Une ligne du formulaire : le libelle, puis le champ, dont la touche Entree lance la connexion.
	 */
	private void addRow(JPanel p, GridBagConstraints gbc, int y, String text, JTextField field)
	{
		JLabel label = new JLabel(text);
		label.setForeground(TEXT_COLOR);
		// The caller's constraints are reused and changed here, so gridwidth and anchor must
		// already be set for this row.
		gbc.gridx = 0;
		gbc.gridy = y;
		p.add(label, gbc);
		field.setPreferredSize(new Dimension(150,25));
		// Each field reports to keyReleased below, which is what lets Enter log in from either
		// field.
		field.addKeyListener(this);
		gbc.gridx = 1;
		p.add(field, gbc);
	}

	private ImageIcon icon(String path)
	{
		// The path is relative to this class's package, unlike the server icons, which the class
		// loader looks up from the root of the class path.
		return new ImageIcon(getClass().getResource("icon/" + path));
	}

	public String getLogin()
	{
		return tfLogin.getText();
	}

	public String getPassword()
	{
		return new String(pfPassword.getPassword());
	}

	public Server getServer()
	{
		// The cast holds as long as the combo box keeps the Server objects given to it at
		// construction.
		return (Server) servers.getComboBox().getSelectedItem();
	}

	public JHEDUFrame getFrame()
	{
		return frame;
	}

	public void close()
	{
		frame.dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		auth.launchLogin();
	}

	/**
	 * On release, as JHEDUDialog does, so that the same key does not close a message at once.
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			auth.launchLogin();
	}

	/**
	 * Les serveurs du fichier CONF_FILE, un par ligne : nom;adresse;email;icone. Sans ce fichier,
	 * le serveur local.
	 */
	public static Vector<Server> getServers()
	{
		Vector<Server> list = new Vector<Server>();
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(CONF_FILE), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine())
				if (!line.trim().isEmpty())
					list.add(new Server(line));
			in.close();
		}
		catch (IOException e)
		{
			// Any read error, a missing file included, adds the local server, named by its own
			// address, with empty email and icon so the defaults below apply; servers read before
			// the error stay in the list.
			list.add(new Server(IP_LOCAL + ";" + IP_LOCAL + ";;"));
		}
		return list;
	}

	public static class Server
	{
		private String name;
		private String ip;
		private String email;
		private ImageIcon icon;

		private Server(String line)
		{
			// Padding with ";;;" and keeping trailing empty strings guarantee at least four
			// fields: "Nom;hote;;" becomes "Nom;hote;;;;;", split into Nom, hote and four empty
			// strings, so the email falls back to DEFAULT_EMAIL and no icon is loaded.
			String[] fields = (line + ";;;").split(";", -1);
			name = fields[0];
			ip = fields[1];
			email = fields[2].isEmpty() ? DEFAULT_EMAIL : fields[2];
			URL url = fields[3].isEmpty() ? null : Server.class.getClassLoader().getResource(fields[3]);
			// A missing icon resource leaves the icon null rather than failing.
			icon = url == null ? null : new ImageIcon(url);
		}

		public String getName()
		{	return name;		}

		public String getIp()
		{	return ip;		}

		public String getEmail()
		{	return email;		}

		public ImageIcon getIcon()
		{	return icon;		}

		public String toString()
		{	return name;		}
	}
}

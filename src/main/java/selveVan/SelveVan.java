/*
 * Logs a user into a server-backed client and builds a toolbar window of plugins the user may run.
 * The constructor picks a message bundle from the user's languages and shows a licence notice,
 * then load discovers plugin classes in jars under the working directory's subfolders and fills
 * the toolbar. Updates run through updateApplications, which reads XML update lists from the
 * server per privilege, drops duplicate and up-to-date applications, and then verifies, downloads
 * directly, or opens UpdateBox. Downloads go through download, DownloadProgress, writeFile and
 * getServerFile. After that, verifDownload decides whether the client itself changed, which
 * triggers restart. State shared across these steps is the update list, allowedPlugins,
 * presentPlugins, the static running-plugin list INSTANCES and the static toolBar and SERVER.
 */
package selveVan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.io.IOUtils;

import selveVan.action.ActionChangeInformations;
import selveVan.action.ActionUpdate;
import selveVan.utils.JHEDUButton;
import selveVan.utils.JHEDUDialog;
import selveVan.utils.JHEDUFrame;
import selveVan.utils.action.ActionCloseDialog;

import toolbar.DynamicToolBar;
import toolbar.item.Item;
import toolbar.item.Item2D;

/**
 * Observers receive the list of hidden plugin classes from getClassPluginHide. As a WindowListener
 * on the toolbar frame, closing that frame ends every running plugin.
 */
public class SelveVan extends Observable implements WindowListener, InfoIF {

	

	// Constantes
	public static final String NAME = "SelveVan";
	/**
	 * Server-side class name used for privilege queries; updateApplications appends each returned
	 * privilege to an update file name.
	 */
	public static final String CLASSE_REF_PRIVI = "Authentification";
	private static final String MESSAGES_BUNDLE = "MessagesRC";
	/**
	 * Fully qualified interface name compared by string in getClassesPlugins; classes implementing
	 * it directly are the hidden plugins.
	 */
	private static final String INTERFACE_HIDE = "selveVan.HideSelveVanIF";
	/**
	 * Interface name that toolbar plugins must implement directly to be picked up by
	 * getClassesPlugins.
	 */
	private static final String INTERFACE_RC = "selveVan.SelveVanIF";
	/**
	 * Base of the server file names for toolbar updates: for a privilege p the file fetched is
	 * "update" + p + ".xml", followed by the generic "update.xml".
	 */
	private static final String UPDATE_FILE_NAME = "update";
	/**
	 * Same scheme for hidden plugins; updateApplications compares its file argument against this
	 * name to switch into hidden mode.
	 */
	private static final String UPDATE_HIDE_FILE_NAME = "updateHide";
	private static final String XML_FILE_EXTENSION = ".xml";
	private static final String JAR_FILE_EXTENSION = ".jar";
	/**
	 * Compared exactly with the server's version of the application named NAME; any difference
	 * sets forceUpdate.
	 */
	private static final String VERSION = "3.2";
	/**
	 * Second application name that verifDownload treats as the client itself, so completing it
	 * also forces a restart.
	 */
	private static final String FNAME = "ClientRiche";
	/**
	 * Jar started by restart in a new process to relaunch the client.
	 */
	private static final String LAUNCHER = "Launcher.jar";

	// Variables clutch
	private static LoginFrame.Server SERVER;
	/**
	 * Static so that the static ActionStartProg can grey or restore plugin icons by position.
	 */
	private static DynamicToolBar toolBar;
	/**
	 * Main class names from the update descriptions. updateApplications clears and refills it,
	 * then narrows it to plugins present on disk.
	 */
	private LinkedList<String> allowedPlugins = new LinkedList<String>();
	/**
	 * Plugin classes found on disk for the current mode. It is rescanned after downloads so that
	 * newly written jars are seen.
	 */
	private LinkedList<Class> presentPlugins;

	/**
	 * Set when the server offers a different client version; ActionStartProg.launch refuses to
	 * start any plugin while it is true.
	 */
	private boolean forceUpdate;
	/**
	 * Server answer from isRCAccount; when true, chargeToolBar adds the button that changes
	 * account information.
	 */
	private boolean rcAccount;

	// Variable User
	private String login;
	/**
	 * Plain password as typed. getMdp hashes it for each connection, passwordMessage scores it,
	 * and restart hands it to the new process.
	 */
	private String mdp;
	private String idUser;
	private String email;

	// Objects graphics
	private ImageIcon icon_update,image_update_new,image_password,
					  image_update;
	private JPanel panel;
	private JHEDUFrame frame;

	/**
	 * Applications that still need files. It is set by updateApplications, read by download,
	 * UpdateBox and launch, and pruned in step with the checkboxes by UpdateBox.confirm.
	 */
	private LinkedList<Application> update;
	/**
	 * Plugins currently running, shared by every instance; launch adds to it, terminer and
	 * windowClosing remove from it.
	 */
	private static LinkedList<SelveVanIF> INSTANCES = new LinkedList<SelveVanIF>();
	/**
	 * Filled by setLanguage, which the constructor runs before anything calls getMessage.
	 */
	private ResourceBundle messages;

	
	/**
	 * Credentials and server are stored first because every server call goes through getConnexion.
	 * The language is set next because verifLimitDate's dialog needs messages.
	 */
	SelveVan(String login, String mdp, LoginFrame.Server server, boolean toolBarPlugin) {
		// initialisation
		forceUpdate = false;
		this.login = login;
		this.mdp = mdp;
		SERVER = server;
		// Installs a scroll bar UI class by name for every scroll bar created after this point.
		UIManager.put("ScrollBarUI",
				"com.birosoft.liquid.LiquidScrollBarUI");
		setLanguage();
		// When the licence check fails, the session is stopped on the server and the process exits
		// with status -1.
		if(verifLimitDate(toolBarPlugin)) load(toolBarPlugin);
		else{
			getConnexion().send("Authentification", "stop", new LinkedList());
			System.exit(-1);
		}

	}



	// Methods
	private void load(boolean toolBarPlugin) {
		// initialisation
		UIManager.put("CheckBox.disabledText", Color.white);
		UIManager.put("RadioButton.disabledText", Color.white);

		// Recuperation des infos de l'utilisateur & du serveur
		idUser = getIdUser(login);
		isRCAccount();
		chargeIcon();

		// Recuperation des plugins
		presentPlugins = getClassesPlugins(toolBarPlugin);

		if (toolBarPlugin) {
			ImageIcon quitter = getImageIconInJar("SelveVan",
					"selveVan/icon/barre_outils/JHEDU_logout.png");
			toolBar = new DynamicToolBar(new JHEDURenderer(this), quitter,
					new ActionClose(this));
			chargeToolBar(true);
			// Positionnement du bouton de deconnexion dans la barre d'outils
			toolBar.getLogout().getPosition().y = 106;
			toolBar.getLogout().getBasePosition().x = 280;
			toolBar.getLogout().getPosition().x = 280;
		}
		// Three independent notices shown after the toolbar exists, so they can be parented to its
		// frame.
		lastLogOutCorrectMessage();
		emailMessage();
		passwordMessage();
	}

	/**
	 * Exact, case-sensitive match against the main class names gathered by the last
	 * updateApplications.
	 */
	public boolean isAllowedPlugin( String nameProg){
		for(String prog : allowedPlugins)
			if(prog.equals(nameProg)) return true;
		
		return false;
	}
	
	/**
	 * Linear search of the running plugins using equals; a plugin not found is reported on
	 * standard output and rejected.
	 */
	public static boolean isInstanceOfSelveVan (SelveVanIF pluginToCheck){
		for(SelveVanIF plugin : INSTANCES)
			if(plugin.equals(pluginToCheck)) return true;
		
		System.out.println("Not authorized");
		return false;
	}
	
	/**
	 * Asks a statistics service whether the previous session ended properly. An empty answer shows
	 * nothing; otherwise the first element is parsed as a boolean.
	 */
	private void lastLogOutCorrectMessage(){
		LinkedList params =new LinkedList();

		LinkedList lastRCLogOutCorrect =getConnexion().send("applications.jhedu.administration.JHEDUStats", "lastRCLogOutCorrect",params);
		if(lastRCLogOutCorrect.size()>0){

			// new Boolean(String) is true only for "true" in any case, so any other text shows the
			// FERMETURE_KO notice.
			if(!(new Boolean((String)lastRCLogOutCorrect.get(0)))){
				ImageIcon image_bt_normal = new ImageIcon(
						getClass().getResource("icon/general/bouton_choix.png"));
				ImageIcon image_bt_over = new ImageIcon(getClass().getResource(
						"icon/general/bouton_choix_click.png"));
				ImageIcon image_frame_bar = new ImageIcon(
						getClass().getResource("icon/authentification/frame_bar.png"));
				ImageIcon image_frame_icon = new ImageIcon(
						getClass().getResource("icon/general/rappel_applic.png"));
				JHEDUDialog dialog =new JHEDUDialog(getFrame(), getMessage("FERMETURE_KO"), getMessage("INFO"),
						Color.white, Color.black, 1, 
						image_frame_bar, 
						image_frame_icon,
						image_bt_normal,image_bt_over,
						getMessage("OK"));
				dialog.pack();
				dialog.setLocation(100, 100);
				dialog.getOkButton().addActionListener( new ActionCloseDialog(dialog));
				dialog.setVisible(true);
			}

		}



	}

	/**
	 * Fetches the stored email for the current user id and keeps it in email, which is reset to ""
	 * before the answer is read.
	 */
	private void emailMessage(){
		// Recuperation de l'email
		LinkedList params = new LinkedList();
		params.add(getIdUser());
		System.out.println("getEmail "+params.getFirst());
		LinkedList result =getConnexion().send("Authentification","getEmail",params);
		setEmail("");
		// No answer or an empty string counts as no email: the EMAIL_KO notice appears and email
		// stays "".
		if(result.size() == 0 || ((String)result.getFirst()).isEmpty()){
			ImageIcon image_bt_normal = new ImageIcon(
					getClass().getResource("icon/general/bouton_choix.png"));
			ImageIcon image_bt_over = new ImageIcon(getClass().getResource(
					"icon/general/bouton_choix_click.png"));
			ImageIcon image_frame_bar = new ImageIcon(
					getClass().getResource("icon/authentification/frame_bar.png"));
			ImageIcon image_frame_icon = new ImageIcon(
					getClass().getResource("icon/general/rappel_applic.png"));
			JHEDUDialog dialog =new JHEDUDialog(getFrame(), getMessage("EMAIL_KO"), getMessage("INFO"),
					Color.white, Color.black, 1, 
					image_frame_bar, 
					image_frame_icon,
					image_bt_normal,image_bt_over,
					getMessage("OK"));
			dialog.pack();
			dialog.setLocation(100, 100);
			dialog.getOkButton().addActionListener( new ActionCloseDialog(dialog));
			dialog.setVisible(true);
		} else setEmail((String)result.getFirst());
	}

	private void passwordMessage(){
		// Scores the plain password with EditInformations.checkPassword; any score below
		// AVERAGE_PASSWORD shows the PASSWORD_KO notice.
		if(EditInformations.checkPassword(mdp.toCharArray()) < EditInformations.AVERAGE_PASSWORD){
			ImageIcon image_bt_normal = new ImageIcon(
					getClass().getResource("icon/general/bouton_choix.png"));
			ImageIcon image_bt_over = new ImageIcon(getClass().getResource(
					"icon/general/bouton_choix_click.png"));
			ImageIcon image_frame_bar = new ImageIcon(
					getClass().getResource("icon/authentification/frame_bar.png"));
			ImageIcon image_frame_icon = new ImageIcon(
					getClass().getResource("icon/general/rappel_applic.png"));
			JHEDUDialog dialog =new JHEDUDialog(getFrame(), getMessage("PASSWORD_KO"), getMessage("INFO"),
					Color.white, Color.black, 1, 
					image_frame_bar, 
					image_frame_icon,
					image_bt_normal,image_bt_over,
					getMessage("OK"));
			dialog.pack();
			dialog.setLocation(100, 100);
			dialog.getOkButton().addActionListener( new ActionCloseDialog(dialog));
			dialog.setVisible(true);
		}
	}
	
	private LinkedList<Application> getUpdate() {
		return update;
	}

	/**
	 * Throws NumberFormatException on non-numeric text, which would propagate to the constructor.
	 */
	private int getIntValue(String value){
		return new Integer(value).intValue();
	}

	/**
	 * When the server returns a value, its first element is the remaining licence days. For "12"
	 * the message reads the LICENCE text, 12, then the DAY text. An empty answer shows no dialog.
	 */
	private boolean verifLimitDate(boolean plugin){
		boolean test =true;
		LinkedList params= new LinkedList();
		LinkedList result =getConnexion().send("Authentification","getLimitDate",params);
		if(result.size() >0){
			int jours =getIntValue((String)result.getFirst());
			String message =getMessage("LICENCE")+" "+jours+" "+getMessage("DAY");
			ImageIcon image_bt_normal = new ImageIcon(
					getClass().getResource("icon/general/bouton_choix.png"));
			ImageIcon image_bt_over = new ImageIcon(getClass().getResource(
					"icon/general/bouton_choix_click.png"));
			ImageIcon image_frame_bar = new ImageIcon(
					getClass().getResource("icon/authentification/frame_bar.png"));
			ImageIcon image_frame_icon = new ImageIcon(
					getClass().getResource("icon/general/rappel_applic.png"));
			JHEDUDialog dialog =new JHEDUDialog(getFrame(), message, getMessage("TITRE_LICENCE"),
					Color.white, Color.black, 1, 
					image_frame_bar, 
					image_frame_icon,
					image_bt_normal,image_bt_over,
					getMessage("OK"));
			dialog.pack();
			dialog.setLocation(100, 100);
			dialog.getOkButton().addActionListener( new ActionCloseDialog(dialog));
			dialog.setVisible(true);
		}

		return test;
	}
	
	/**
	 * User-requested update of toolbar plugins: neither direct nor verify-only, so pending updates
	 * open the UpdateBox selection window.
	 */
	public void update(){
		updateApplications(getPriviUser(CLASSE_REF_PRIVI),UPDATE_FILE_NAME,false,false,false);
	}

	/**
	 * Hidden plugins are downloaded directly without a selection window; the observers are
	 * notified afterwards.
	 */
	public void updateHide(){
		updateApplications(getHidePriviUser(CLASSE_REF_PRIVI),UPDATE_HIDE_FILE_NAME,true,false,false);
	}

	/**
	 * Builds a new connection on every call, carrying the login, the hashed password and the
	 * current server address.
	 */
	public ClientConnexion getConnexion() {
		return new ClientConnexion(login, getMdp(), SERVER.getIp());
	}

	public String getServerName() {
		return SERVER.getName();
	}

	public ImageIcon getIconServer() {
		return SERVER.getIcon();
	}

	public String getHelpEmail() {
		return SERVER.getEmail();
	}

	public String getEmail(){
		return email;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public String getLogin(){
		return login;
	}
	
	public void setLogin( String log){
		login = log;
	}
	
	@SuppressWarnings("unchecked")
	public LinkedList<String> getUserLanguages(){
		LinkedList list = new LinkedList<String>();
		return (LinkedList<String>) getConnexion().send("Authentification",
				"getUserLanguages", list);
	}

	/**
	 * Returns the first element of the answer; on an empty LinkedList, getFirst throws
	 * NoSuchElementException.
	 */
	public String getIdUser(String login) {
		LinkedList list = new LinkedList();
		return (String) getConnexion().send("Authentification", "getIdUser",
				list).getFirst();
	}

	/**
	 * The hash of the plain password is what the server receives, never the password itself.
	 */
	public String getMdp() {
		return Security.md5(mdp);
	}
	
	public void setMdp( String pass){
		mdp = pass;
	}
	
	/**
	 * ResourceBundle.getString throws MissingResourceException for a key absent from the bundle
	 * and its parents.
	 */
	public String getMessage(String id) {
		return messages.getString(id);
	}
	
	
	/**
	 * Tries each language and country pair in order and keeps the first bundle whose resolved
	 * language matches. For ["fr","FR","en","GB"], fr_FR wins if a French bundle exists; otherwise
	 * en_GB is tried. If none matches, the last bundle loaded stays, and an odd-length list makes
	 * get throw.
	 */
	private void setLanguage() {
		LinkedList<String> userLanguage = getUserLanguages();
		if(userLanguage.size()>0){
			for (int i=0;i<userLanguage.size();){
				String lang = userLanguage.get(i++);
				String country = userLanguage.get(i++);
				messages = ResourceBundle.getBundle(MESSAGES_BUNDLE, new Locale(lang,country));
				
				if (messages.getLocale().getLanguage().equalsIgnoreCase(lang))break;
			}
		}else
			messages = ResourceBundle.getBundle(MESSAGES_BUNDLE, new Locale("null"));
	}
	
	private void isRCAccount(){
		LinkedList<String> params =new LinkedList<String>();
		LinkedList<String> result =getConnexion().send("Authentification","isRCAccount",params);
		// The first element is parsed as a boolean; an empty answer makes get(0) throw
		// IndexOutOfBoundsException.
		rcAccount =new Boolean(result.get(0));
	}
	
	public String getIdUser() {
		return idUser;
	}

	/**
	 * Opens jar + ".jar" relative to the working directory and scans the entries for an exact name
	 * match. It returns the entry's bytes, or null when the entry is absent or reading fails;
	 * try-with-resources closes the archive in both cases.
	 */
	public byte[] getFile(String jar, String file) {
		byte[] bytes = null;

		try (ZipFile zf = new ZipFile(jar + JAR_FILE_EXTENSION)) {
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e
					.hasMoreElements();) {
				ZipEntry ze = e.nextElement();
				String entryName = ze.getName();
				if (entryName.equals(file)) {
					InputStream classFile = zf.getInputStream(ze);
					bytes = IOUtils.toByteArray(classFile);
					classFile.close();
					return bytes;
				}
			}

		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same lookup as getFile. Entries ending in ".bmp" are decoded by readBMPImage because
	 * ImageIcon cannot read that format; other entries are passed to ImageIcon as raw bytes.
	 */
	public ImageIcon getImageIconInJar(String jar, String file){
		byte[] bytes = null;
		
		try (ZipFile zf = new ZipFile(jar + JAR_FILE_EXTENSION)) {
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e
			.hasMoreElements();) {
				ZipEntry ze = e.nextElement();
				String entryName = ze.getName();
				if (entryName.equals(file)) {
					InputStream classFile = zf.getInputStream(ze);
					if(entryName.endsWith(".bmp")) return readBMPImage(classFile);
					bytes = IOUtils.toByteArray(classFile);
					classFile.close();
					return new ImageIcon(bytes);
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * Identical to getFile, returning the raw entry bytes or null.
	 */
	public byte[] getImageIcon(String jar, String file) {
		byte[] bytes = null;
		try (ZipFile zf = new ZipFile(jar + JAR_FILE_EXTENSION)) {
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e
					.hasMoreElements();) {
				ZipEntry ze = e.nextElement();
				String entryName = ze.getName();
				if (entryName.equals(file)) {
					InputStream classFile = zf.getInputStream(ze);
					bytes = IOUtils.toByteArray(classFile);
					classFile.close();
					return bytes;
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Little-endian 32-bit read. The 0xFF mask stops sign extension, so bytes 0x20, 0x01, 0x00,
	 * 0x00 give 0x120 = 288. A read error leaves whatever was summed so far, usually 0.
	 */
	private int readInt(DataInputStream in, int mask) {
		byte[] buffer = new byte[4];
		int i = 0;

		try {
			in.read(buffer);
			i = buffer[0] & mask;
			i += (buffer[1] & mask) << 8;
			i += (buffer[2] & mask) << 16;
			i += (buffer[3] & mask) << 24;
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Reads one 24-bit pixel stored blue, green, red. Placing the first byte lowest gives
	 * 0xRRGGBB, so bytes 0x90, 0x60, 0x30 become 0x306090.
	 */
	private int readColor(DataInputStream in, int mask) {
		byte[] buffer = new byte[3];
		int i = 0;

		try {
			in.read(buffer);
			i = buffer[0] & mask;
			i += (buffer[1] & mask) << 8;
			i += (buffer[2] & mask) << 16;

		} catch (Exception e) {
		}

		return i;
	}

	/**
	 * Reads a 24-bit uncompressed BMP. The 14-byte file header plus the 4-byte info-header size
	 * put width and height at offsets 18 and 22. Skipping 28 more bytes lands on pixel data at
	 * offset 54, which holds only for the 40-byte info header with no palette.
	 */
	private ImageIcon readBMPImage(InputStream is) {
		BufferedImage image = null;
		try {
			final int mask = 0x000000FF;
			DataInputStream in = new DataInputStream(is);
			in.skipBytes(18);

			int width = readInt(in, mask);
			int height = readInt(in, mask);
			in.skipBytes(28);

			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

			// Les lignes d'un BMP sont completees jusqu'a un multiple de 4 octets
			int amountBytesPerRow = (4 - (width * 3) % 4) % 4;
			// BMP rows are stored bottom-up, so the first row read fills the last image row.
			for (int y = height - 1; y >= 0; y--) {
				for (int x = 0; x < width; x++) {
					image.setRGB(x, y, readColor(in, mask));
				}
				in.skipBytes(amountBytesPerRow);
			}
			in.close();
		} catch (Exception e) {
			// On any error the stream is closed, and whatever was read so far, possibly a null
			// image, is passed on.
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return new ImageIcon(image);
	}

	/**
	 * Loaded as class resources relative to this package; chargeToolBar and UpdateBox use them
	 * later, so this must run before both.
	 */
	private void chargeIcon() {
		icon_update = new ImageIcon(getClass().getResource("icon/update.gif"));
		image_update =new ImageIcon(
				getClass().getResource("icon/barre_outils/update_gris.png"));
		image_update_new =
			new ImageIcon(getClass().getResource("icon/barre_outils/update.png"));
		image_password =
			new ImageIcon(getClass().getResource("icon/barre_outils/compte.png"));
	}

	/**
	 * Charge tous les plugins existant suivant les droits utilisateur possible.
	 */
	private void chargeToolBar(boolean toolBar) {
		Responses resp = updateApplications(getPriviUser(CLASSE_REF_PRIVI), UPDATE_FILE_NAME, false, true, false);
		LinkedList list = resp.getListResponses();
		boolean major = resp.isBooResponse();
		int nb_plugins = 0;

		// Cleared first because chargeToolBar also runs after each download and must not duplicate
		// buttons.
		this.toolBar.removeAll();
		for (int i = 0; i < presentPlugins.size(); i++) {
			try {
				// Every present plugin is instantiated and initialised, but only those named in
				// the allowed list get a button.
				SelveVanIF plugin =(SelveVanIF) presentPlugins.get(i)
				.newInstance();
				plugin.initialise(this);
				if (list.contains(plugin.getClass().getName())) {
					// The position is the count of buttons added so far, which matches the item's
					// index because plugins are added before the update and password buttons;
					// terminer and launch use it to change that icon.
					Item2D item = new Item2D(plugin.getIcon(),new ActionStartProg(plugin, this, nb_plugins), false);
					this.toolBar.addItem2D(item);
					nb_plugins++;
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		if(major){
			Item2D update = new Item2D(image_update_new, new ActionUpdate(this),false);
			this.toolBar.addItem2D(update);
		} else{
			Item2D update = new Item2D(image_update, new ActionUpdate(this),false);
			this.toolBar.addItem2D(update);
		}
		
		//if rcAccount present the button to change password
		if (rcAccount){
			Item2D password = new Item2D(image_password, new ActionChangeInformations(this), false);
			this.toolBar.addItem2D(password);
			}
		if (toolBar) {
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.setPreferredSize(new Dimension(319, 142));
			panel.add(this.toolBar, BorderLayout.NORTH);
			panel.setBackground(Color.WHITE);
			ImageIcon icon_frame = new ImageIcon(getClass().getResource("icon/icon.JPG"));
			ImageIcon image_bt_normal = new ImageIcon(
					getClass().getResource("icon/general/fenetre_masquer.png"));
			ImageIcon image_bt_over = new ImageIcon(
					getClass().getResource("icon/general/fenetre_fermer.png"));
			ImageIcon add_image_case = new ImageIcon(
					getClass().getResource("icon/barre_outils/bandeau_vert_outil.png"));
			frame = new JHEDUFrame(panel, getMessage("TOOLBAR") + " v." + VERSION, Color.WHITE,
					Color.BLACK, 1,
					add_image_case, icon_frame, image_bt_normal, image_bt_over,
					null);
			// This object's windowClosing ends running plugins; the anonymous listener below stops
			// the server session and exits once the frame has closed.
			frame.addWindowListener(this);
			this.toolBar.setBackground(panel.getBackground());
			ImageIcon im = new ImageIcon(getClass().getResource("icon/general/logo_jhedu.png"));
			frame.setIconImage(im.getImage());
			frame.pack();
			frame.setResizable(false);
			frame.setVisible(true);
			frame.addWindowListener(new WindowListener() {
				public void windowActivated(WindowEvent arg0) {
					
				}
				public void windowClosed(WindowEvent arg0) {
					getConnexion().send("Authentification", "stop", new LinkedList());
					System.exit(-1);
				}

				public void windowClosing(WindowEvent arg0) {
					
				}

				public void windowDeactivated(WindowEvent arg0) {
					
				}

				public void windowDeiconified(WindowEvent arg0) {
					
				}

				public void windowIconified(WindowEvent arg0) {
					
				}

				public void windowOpened(WindowEvent arg0) {
					
				}
			 });
				
		}
		
	}

	private ImageIcon getIconUpdate() {
		return icon_update;
	}

	/**
	 * Envoie tous les plugins cachés chargés au client
	 * 
	 * @param klasses
	 */
	private void getClassPluginHide(LinkedList list,LinkedList<Class> klasses) {
		// Keeps the classes whose name equals an entry of list; the double negation around
		// compareTo means equal names. The result is handed to observers. setChanged must come
		// first, otherwise notifyObservers sends nothing.
		LinkedList<Class> plugins = new LinkedList<Class>();

		for (int i = 0; i < klasses.size(); i++) {
			try {
				HideSelveVanIF plugin = (HideSelveVanIF) klasses.get(i)
						.newInstance();
				for (int j = 0; j < list.size(); j++)
					if (!(plugin.getClass().getName().compareTo(
							(String) list.get(j)) != 0)) {
						plugins.add(klasses.get(i));
						break;
					}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		setChanged();
		notifyObservers(plugins);
	}

	/**
	 * Retourne la liste des plugins auquel l'utilisateur a accès.
	 * 
	 * @param String
	 *            : le nom de la classe
	 * @return la liste des plugins auquel l'utilisateur a accès.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList getPriviUser(String name) {
		// The server returns privilege names, each of which selects one update file in
		// updateApplications.
		LinkedList params = new LinkedList();
		return getConnexion().send(name, "getPrivileges", params);
	}

	/**
	 * Retourne la liste des plugins cachés auquel l'utilisateur a accès.
	 * 
	 * @param String
	 *            : le nom de la classe
	 * @return la liste des plugins cachés auquel l'utilisateur a accès.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList getHidePriviUser(String name) {
		LinkedList list = new LinkedList();
		return getHidePriviUser(name, list);
	}

	/**
	 * Retourne la liste des plugins cachés auquel l'utilisateur a accès.
	 * 
	 * @param String
	 *            : le nom de la classe
	 * @param list
	 *            : la liste des plugins cachés present
	 * @return la liste des plugins cachés auquel l'utilisateur a accès.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList getHidePriviUser(String name, LinkedList list) {
		return getConnexion().send(name, "getPrivilegesHide", list);

	}

	/**
	 * Redemarre le ClientRiche, et ferme toutes les fenetres de plugin de la
	 * toolbar.
	 */
	private void restart() {
		// On teste si on execute le ClientRiche avec la JRE embarqué
		try {
			File javaJHEDU = new File("./jre1.6.0_07/bin/java.exe");
			ProcessBuilder launcher;
			if (javaJHEDU.exists()) {
				System.out.println("JRE embeded");
				launcher = new ProcessBuilder("./jre1.6.0_07/bin/java.exe", "-jar", LAUNCHER, login);
			} else
				launcher = new ProcessBuilder("java", "-jar", LAUNCHER, login);
			// Le mot de passe passe par l'environnement, que les autres utilisateurs ne lisent pas
			launcher.environment().put(Launcher.MDP_VARIABLE, mdp);
			launcher.start();
			getFrame().windowClosed(null);
			getConnexion().send("Authentification", "stop", new LinkedList());
			System.exit(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Retourne tous les plugins présent sur le disque de l'utilisateur.
	 * 
	 * @return la liste des plugin
	 */
	@SuppressWarnings("unchecked")
	private LinkedList<Class> getClassesPlugins(boolean rc) {
		LinkedList<Class> allClasses = new LinkedList<Class>();

		// LinkedHashSet keeps discovery order and drops a jar reached twice.
		LinkedHashSet<File> classpathfiles = new LinkedHashSet<File>();

		for (File file : new File(".").listFiles()) {
			if (file.isDirectory()) {
				String folderName = file.getName();
				if (!folderName.equalsIgnoreCase("lib")
						&& !folderName.equalsIgnoreCase("build")
						&& !folderName.equalsIgnoreCase("lib_ejb3")
						&& !folderName.equalsIgnoreCase("oldlib"))
					for (File jar : file.listFiles()) {
						String fileName = jar.getName();
						if (fileName.endsWith(JAR_FILE_EXTENSION)) {
							classpathfiles.add(jar);
						}
					}
			}
		}

		String interfaceToCheck;
		if (rc)
			interfaceToCheck = INTERFACE_RC;
		else
			interfaceToCheck = INTERFACE_HIDE;
		try {
			String className = "";
			Class classe = null;
			for (File f : classpathfiles) {
				URL url = f.toURI().toURL();
				URLClassLoader ucl = new URLClassLoader(new URL[] { url });
				JarFile jar = new JarFile(f.getAbsolutePath());
				Enumeration e = jar.entries();

				while (e.hasMoreElements()) {
					className = e.nextElement().toString();
					if (className.length() > 6
							&& className.substring(className.length() - 6)
									.compareTo(".class") == 0) {
						classe = Class.forName(className.substring(0,
								className.length() - 6)
								.replaceAll("/", "."), true, ucl);
						for (int i = 0; i < classe.getInterfaces().length; i++)
							if (classe.getInterfaces()[i].getName()
									.equals(interfaceToCheck))
								allClasses.add(classe);
					}
				}
				// Le chargeur de classes reste ouvert : les plugins charges s'en servent
				jar.close();
			}
		} catch (Exception e) {
			System.out.println(e);
		}

		return allClasses;
	}

	/**
	 * Vérifie si les fichiers des plugins présents dans allowedPlugins sont
	 * présents sur le disque de l'utilisateur.
	 * 
	 * @param List
	 *            <Application>
	 * @param allowedPlugins
	 * @return les plugins retenus et si le ClientRiche a été mis à jour.
	 */
	private Responses verifDownload(LinkedList<Application> update,LinkedList<String> allowedPlugins, boolean downloadLib,boolean HidePlug) {
		String pathPlugin = "";
		int allFiles = 1;
		boolean major = false;

		for (int i = 0; i < update.size(); i++) {
			LinkedList<String> path_files = update.get(i).getFichiers();
			allFiles = 1;
			pathPlugin = "";
			for (int j = 0; j < path_files.size(); j++) {
				String file_path = path_files.get(j);
				File file = new File(file_path);

				if (!(file.exists()) || file.length() == 0)
					allFiles = 0;

				// Suppression des applications dont tous les fichiers ne sont
				// pas présents
				if (file_path.split("/").length == 2
						&& !file_path.contains("lib/") && file_path.endsWith(JAR_FILE_EXTENSION)) {
					pathPlugin = file_path;
				}
			}
			// allFiles is reset for each application, so one incomplete application does not mark
			// the next one.
			update.get(i).setAllFiles(allFiles == 1);
			if (allFiles == 0)
				allowedPlugins.remove(pathPlugin);

			// Si l'application ClientRiche a été mise a jour
			if (allFiles == 1
					&& (update.get(i).getNom().equalsIgnoreCase(NAME) || update
							.get(i).getNom().equalsIgnoreCase(FNAME))) {
				major = true;
			}
		}

		// Si Client riche mis à jour, on le réinitialise afin de ne pas
		// raffraichir qu'une partie de ces fonctionnalités.
		// Sinon on affiche une fenetre disant que la procédure de mise à jour
		// s'est correctement passée.
		if (major) {
			ImageIcon IB1 = getImageIconInJar("SelveVan",
					"selveVan/icon/general/bouton_choix.png");
			ImageIcon IB2 = getImageIconInJar("SelveVan",
					"selveVan/icon/general/bouton_choix_click.png");
			ImageIcon IF = getImageIconInJar("SelveVan",
					"selveVan/icon/authentification/frame_bar.png");
			ImageIcon IFI = getImageIconInJar("SelveVan",
					"selveVan/icon/general/rappel_applic.png");
			JHEDUDialog dialog =new JHEDUDialog(getFrame(), getMessage("MAJ_OK"), getMessage("INFO"), Color.white,
					Color.black, 1, IF, IFI,
					IB1, IB2, getMessage("OK"));
			dialog.pack();
			dialog.setLocation(100, 100);
			dialog.getOkButton().addActionListener(
					new ActionCloseDialog(dialog));
			dialog.setVisible(true);
		} else if (downloadLib || HidePlug) {

		} else {
			ImageIcon IB1 = new ImageIcon(getClass().getResource(
					"icon/general/bouton_choix.png"));
			ImageIcon IB2 = new ImageIcon(getClass().getResource(
					"icon/general/bouton_choix_click.png"));
			ImageIcon IF = new ImageIcon(getClass().getResource(
					"icon/authentification/frame_bar.png"));
			ImageIcon IFI = new ImageIcon(getClass().getResource(
					"icon/general/rappel_applic.png"));
			JHEDUDialog dialog =new JHEDUDialog(getFrame(), getMessage("MAJ_SANS_PROB"), getMessage("INFO"), Color.white,
					Color.black, 1, IF, IFI,
					IB1, IB2, getMessage("OK"));
			dialog.pack();
			dialog.setLocation(100, 100);
			dialog.getOkButton().addActionListener(
					new ActionCloseDialog(dialog));
			dialog.setVisible(true);
		}
		return new Responses(allowedPlugins,major);
	}

	/**
	 * A zero-length file counts as absent, matching the test in verifDownload and allFilesOnDisk.
	 */
	private boolean filePresentOnDisk(String pathFile){
		File file = new File(pathFile);
		return (file.exists() && file.length() > 0);
	}

	@SuppressWarnings("unchecked")
	private Responses download(boolean downLib, boolean HidePlug, boolean  tb,LinkedList plugin) {
		LinkedHashSet<String> listFilesToDownload = new LinkedHashSet<String>();
		LinkedList<String> listFolderToFilesToDownload = new LinkedList<String>();
		LinkedList<String> newPlugin = new LinkedList<String>();
		
		for (int i = 0; i < update.size(); i++) {
			LinkedList<String> path_files = update.get(i).getFichiers();
			
			int newPlugs = 0;
			listFolderToFilesToDownload.clear();
			for (int j = 0; j < path_files.size(); j++) {
				String pathFile = path_files.get(j);
				if(listFilesToDownload.contains(pathFile))
					continue;


				// In library mode only missing files in subfolders, or missing files that are not
				// jars, are gathered. They are queued only when the application's plugin jar is
				// already on disk, which completes partly installed applications.
				if(downLib){
					// Verification par rapport aux fichiers sur le disque pour
					// lib
					if ((pathFile.contains("/") || !pathFile.endsWith(JAR_FILE_EXTENSION)) && !filePresentOnDisk(pathFile)) {
						listFolderToFilesToDownload.add(pathFile);
					}

					// Suppression des applications dont tous les fichiers ne
					// sont pas présents
					if (pathFile.split("/").length == 2
							&& !pathFile.contains("lib/")
							&& pathFile.endsWith(JAR_FILE_EXTENSION) && filePresentOnDisk(pathFile)) {
						newPlugin.add(pathFile);
						newPlugs = 1;
					}
				}
				else{
					listFilesToDownload.add(pathFile);
					if (pathFile.split("/").length == 2
							&& !pathFile.contains("lib/")
							&& pathFile.endsWith(JAR_FILE_EXTENSION)) {
						newPlugin.add(pathFile);
					}
				}

			}
			if (newPlugs == 1) {
				listFilesToDownload.addAll(listFolderToFilesToDownload);
			}

		}

		// Plugins caches : telechargement direct, sinon fenetre de chargement
		if (HidePlug) {

			try{				
				for (String pathFile : listFilesToDownload) {
					// A file that cannot be written, for example because it does not exist yet,
					// gets its parent folders created, but only for paths inside the working
					// directory.
					File dir = new File(pathFile);
					if (!dir.canWrite()) {
						if (dir.getParent() != null && isInBaseFolder(pathFile)) {
							dir = new File(dir.getParent());
							dir.mkdirs();
						}
					}

					// On charge l'applications correspondante aux droits d'Utilisateur
					writeFile(SERVER.getIp(), pathFile);
				}
				// Rescanned so that the jars just written become classes before verifDownload and
				// the callers check availability.
				presentPlugins = getClassesPlugins(tb);
				return verifDownload(update,newPlugin, downLib,HidePlug);
			}catch (Exception e ) {
				System.out.println(e);
				frame.setVisible(true);
				ImageIcon IB1 = new ImageIcon(getClass().getResource("icon/general/bouton_choix.png"));
				ImageIcon IB2 = new ImageIcon(getClass().getResource("icon/general/bouton_choix_click.png"));
				ImageIcon IF = new ImageIcon(getClass().getResource("icon/authentification/frame_bar.png"));
				ImageIcon IFI = new ImageIcon(getClass().getResource("icon/general/rappel_applic.png"));
				JHEDUDialog dialog =new JHEDUDialog(getFrame(), getMessage("MAJ_AVEC_PROB"), getMessage("INFO"), Color.white,
						Color.black, 1, IF, IFI,
						IB1, IB2, getMessage("OK"));
				dialog.pack();
				dialog.setLocation(100, 100);
				dialog.getOkButton().addActionListener(new ActionCloseDialog(dialog));
				dialog.setVisible(true);
				return null;
			}
		} else {

			Runnable r = new DownloadProgress(listFilesToDownload,tb, downLib,HidePlug,plugin,newPlugin);
			SwingUtilities.invokeLater(r);

			return null;
		}
	}

	/**
	 * Removes from the application's own file list every file already on disk, leaving only those
	 * to fetch. The list is changed in place: [a.jar present, b.jar missing] becomes [b.jar]. j--
	 * makes the loop re-examine the element that shifted into the freed slot.
	 */
	private Application allFilesOnDisk(Application app) {
		LinkedList<String> path_files = app.getFichiers();
		for (int j = 0; j < path_files.size(); j++) {
			String file_path = path_files.get(j);
			File file = new File(file_path);

			// S'il n'y a pas de mise à jour sur cette applications,on ajuste son contenu
			if ((file.exists()) && file.length() > 0){
				path_files.remove(j);
				j--;
			}

		}
		app.setFichiers(path_files);
		return app;
	}

	/**
	 * Regarde quel plugin est disponible parmis ceux qui sont autorisés par
	 * l'utilisateur.
	 * 
	 * @param list
	 * @return la liste des plugins disponibles.
	 */
	private LinkedList isDispo(LinkedList list, boolean rc) {
		HideSelveVanIF rcHIDE = null;
		SelveVanIF rcIF = null;
		String name = null;
		LinkedList present = new LinkedList();
		for (int i = 0; i < presentPlugins.size(); i++) {
			try {
				if (rc) {
					rcIF =(SelveVanIF) presentPlugins.get(i).newInstance();
					name = rcIF.getClass().getName();
				} else {
					rcHIDE =(HideSelveVanIF) presentPlugins.get(i).newInstance();
					name = rcHIDE.getClass().getName();
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			present.add(name);
		}
		// Seuls les plugins autorises presents sur le disque restent
		list.retainAll(present);
		return list;
	}

	/**
	 * Vérifie l'état des applications présentent de l'utilisateur
	 * 
	 * @param list
	 *            , liste des applications autorisées
	 * @param file
	 *            , fichier qui contient toute les applications
	 * @param directDownload
	 *            , lance le téléchargement sans fenetre de selection.
	 * @param verif
	 *            , si on cherche que les applications présentent sur son
	 *            disque.
	 * @param downLib
	 *            , permettre le téléchargement des applications partiellement
	 *            chargé.
	 * @return la liste des applications autorisées présentent sur le disque
	 *         après vérification.
	 */
	private Responses updateApplications(LinkedList list, String file, boolean directDownload,
			boolean verif, boolean downLib) {
		LinkedList<Application> update = new LinkedList<Application>();
		// The file name alone decides whether the toolbar or the hidden plugins are handled.
		boolean addToolBar = file.compareToIgnoreCase(UPDATE_FILE_NAME) == 0;
		boolean addHidePlugin = file.compareToIgnoreCase(UPDATE_HIDE_FILE_NAME) == 0;
		HideSelveVanIF rcHIDE = null;
		SelveVanIF rcIF = null;
		boolean major = false;

		allowedPlugins.clear();

		try {
			// On execute la requete suivant les droits d'Utilisateur

			for (int i = 0; i < list.size(); i++) {
				// Empty or missing per-privilege files are skipped; any exception stops the
				// remaining fetches, and the generic list is then not read either.
				byte[] bytes = getServerFile(SERVER.getIp(), file + (String) list.get(i)
						+ XML_FILE_EXTENSION);
				if (bytes != null && bytes.length > 0)
					update.addAll(new XMLUpdate(bytes).getApplications());
			}

			// On y ajoute les applications ayant besoin d'etre chargé
			byte[] bytes = getServerFile(SERVER.getIp(), file + XML_FILE_EXTENSION);
			update.addAll(new XMLUpdate(bytes).getApplications());
		} catch (Exception e) {
			System.out.println(e);
		}

		// Gestion des doublons
		HashSet<String> setDoublon = new HashSet<String>();
		for (int i = 0; i < update.size(); i++) {
			Application app = update.get(i);
			// The first application with a given name is kept and later ones are removed; i--
			// re-examines the element that shifted into the freed slot.
			if (setDoublon.contains(app.getNom())) {
				update.remove(i);
				i--;
			} else {
				setDoublon.add(app.getNom());
				allowedPlugins.add(app.getClassPrincipal());
			}

		}

		// On parcourt la liste des plugins présents sur son disque
		for (int i = 0; i < presentPlugins.size(); i++) {
			try {
				if (addToolBar)
					rcIF = (SelveVanIF) presentPlugins.get(i).newInstance();
				else
					rcHIDE = (HideSelveVanIF) presentPlugins.get(i)
							.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Et ceux du serveur
			int j = 0;
			String namePTmp,versionPTmp;
			if (addToolBar) {
				namePTmp = rcIF.getNom();
				versionPTmp = rcIF.getVersion();
			} else {
				namePTmp = rcHIDE.getNom();
				versionPTmp = rcHIDE.getVersion();
			}
			while (j < update.size()) {
				Application app = update.get(j);
				if (namePTmp.compareToIgnoreCase(app.getNom()) == 0) {
					app.setExist(true);
					// Same version, compared ignoring case: only files missing from disk remain,
					// unless downLib keeps the full list. An entry with nothing left is removed. A
					// different version keeps every file.
					if (versionPTmp.compareToIgnoreCase(app.getVersion()) == 0) {
						if (!downLib)
							app = allFilesOnDisk(app);
						if (app.getFichiers().size() == 0) {
							update.remove(j);
							j--;
						}
					}
					break;
				}
				j++;

			}

		}

		// On vérifie que Client Riche n'est pas à jour
		int i = 0;
		while (i < update.size()) {
			Application element = update.get(i);
			// Only the entry named NAME is examined; a differing version forces the update, while
			// the same version removes it from the pending list.
			if (element.getNom().compareToIgnoreCase(NAME) != 0) {
				i++;
				continue;
			}
			element.setExist(true);
			if (element.getVersion().compareTo(VERSION) != 0)
				forceUpdate = true;
			else {
				update.remove(i);
				i--;
			}
			break;

		}

		// Stored before branching because download, UpdateBox and isDispo all read this.update.
		this.update = update;
		if (verif) {
			allowedPlugins = isDispo(allowedPlugins, addToolBar);
			// In verify mode the flag means toolbar updates are pending, which chargeToolBar shows
			// with the highlighted update icon.
			if (addToolBar && this.update.size() > 0)
				major = true;
		} else if (directDownload) {
			// Only the hidden path returns a response here. The toolbar path returns null and
			// DownloadProgress does the follow-up.
			Responses resp = download(downLib, addHidePlugin, addToolBar, allowedPlugins);
			if (resp != null) {
				if (resp.isBooResponse())
					restart();
				else {
					allowedPlugins = isDispo(allowedPlugins, addToolBar);
					if (addToolBar)
						chargeToolBar(false);
					if (addHidePlugin)
						getClassPluginHide(allowedPlugins, presentPlugins);
				}
			}
		} else if (update.size() > 0) {
			// The selection window opens and returns at once, so the list taken back is the same
			// list passed in; the choice made later acts through startDownload.
			allowedPlugins = new UpdateBox(this, addToolBar, downLib, addHidePlugin,
					allowedPlugins).getAllowedPlugins();
		} else if (addHidePlugin) {
			// With nothing to update, hidden mode still notifies observers so the hidden plugins
			// can be loaded.
			getClassPluginHide(allowedPlugins, presentPlugins);
		} else {
			ImageIcon IB1 = new ImageIcon(getClass().getResource("icon/general/bouton_choix.png"));
			ImageIcon IB2 = new ImageIcon(getClass().getResource("icon/general/bouton_choix_click.png"));
			ImageIcon IF = new ImageIcon(getClass().getResource("icon/authentification/frame_bar.png"));
			ImageIcon IFI = new ImageIcon(getClass().getResource("icon/general/rappel_applic.png"));
			JHEDUDialog dialog =new JHEDUDialog(getFrame(), getMessage("AUCUNE_MAJ"), getMessage("INFO"), Color.white,
					Color.black, 1, IF, IFI,
					IB1, IB2, getMessage("OK"));
			dialog.pack();
			dialog.setLocation(100, 100);
			dialog.getOkButton().addActionListener(new ActionCloseDialog(dialog));
			dialog.setVisible(true);
		}
		return new Responses (allowedPlugins,major);
	}

	// SERVEURS RELATIFS
	protected static boolean writeFile(String host,String pathAndNameFile) {
		if (!isInBaseFolder(pathAndNameFile))
			return false;
		// 1. Locate file on remote host.
		byte[] buf = getServerFile(host, pathAndNameFile);
		try {
			if (buf == null)
				return false;

			// 2. Open an output stream to create file.
			try (FileOutputStream outStream = new FileOutputStream(pathAndNameFile)) {
				// 3. Output the bytes read to a file.
				outStream.write(buf);
				outStream.flush();
			} // 4. The output file stream is closed, on an error too.
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Canonical paths resolve ".." and links before the walk up the parents. "dir/../p.jar"
	 * resolves to ./p.jar, whose parent is the base, so the result is true. "../x.jar" starts
	 * above the base and never meets it, so the result is false.
	 */
	private static boolean isInBaseFolder(String path) {
		try {
			File base = new File(".").getCanonicalFile();
			for (File f = new File(path).getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base))
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Downloads the whole file just to test whether the server has it.
	 */
	static boolean exist(String host,String relativePath) {	
		return (getServerFile(host, relativePath)!= null);
	}

	/**
	 * Builds the file URL, then relies on the Content-Length header: an unknown length (-1) is
	 * treated as no file. Reading stops at the expected count or end of stream. A short read turns
	 * into null through the IOException below. A zero-length body yields an empty array rather
	 * than null.
	 */
	static byte[] getServerFile(String host,String pathAndNameFile) {
		System.out.println("getServerFile "+pathAndNameFile );
		byte[] buf = null;

		try {
			// 1. Get the URI/URL of the file on the remote host.
			URL fileURL = ClientConnexion.getFileURL(host,pathAndNameFile);

			// 2. Open the connection and get the file size
			// (standard MIME header)
			URLConnection urlConn = fileURL.openConnection();
			int count = urlConn.getContentLength();
			if (count == -1)
				return null;
			// 3. Create an input stream to read the file data.
			InputStream inStream = urlConn.getInputStream();
			BufferedInputStream bufInStream = new BufferedInputStream(
					inStream);
			buf = new byte[count];
			int pos = 0;
			while (pos < count) {
				// read may return fewer bytes than asked for, so the loop advances pos until count
				// bytes have arrived.
				int n = bufInStream.read(buf, pos, buf.length - pos);
				if (n == -1)
					break;
				pos += n;
			}

			bufInStream.close();
			if (pos != count) {
				throw new IOException("Only read " + pos
						+ " bytes; " + "Expected " + count
						+ " bytes");
			}
		} catch (MalformedURLException ignore) {
		} catch (IOException e) {
			// Un fichier lu en partie n'est pas rendu
			buf = null;
		}

		return buf;
	}
	
	private boolean isforceUpdate() {
		return forceUpdate;
	}

	/**
	 * Removes the plugin by reference, first match only. It then restores the normal icon on every
	 * button whose plugin has the same name, ignoring case, replacing the grey one launch set.
	 */
	public void terminer(SelveVanIF rc) {
		System.out.println("Terminer "+rc.getNom());
		for (int i = 0; i < INSTANCES.size(); i++) {
			if (rc == INSTANCES.get(i)) {
				INSTANCES.remove(i);
				break;
			}
		}

		for (Item item : toolBar.getLstItem()) {
			if (item.getAction() instanceof ActionStartProg) {
				ActionStartProg start = (ActionStartProg) item.getAction();
				if (start.getPlugin().getNom().equalsIgnoreCase(rc.getNom()))
					toolBar.getItem2D(start.getPosition())
							.setIcon(rc.getIcon());
			}
		}
	}

	/**
	 * Null until chargeToolBar(true) has built the frame; dialogs created earlier get a null
	 * owner.
	 */
	public JHEDUFrame getFrame() {
		return frame;
	}

	/**
	 * Selection window listing each pending application with a checkbox whose index matches its
	 * index in update. Digit keys toggle boxes, S selects all, D clears all, Escape closes and
	 * Enter confirms.
	 */
	private class UpdateBox implements ActionListener, ItemListener,
			KeyListener {
		private JHEDUFrame select;
		
		// Champs
		private Vector boxes;

		// Boutons
		private JHEDUButton exit, ok;

		// Icons
		private ImageIcon updateIcon;

		// Variables def
		boolean addToolBar;
		private boolean downLib;
		private boolean HidePlug;

		// liste
		private LinkedList allowedPlugins;

		private UpdateBox(SelveVan rc, boolean addToolBar, boolean downLib,
				boolean HidePlug, LinkedList allowedPlugins) {
			// Icon shown beside applications not yet installed, those whose exist flag stayed
			// false.
			this.updateIcon = rc.getIconUpdate();
			this.addToolBar = addToolBar;
			this.downLib = downLib;
			this.HidePlug = HidePlug;
			this.allowedPlugins = allowedPlugins;
			selection();
		}

		/**
		 * Créer la fenetre dédiée à la selection des applications a telecharger.
		 */
		private void selection() {
			ImageIcon image_frame_bar = new ImageIcon(getClass().getResource(
					"icon/authentification/frame_bar.png"));
			ImageIcon IB1 = new ImageIcon(getClass().getResource(
					"icon/general/bouton_choix.png"));
			ImageIcon IB2 = new ImageIcon(getClass().getResource(
					"icon/general/bouton_choix_click.png"));

			JPanel select_panel = new JPanel();
			select_panel.setLayout(new BorderLayout());
			select_panel.setPreferredSize(new Dimension(310, 200));
			select_panel.setBackground(BG_COLOR);

			JPanel buttons_panels = new JPanel();
			buttons_panels.setBackground(BG_COLOR);
			buttons_panels.setLayout(new GridLayout(1, 2));

			exit = new JHEDUButton(IB1, IB2, getMessage("EXIT"));
			ok = new JHEDUButton(IB1, IB2, getMessage("UPDATE"));
			buttons_panels.add(exit.getButton());
			buttons_panels.add(ok.getButton());

			exit.getButton().addActionListener(this);
			exit.getButton().addKeyListener(this);
			ok.getButton().addActionListener(this);
			// Disabled until a box is checked; itemStateChanged keeps it in step with the
			// selection.
			ok.getButton().setEnabled(false);

			JScrollPane pan = new JScrollPane();
			pan.setBackground(BG_COLOR);
			JPanel vpan = new JPanel();
			vpan.setBackground(BG_COLOR);

			// On affiche les mises à jours possibles
			boxes = new Vector();
			vpan.setLayout(new GridLayout(update.size(), 1));
			for (int i = 0; i < update.size(); i++) {
				JPanel tmp = new JPanel();
				tmp.setBackground(BG_COLOR);
				tmp.setLayout(new FlowLayout(FlowLayout.LEFT));
				JCheckBox box = new JCheckBox(
						"  "
								+ update.get(i).getNom()
								+ "    v. "
								+ update.get(i).getVersion());
				box.setBackground(BG_COLOR);
				box.setForeground(InfoIF.TEXT_COLOR);

				// The client's own entry is preselected and locked, so it cannot be left out, and
				// a notice warns that a restart follows the update.
				if (update.get(i).getNom().equals(NAME)) {
					box.setSelected(true);
					box.setEnabled(false);
					ok.getButton().setEnabled(true);
					ImageIcon image_frame_icon = new ImageIcon(getClass()
							.getResource("icon/general/rappel_applic.png"));
					JHEDUDialog dialog =new JHEDUDialog(getFrame(), getMessage("RESTART_APRES_MAJ1")
							+ getMessage("UPDATE")
							+ getMessage("RESTART_APRES_MAJ2"), getMessage("INFO"), Color.white, Color.black,
							1, image_frame_bar,
							image_frame_icon, IB1, IB2, getMessage("OK"));
					dialog.pack();
					dialog.setLocation(100, 100);
					dialog.getOkButton().addActionListener(
							new ActionCloseDialog(dialog));
					dialog.setVisible(true);
				}

				box.addItemListener(this);
				box.addKeyListener(this);
				boxes.add(box);
				tmp.add((JCheckBox) boxes.lastElement());
				if (!update.get(i).getExist())
					tmp.add(new JLabel(updateIcon));
				vpan.add(tmp);

			}
			pan.getViewport().add(vpan);
			select_panel.add("Center", pan);
			select_panel.add("South", buttons_panels);

			ImageIcon image_frame_icon = new ImageIcon(getClass().getResource(
					"icon/general/rappel_applic.png"));
			ImageIcon image_bt_normal = new ImageIcon(getClass().getResource(
					"icon/general/fenetre_masquer.png"));
			ImageIcon image_bt_over = new ImageIcon(getClass().getResource(
					"icon/general/fenetre_fermer.png"));
			select = new JHEDUFrame(select_panel, getMessage("PROG"),
					Color.WHITE, Color.BLACK,
					1, image_frame_bar,
					image_frame_icon, image_bt_normal, image_bt_over,
					getFrame());
			select.pack();
			select.setLocation(100, 100);
			select.setVisible(true);
			select.setResizable(false);
			// Disposing on close frees the window; close also notifies hidden-plugin observers
			// when closed through Exit or Escape.
			select.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}

		/**
		 * Lance le telechargement des applications sélectionnées.
		 */
		private void startDownload() {
			Responses resp;
			System.out.println("startDownload");
			resp = download(downLib, HidePlug, addToolBar,allowedPlugins);
			if (resp != null) {
				boolean major = resp.isBooResponse();
				System.out.println("RM not null");
				if (major)
					restart();
				else {
					System.out.println("Allowjykldjf");
					allowedPlugins = isDispo(allowedPlugins, addToolBar);
					if (this.HidePlug)
						getClassPluginHide(allowedPlugins, presentPlugins);
					else
						chargeToolBar(false);
				}
			}
		}

		private LinkedList getAllowedPlugins() {
			return allowedPlugins;
		}

		/**
		 * Setting boxes programmatically may not fire per-box events in a useful order, so the OK
		 * state is recomputed once after the loop.
		 */
		private void selectAll() {
			for (int i = 0; i < boxes.size(); i++)
				((JCheckBox) boxes.get(i)).setSelected(true);
			itemStateChanged(null);
		}

		private void unselectAll() {
			for (int i = 0; i < boxes.size(); i++)
				((JCheckBox) boxes.get(i)).setSelected(false);
			itemStateChanged(null);
		}

		/**
		 * Even when the window is dismissed, hidden mode passes the current allowed list on so
		 * observers still receive the hidden plugins.
		 */
		private void close() {
			select.dispose();
			if (HidePlug)
				getClassPluginHide(allowedPlugins, presentPlugins);
		}

		/**
		 * Unselected boxes are removed together with the matching update entries to keep both
		 * lists aligned. With [A selected, B not, C selected], B goes at index 1 and i-- makes C,
		 * now at index 1, get checked. The toolbar frame is hidden until the download worker shows
		 * it again.
		 */
		private void confirm() {
			for (int i = 0; i < boxes.size(); i++)
				if (!((JCheckBox) boxes.get(i)).isSelected()) {
					boxes.remove(i);
					update.remove(i);
					i--;
				}
			select.dispose();
			frame.setVisible(false);
			startDownload();

		}

		// EVENEMENTS
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();

			if (source == exit.getButton())
				close();
			else if (source == ok.getButton())
				confirm();
		}

		/**
		 * The key listener is removed first and added back only when something is selected, so it
		 * is never registered twice on the OK button.
		 */
		public void itemStateChanged(ItemEvent arg0) {
			ok.getButton().setEnabled(false);
			ok.getButton().removeKeyListener(this);
			for (int i = 0; i < boxes.size(); i++)
				if (((JCheckBox) boxes.get(i)).isSelected()) {

					ok.getButton().setEnabled(true);
					ok.getButton().addKeyListener(this);
					break;
				}
		}

		/**
		 * Key 1 toggles the first box, 2 the second, and so on, on the main row or the numeric
		 * pad; each toggle fires itemStateChanged through the box's item listener.
		 */
		public void keyPressed(KeyEvent e) {
			int align = KeyEvent.VK_1;
			int numpadAlign = KeyEvent.VK_NUMPAD1;
			int c = e.getKeyCode();
			for (int i = 0; i < boxes.size(); i++) {
				if (c == i + align || c == i + numpadAlign) {
					((JCheckBox) boxes.get(i)).setSelected(!((JCheckBox) boxes
							.get(i)).isSelected());
				}
			}

			if (c == KeyEvent.VK_ESCAPE) {
				close();
			}

			else if (c == KeyEvent.VK_ENTER && ok.getButton().isEnabled()) {
				confirm();
			}

			else if (c == KeyEvent.VK_S)
				selectAll();

			else if (c == KeyEvent.VK_D)
				unselectAll();
		}

		public void keyReleased(KeyEvent arg0) {

		}

		public void keyTyped(KeyEvent arg0) {

		}
	}

	/**
	 * Progress window for a download. run is posted to the event thread, builds and shows the
	 * frame, then starts a worker that writes each file, logs its name and advances the bar. When
	 * it finishes, the worker verifies the result and either restarts or rebuilds the plugin list
	 * and toolbar.
	 */
	private class DownloadProgress extends JPanel implements Runnable {
		private static final long serialVersionUID = 1L;
		
		// Fenetres
		private JHEDUFrame updateFrame;

		// Objets
		private JTextArea textArea;
		private JProgressBar progressBar;
		private JLabel purcent;

		// Liste
		private LinkedHashSet<String> listFilesToDownload;
		private LinkedList allowedPlugins;

		// Liste spécifique
		private LinkedList<String> newPlugins;

		// Autres
		boolean addToolBar;
		private boolean downLib, HidePlug;

		private DownloadProgress(LinkedHashSet<String> listFilesToDownload, boolean addToolBar, boolean downLib,
				boolean HidePlug,LinkedList allowedPlugins,
				LinkedList<String> newPlugins) {
			super();

			this.listFilesToDownload = listFilesToDownload;
			this.addToolBar = addToolBar;
			this.downLib = downLib;
			this.HidePlug = HidePlug;
			this.allowedPlugins = allowedPlugins;
			this.newPlugins = newPlugins;
			setPreferredSize(new Dimension(350, 200));
			setLayout(new BorderLayout());
			textArea = new JTextArea();
			textArea.setEnabled(false);
			progressBar = new JProgressBar();
			purcent = new JLabel(0 + " %");
			add(new JScrollPane(textArea,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
					BorderLayout.CENTER);
			JPanel pan = new JPanel(new BorderLayout());
			pan.add(progressBar, BorderLayout.CENTER);
			pan.add(purcent, BorderLayout.WEST);
			add(pan, BorderLayout.SOUTH);

			setLocation(100, 100);
			setVisible(true);
		}

		public void run() {
			ImageIcon IF = new ImageIcon(getClass().getResource(
					"icon/authentification/frame_bar.png"));
			ImageIcon IFI = new ImageIcon(getClass().getResource(
					"icon/general/rappel_applic.png"));
			ImageIcon image_bt_normal = new ImageIcon(getClass().getResource(
					"icon/general/fenetre_masquer.png"));
			ImageIcon image_bt_over = new ImageIcon(getClass().getResource(
					"icon/general/fenetre_fermer.png"));
			updateFrame = new JHEDUFrame(this, getMessage("DOWNLOAD"),
					Color.white, Color.black,
					2, IF, IFI, image_bt_normal,
					image_bt_over, null);
			// The window cannot be closed by the user mid-download; the worker closes it on
			// success or failure.
			updateFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			updateFrame.setLocationRelativeTo(null);
			updateFrame.pack();
			updateFrame.setResizable(false);
			updateFrame.setVisible(true);

			MySwingWorker mySwingWorker = new MySwingWorker();
			mySwingWorker.execute();
		}

		/**
		 * The Integer result is the number of files attempted, and the published strings are log
		 * lines.
		 */
		private class MySwingWorker extends SwingWorker<Integer, String> {

			private MySwingWorker() {
				// SwingWorker fires "progress" changes on the event thread, so updating the bar
				// here is done from that thread.
				addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						if ("progress".equals(evt.getPropertyName()))
							progressBar.setValue((Integer) evt.getNewValue());
					}
				});
			}

			@Override
			public Integer doInBackground() {
				return download(0.0, 100.0);
			}

			/**
			 * Each file advances progress by an equal share: 4 files give 25 per file, reaching
			 * 25, 50, 75 and 100. writeFile's result is not checked here; a file that failed shows
			 * up later in verifDownload as missing or empty.
			 */
			private int download(double percentLo, double percentHi) {
				int total = 0;
				double percentPer = (percentHi - percentLo) / listFilesToDownload.size();
				try {
					for (String pathFile : listFilesToDownload) {
						File dir = new File(pathFile);
						if (!dir.canWrite()) {
							if (dir.getParent() != null && isInBaseFolder(pathFile)) {
								dir = new File(dir.getParent());
								dir.mkdirs();
							}
						}
						System.out.println("download --> Fichier "+pathFile);

						// On charge l'applications correspondante aux droits d'Utilisateur
						writeFile(SERVER.getIp(), pathFile);
						percentLo = percentLo + percentPer;
						purcent.setText((int)percentLo + " %");
						this.setProgress((int) percentLo);

						File file = new File(pathFile);
						publish(file.getName());
						total++;
					}
					purcent.setText(100 + " %");
					publish("\n" + getMessage("VERIFICATION"));
					// Runs on the worker thread and may show a dialog. Its flag decides between a
					// restart and a rebuild.
					Responses resp =verifDownload(update,newPlugins, downLib,HidePlug);
					if(resp!=null){
						if(resp.isBooResponse())
							restart();
						else{
							// La liste des plugins et la barre d'outils se refont sur le fil des evenements
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									presentPlugins = getClassesPlugins(addToolBar);
									allowedPlugins =  isDispo(allowedPlugins, addToolBar);
									if(HidePlug) 
										getClassPluginHide(allowedPlugins, presentPlugins);
									else
										chargeToolBar(false);
								}
							});
						}
					}

					// The toolbar frame hidden by confirm is shown again once the download has
					// ended.
					updateFrame.close();
					frame.setVisible(true);
					return total;
				} catch (Exception e) {
					System.out.println("Error DownloadProgress "+e);
					updateFrame.close();
					frame.setVisible(true);
					ImageIcon IB1 = new ImageIcon(getClass().getResource(
							"icon/general/bouton_choix.png"));
					ImageIcon IB2 = new ImageIcon(getClass().getResource(
							"icon/general/bouton_choix_click.png"));
					ImageIcon IF = new ImageIcon(getClass().getResource(
							"icon/authentification/frame_bar.png"));
					ImageIcon IFI = new ImageIcon(getClass().getResource(
							"icon/general/rappel_applic.png"));
					JHEDUDialog dialog =new JHEDUDialog(getFrame(),
							getMessage("MAJ_AVEC_PROB"), getMessage("INFO"),
							Color.white, Color.black,
							1, IF, IFI, IB1,
							IB2, getMessage("OK"));
					dialog.pack();
					dialog.setLocation(100, 100);
					dialog.getOkButton().addActionListener(
							new ActionCloseDialog(dialog));
					dialog.setVisible(true);
					return total;
				}
			}

			/**
			 * Executed in event dispatching thread
			 */
			@Override
			protected void process(List<String> chunks) {
				// Published names arrive in batches and are appended one per line.
				for (String filename : chunks) {
					textArea.append(filename + '\n');
				}
			}

			/**
			 * Executed in event dispatching thread
			 */
			@Override
			protected void done() {
				try {
					// Forces the bar to 100 even when the per-file steps rounded down short of it.
					this.setProgress(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes each running plugin off the shared list before asking it to end, until the list is
	 * empty.
	 */
	public void windowClosing(WindowEvent arg0) {
		while (INSTANCES.size() > 0) {
			SelveVanIF rc = INSTANCES.removeFirst();
			rc.terminer();
		}
	}

	public void windowActivated(WindowEvent arg0) {

	}

	public void windowClosed(WindowEvent arg0) {
	}

	public void windowDeactivated(WindowEvent arg0) {

	}

	public void windowDeiconified(WindowEvent arg0) {

	}

	public void windowIconified(WindowEvent arg0) {

	}

	public void windowOpened(WindowEvent arg0) {

	}

	/**
	 * Logout action. Move slides the logout icon right by one pixel every 10 ms, from its base x
	 * to the frame width, and then closes the frame. With base 280 and a 319-pixel frame that is
	 * 39 steps, about 0.4 s.
	 */
	private class ActionClose extends AbstractAction {

		private static final long serialVersionUID = -5953742235598265917L;
		private SelveVan rc;

		private ActionClose(SelveVan rc) {
			this.rc = rc;
		}

		public void actionPerformed(ActionEvent arg0) {
			Move action = new Move();
			action.execute();
		}

		private class Move extends SwingWorker<Object, Object> {

			@Override
			protected DynamicToolBar doInBackground() throws Exception {
				// The bound uses the fixed base position rather than the moving one, so the number
				// of steps is set before the slide starts.
				for (int i = 0; i < rc.getFrame().getWidth()
						- toolBar.getLogout().getBasePosition().x; i++) {
					toolBar.getLogout().getPosition().x = toolBar.getLogout()
							.getPosition().x + 1;
					Thread.sleep(10);
				}
				rc.getFrame().windowClosed(null);
				return toolBar;
			}

		}

	}

	/**
	 * Pairs a list with a flag. After a download the flag means the client itself was updated and
	 * must restart; in verify mode it means toolbar updates are pending.
	 */
	private class Responses {
		private LinkedList listResponses;
		private boolean booResponse;

		private Responses(LinkedList listResponse, boolean booResponse) {
			this.booResponse = booResponse;
			this.listResponses = listResponse;
		}

		private LinkedList getListResponses() {
			return listResponses;
		}

		private void setListResponses(LinkedList listResponses) {
			this.listResponses = listResponses;
		}

		private boolean isBooResponse() {
			return booResponse;
		}

		private void setBooResponse(boolean booResponse) {
			this.booResponse = booResponse;
		}

	}

	/**
	 * Toolbar button action for one plugin. clutch is static and shared by every button, so only
	 * one launch runs at a time. It is cleared by LoadingFrame.close once launch has finished.
	 */
	private static class ActionStartProg extends AbstractAction {

		private static final long serialVersionUID = 3933967995938088019L;
		
		//Variables
		private SelveVanIF plugin = null;
		private SelveVan client;
		private int position;
		private LoadingFrame load;
		private static boolean clutch = false;

		private ActionStartProg(SelveVanIF plugin, SelveVan client,
				int position) {
			this.plugin = plugin;
			this.client = client;
			this.position = position;
			
		}

		public void actionPerformed(ActionEvent arg0) {
			if (!clutch) {
			// Pris ici, sur le fil des evenements, un second clic ne relance pas le plugin
			clutch = true;
			load = new LoadingFrame(client.getImageIconInJar("SelveVan",
					"selveVan/icon/authentification/loading.gif"));
			load.execute();
		}
	}

		/**
		 * A pending client update blocks every plugin with MAJ_PROG_PRINCIPAL. Otherwise a fresh
		 * instance is taken, and the plugin is refused with MAJ_PROG while its name is still in
		 * the update list. It starts only if no running plugin has the same name; a second click
		 * on a running plugin only closes the loading window.
		 */
		private void launch() {
			if (!client.isforceUpdate()) {
				SelveVanIF plug = plugin.newInstance();
				boolean upToDate = true;
				boolean notRunning = true;
				for (Application applic : client.getUpdate())
					if (applic.getNom().equalsIgnoreCase(plug.getNom())) {
						upToDate = false;
						break;
					}
				for (SelveVanIF toolbar : INSTANCES)
					if (toolbar.getNom().equalsIgnoreCase(plug.getNom())) {
						notRunning = false;
						break;
					}

				if (upToDate) {
					if (notRunning) {
						INSTANCES.add(plug);
						plug.initialise(client);
						plug.debuter();
						// The button is greyed while the plugin runs; terminer restores the
						// original icon.
						toolBar.getItem2D(position).setIcon(
								new ImageIcon(new GrayFilter()
										.setFilter(plug.getIcon().getImage())));
					}
					// Every branch calls close, which clears clutch and re-enables the toolbar
					// frame.
					load.close();
				} else {
					load.close();
					ImageIcon IB1 = client.getImageIconInJar("SelveVan",
							"selveVan/icon/general/bouton_choix_click.png");
					ImageIcon IB2 = client.getImageIconInJar("SelveVan",
							"selveVan/icon/general/bouton_choix_click.png");
					ImageIcon IF = client.getImageIconInJar("SelveVan",
							"selveVan/icon/authentification/frame_bar.png");
					ImageIcon IFI = client.getImageIconInJar("SelveVan",
							"selveVan/icon/general/rappel_applic.png");
					JHEDUDialog dialog =new JHEDUDialog(client.getFrame(), client.getMessage("MAJ_PROG"), client
							.getMessage("INFO"), Color.white,
							Color.black, 1,
							IF, IFI, IB1, IB2, client.getMessage("OK"));
					dialog.pack();
					dialog.setLocation(100, 100);
					dialog.getOkButton().addActionListener(
							new ActionCloseDialog(dialog));
					dialog.setVisible(true);
				}

			} else {
				load.close();
				ImageIcon IB1 = client.getImageIconInJar("SelveVan",
						"selveVan/icon/general/bouton_choix_click.png");
				ImageIcon IB2 = client.getImageIconInJar("SelveVan",
						"selveVan/icon/general/bouton_choix_click.png");
				ImageIcon IF = client.getImageIconInJar("SelveVan",
						"selveVan/icon/authentification/frame_bar.png");
				ImageIcon IFI = client.getImageIconInJar("SelveVan",
						"selveVan/icon/general/rappel_applic.png");
				JHEDUDialog dialog =new JHEDUDialog(client.getFrame(), client
						.getMessage("MAJ_PROG_PRINCIPAL"), client
						.getMessage("INFO"), Color.white,
						Color.black, 1, IF,
						IFI, IB1, IB2, client.getMessage("OK"));
				dialog.pack();
				dialog.setLocation(100, 100);
				dialog.getOkButton().addActionListener(
						new ActionCloseDialog(dialog));
				dialog.setVisible(true);
			}
			
		}

		/**
		 * Undecorated dialog showing the loading animation over the toolbar frame. doInBackground
		 * shows it, disables the frame and runs launch on the worker thread, so the animation
		 * keeps playing while the plugin starts.
		 */
		private class LoadingFrame extends SwingWorker<Object, Object> {

			private JDialog frame;

			LoadingFrame(ImageIcon loading) {
				JLabel load = new JLabel(loading);
				frame = new JDialog(client.getFrame());
				frame.setUndecorated(true);
				frame.getContentPane().add(load);
				frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				frame.pack();
				frame.setLocationRelativeTo(client.getFrame());
			}

			/**
			 * Resets the shared flag and re-enables the toolbar frame before disposing the dialog,
			 * so the next click can launch again.
			 */
			public void close() {
				clutch = false;
				client.getFrame().setEnabled(true);
				frame.dispose();
			}

			@Override
			protected Object doInBackground() throws Exception {
				frame.setVisible(true);
				client.getFrame().setEnabled(false);
				clutch = true;
				launch();

				return this;
			}

		}

		/**
		 * Turns an image grey by replacing red, green and blue with their average and leaving
		 * alpha unchanged. canFilterIndexColorModel is true because the result depends only on the
		 * colour, not on x or y, so palettes can be filtered directly.
		 */
		private class GrayFilter extends RGBImageFilter {
			public GrayFilter() {
				canFilterIndexColorModel = true;
			}

			/**
			 * The toolkit produces the filtered image from the source on demand; each call uses a
			 * new filter instance.
			 */
			public Image setFilter(Image image) {
				return Toolkit.getDefaultToolkit().createImage(
						new FilteredImageSource(image.getSource(),
								new GrayFilter()));
			}

			/**
			 * 0xFF306090 has r 48, g 96 and b 144, which average to 96 = 0x60, giving 0xFF606060.
			 * Adding the parts works because they occupy separate bytes.
			 */
			public int filterRGB(int x, int y, int rgb) {

				int a = rgb & 0xff000000;
				int r = (rgb & 0x00ff0000) >> 16;
				int g = (rgb & 0x0000ff00) >> 8;
				int b = rgb & 0x000000ff;
				int tmp = (r + g + b) / 3;
				return a + (tmp << 16) + (tmp << 8) + tmp;
			}
		}

		/**
		 * Index of this plugin's button in the toolbar, as assigned in chargeToolBar.
		 */
		public int getPosition() {
			return position;
		}

		public SelveVanIF getPlugin() {
			return plugin;
		}

	}
}

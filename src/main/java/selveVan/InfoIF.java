/*
 * Constants shared by the classes that implement this interface: a production flag, configuration
 * and repository names, a default contact address, a set of bold and plain fonts in sizes 10 to
 * 14, and the window colors. Implementing classes such as EditInformations use them unqualified,
 * for example BG_COLOR as a panel background.
 */
package selveVan;

import java.awt.Color;
import java.awt.Font;

public interface InfoIF
{
	public final static boolean PRODUCTION   = true;

	public final static String IP_LOCAL   		= "localhost"; // Adresse IP local
	public final static String CONF_FILE		= "IPServeur";
	public final static String WEBDAV_REPOSITORY = "Applications"; //Productions
	public final static String SERVER_UPDATE = "serverUpdate"; //Productions
	public final static String  DEFAULT_EMAIL = "support@helpdesk.example";
	public final static Font TITLE1 = new Font("font/arial.ttf", Font.BOLD, 14);
	public final static Font TITLE2 = new Font("font/arial.ttf", Font.BOLD, 12);
	public final static Font TITLE3 = new Font("font/arial.ttf", Font.BOLD, 13);
	public final static Font TEXT1 = new Font("font/arial.ttf", Font.PLAIN, 12);
	public final static Font TEXT2 = new Font("font/arial.ttf", Font.BOLD, 11);
	public final static Font TEXT3 = new Font("font/arial.ttf", Font.BOLD, 12);
	public final static Font TEXT4 = new Font("font/arial.ttf", Font.BOLD, 10);
	/**
	 * The grey behind the windows' contents and the dialogs' messages.
	 */
	public final static Color BG_COLOR = new Color(153,154,156);
	public final static Color TOOLTIP = new Color(180,180,180);
	public final static Color TEXT_COLOR = Color.WHITE;
}

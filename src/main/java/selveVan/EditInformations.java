/*
 * Builds and shows a window where the user changes the password or the e-mail address, and lets
 * the ActionChangeInformations handler read the fields back. The constructor builds everything in
 * init, and the frame is already visible when construction returns. Every key released in any of
 * the four text fields re-scores the new password with checkPassword, updates the strength label
 * and bar, and decides again whether the two save buttons are enabled. Save and close clicks all
 * go to the same handler, told apart by their action commands; the handler can read the fields
 * through the public getters and reset them with clearOld, clearSame or finish.
 */
package selveVan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import selveVan.action.ActionChangeInformations;
import selveVan.utils.JHEDUButton;
import selveVan.utils.JHEDUFrame;

/**
 * Implements InfoIF so BG_COLOR can be used unqualified, and acts as the key listener of its own
 * password and e-mail fields.
 */
public class EditInformations implements InfoIF, KeyListener
{
	private JPasswordField pfOldPass;
	private JPasswordField pfNewPass;
	private JPasswordField pfRetypePass;
	private ImageIcon info;
	private JLabel lStrength;
	private JProgressBar progressBar;
	private JTextField tfEmail;
	private JHEDUButton okPass;
	private JHEDUButton okEmail;
	private JHEDUFrame frame;
	/**
	 * Receives every button click and the Escape key from the fields.
	 */
	private ActionChangeInformations aci;
	/**
	 * Supplies the localized messages and the current e-mail address that keyReleased compares
	 * against.
	 */
	private SelveVan rc;
	
	
	public EditInformations(SelveVan rc, ActionChangeInformations aci)
	{
		// rc must be stored before init runs, because setInfo reads this field rather than init's
		// parameter.
		this.rc = rc;
		this.aci = aci;
		init(rc);
		
	}
	
	/**
	 * Lays out a GridBagLayout panel whose columns 0 and 1 hold labels and whose column 2 holds
	 * the inputs and save buttons, then wraps it in a frame and shows it. gbc is one object reused
	 * for every add, so each block resets the fields it needs, and any field it leaves unset keeps
	 * the previous block's value; the strength label in row 3, for instance, inherits the WEST
	 * anchor.
	 */
	private void init(SelveVan r)
	{		//On recup les images
			ImageIcon frame_bar = r.getImageIconInJar("SelveVan","selveVan/icon/authentification/frame_bar.png");
			ImageIcon box = r.getImageIconInJar("SelveVan","selveVan/icon/general/bouton_choix.png");
			ImageIcon boxClick = r.getImageIconInJar("SelveVan","selveVan/icon/general/bouton_choix_click.png");

			//Les elements de la fenetre de changement des infos
			JPanel p = new JPanel();
			p.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			
			//Form pour changer le MdP
			/*Ancien mdp*/
			JLabel lOldPass = new JLabel(r.getMessage("OLD_PASS"));
			gbc.anchor = GridBagConstraints.WEST;
		    gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(5,5,0,5);
			p.add(lOldPass, gbc);
			
			pfOldPass = new JPasswordField();
			pfOldPass.setEchoChar('*');
			pfOldPass.setPreferredSize(new Dimension(130,25));
			pfOldPass.addKeyListener(this);
			gbc.anchor = GridBagConstraints.WEST;
		    gbc.gridwidth = 1;
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.insets = new Insets(5,5,0,5);
			p.add(pfOldPass, gbc);	
			
			/*Nouveau mdp*/
			JLabel lNewPass = new JLabel(r.getMessage("NEW_PASS"));
			gbc.anchor = GridBagConstraints.WEST;
		    gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(5,5,0,5);
			p.add(lNewPass, gbc);
			
			pfNewPass = new JPasswordField();
			pfNewPass.setEchoChar('*');
			pfNewPass.setPreferredSize(new Dimension(130,25));
			pfNewPass.addKeyListener(this);
			gbc.anchor = GridBagConstraints.WEST;
		    gbc.gridwidth = 1;
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.insets = new Insets(5,5,0,5);
			p.add(pfNewPass, gbc);	
			
			/*Confirmation nouveau mdp*/
			JLabel lRetypePass = new JLabel(r.getMessage("RETYPE_PASS"));
			gbc.anchor = GridBagConstraints.WEST;
		    gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.insets = new Insets(5,5,8,5);
			p.add(lRetypePass, gbc);
			
			pfRetypePass = new JPasswordField();
			pfRetypePass.setEchoChar('*');
			pfRetypePass.setPreferredSize(new Dimension(130,25));
			pfRetypePass.addKeyListener(this);
			gbc.anchor = GridBagConstraints.WEST;
		    gbc.gridwidth = 1;
			gbc.gridx = 2;
			gbc.gridy = 2;
			gbc.insets = new Insets(5,5,8,5);
			p.add(pfRetypePass, gbc);	
			
			
			/*indicateur de strenght*/
			lStrength = new JLabel(" ");
			lStrength.setFont(new Font("Arial", Font.PLAIN, 9)); //taille predef
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.insets = new Insets(0,5,0,5);
			p.add(lStrength, gbc);
			
			/* Icone info*/
			info = new ImageIcon(getClass().getResource("icon/general/interro.png")); //TODO : régler l'image
			JPanel pInfo = new JPanel()
			{
				protected void paintComponent(Graphics g)
				{
					if(EditInformations.this.info!= null)
					{
						g.drawImage(EditInformations.this.info.getImage(), 0, 0, this);
					}
				}
			};
			
			pInfo.setBackground(BG_COLOR);
			// The preferred size equals the icon size, so the image painted at 0,0 fills the panel
			// exactly.
			pInfo.setPreferredSize(new Dimension(info.getIconWidth(), info.getIconHeight()));
			// This changes the delay on the shared ToolTipManager, so it applies to every tooltip
			// in the application, not only to this icon's.
			ToolTipManager.sharedInstance().setInitialDelay(0);
			setInfo(pInfo);
			gbc.anchor = GridBagConstraints.EAST;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.gridx = 1;
			gbc.gridy = 3;
			gbc.insets = new Insets(0,5,0,5);
			p.add(pInfo, gbc);
			
			/* Bouton pour valider nouveau mdp*/
			okPass = new JHEDUButton(box,boxClick,r.getMessage("SAVE"));
			okPass.getButton().setActionCommand("PASS");
			// Both save buttons start disabled; keyReleased enables them once the fields qualify.
			okPass.getButton().setEnabled(false);
			okPass.getButton().addActionListener(aci);
			gbc.anchor = GridBagConstraints.EAST;
			gbc.gridwidth = 1;
			// A height of two rows lets the button sit beside both the strength label and the
			// progress bar; the next block sets it back to 1.
			gbc.gridheight = 2;
			gbc.gridx = 2;
			gbc.gridy = 3;
			gbc.insets = new Insets(0,5,5,5);
			p.add(okPass.getButton(), gbc);	
			
			
			/*Barre indicant le niveau de strenght */
			progressBar = new JProgressBar();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = 2;
			gbc.gridheight = 1;
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.insets = new Insets(0,5,5,5);
			progressBar.setPreferredSize(new Dimension(130,12));
			p.add(progressBar, gbc);	
			
			
			
			//e-mail
			/* Adresse E-mail*/
			JLabel lEmail = new JLabel("E-mail :");
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy = 5;
			gbc.insets = new Insets(5,5,15,5);
			p.add(lEmail, gbc);
			
			// Prefilled with the current address; while the text still equals it, ignoring case,
			// the e-mail save button stays disabled.
			tfEmail = new JTextField(r.getEmail());
			tfEmail.setPreferredSize(new Dimension(130,25));
			tfEmail.addKeyListener(this);
			gbc.anchor = GridBagConstraints.WEST;
		    gbc.gridwidth = 1;
			gbc.gridx = 2;
			gbc.gridy = 5;
			gbc.insets = new Insets(5,5,15,5);
			p.add(tfEmail, gbc);
			
			/* Bouton pour valider nouvelle adresse email*/
			okEmail = new JHEDUButton(box,boxClick,r.getMessage("SAVE"));
			okEmail.getButton().setActionCommand("EMAIL");
			okEmail.getButton().setEnabled(false);
			okEmail.getButton().addActionListener(aci);
			gbc.anchor = GridBagConstraints.EAST;
			gbc.gridwidth = 3;
			gbc.gridx = 2;
			gbc.gridy = 6;
			gbc.insets = new Insets(0,5,5,5);
			p.add(okEmail.getButton(), gbc);	
			
			
			/* Fermer cette fenetre */
			JHEDUButton close = new JHEDUButton(box,boxClick,r.getMessage("FERMER"));
			close.getButton().setEnabled(true);
			close.getButton().addActionListener(aci);
			// The empty action command tells the shared handler that this is the close button, not
			// "PASS" or "EMAIL".
			close.getButton().setActionCommand("");
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = 3;
			gbc.gridx = 0;
			gbc.gridy = 7;
			gbc.insets = new Insets(0,5,5,5);
			p.add(close.getButton(), gbc);	
			
			
			frame = new JHEDUFrame(p,  r.getMessage("CHANGE_INFO_FRAME"), Color.WHITE, Color.BLACK,
					1, frame_bar, r.getImageIconInJar("SelveVan","selveVan/icon/general/rappel_applic.png")
					,r.getImageIconInJar("SelveVan","selveVan/icon/general/fenetre_masquer.png"),r.getImageIconInJar("SelveVan","selveVan/icon/general/fenetre_fermer.png"), r.getFrame());
			// The frame's own close control does nothing; the window is removed through finish.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.pack();
			// Passing null centers the window on the screen, using the size that pack has just
			// computed.
			frame.setLocationRelativeTo(null);
			frame.setResizable(false);
			frame.setVisible(true);
		
	}
	
	
	private void setInfo(JPanel p)
	{
		// Swing renders tooltip text that begins with <html> as HTML: the first message is bold
		// and the second goes on the next line.
		String s = ("<html>" +
			   "<b>"+rc.getMessage("PASSWORD_MSG1")+"</b>" +
			   "<br/>"+rc.getMessage("PASSWORD_MSG2")+"" +
			   "<br/>" +
			   "</html>" +"");
		
		p.setToolTipText(s);
	}
	
	
	//----------------------  METHODES ---------------------------------------
	public static final int SECURE_PASSWORD = 80;
	/**
	 * keyReleased compares the score against these thresholds from the highest down, using >=, so
	 * a score of exactly 80 reaches the top level.
	 */
	public static final int STRONG_PASSWORD = 60;
	public static final int AVERAGE_PASSWORD = 40;
	public static final int WEAK_PASSWORD = 20;
	/**
	 * Retourne le niveau de sécurité du MdP
	 * @param password
	 * @return score entre 0 et 100 (plus il est élevé, plus le MdP est sûr)
	 */
	public static int checkPassword(char[] password)
	{
		// The score adds points for the length band, the letter-case mix, the digit count, the
		// other characters and their combinations, then is capped at 100. For "Abc12345!": length
		// 9 gives 25, both cases give 20, five digits give 20, one other character gives 10, and
		// the bonuses add 2+3+5, for 85 in total. An empty array scores 0.
		int iPasswordScore = 0;
		 
		if (password.length < 5 && password.length > 0)         //length between 1 and 4                +5
			iPasswordScore += 5;
		else if (password.length > 4 && password.length < 7)    //length between 5 and 6                +10
			iPasswordScore += 10;
		else if (password.length > 6 && password.length < 20)    //length between 7 and 19               +25
			iPasswordScore += 25;
		else if (password.length >= 20)    //length 20 or more                               +60
			iPasswordScore += 60;
		
		int iUpperCaseCount = 0;    //[A-Z]
		int iLowerCaseCount = 0;    //[a-z]
		int iNumberCount    = 0;    //[0-9]
		// Anything that is not an ASCII letter or digit counts here, including spaces and accented
		// letters.
		int iSCharCount     = 0;    //[W]
		for(char character: password)
			if(character >= 'a' && character <= 'z')
				iLowerCaseCount++;
			else if(character >= 'A' && character <= 'Z')
				iUpperCaseCount++;
			else if(character >= '0' && character <= '9')
				iNumberCount++;
			else
				iSCharCount++;
		
		// A single letter case scores 10, both cases score 20, and no letters score nothing.
		if((iUpperCaseCount == 0 && iLowerCaseCount != 0) || (iUpperCaseCount != 0 && iLowerCaseCount == 0))
			iPasswordScore += 10;
		else if(iUpperCaseCount != 0 && iLowerCaseCount != 0)
			iPasswordScore += 20;
		
		if(iNumberCount <3 && iNumberCount >0)                        
			iPasswordScore += 10;
		if(iNumberCount>=3)                        
			iPasswordScore += 20;
		
		if(iSCharCount==1)
			iPasswordScore += 10;
		if(iSCharCount>1)
			iPasswordScore += 25;
		
		// The three bonuses are cumulative, so a password using all four classes gets all 10
		// points.
		if(iNumberCount!=0 && iLowerCaseCount != 0)
			iPasswordScore += 2;
		if(iNumberCount!=0 && iLowerCaseCount != 0 && iSCharCount != 0)
			iPasswordScore += 3;
		if(iNumberCount!=0 && iUpperCaseCount != 0 && iLowerCaseCount != 0 && iSCharCount != 0)
			iPasswordScore += 5;
		
		// The uncapped maximum is 60+20+20+25+10 = 135, so the cap can take effect.
		return iPasswordScore>100?100:iPasswordScore;
	}
	
	
	
	//-----------------  METHODES ELEMENTS GRAPHIQUES -------------------------
	public void finish()
	{
		frame.dispose();
	}
	
	public void setVisible(boolean b)
	{
		// Only hides or shows the frame; finish is the call that disposes it.
		frame.setVisible(b);
	}
	
	public JButton getOKButton()
	{
		return okPass.getButton();
	}
	
	public String getOldPassword()
	{
		// getPassword returns a char array, which is turned into a String on each call so that
		// callers can use isEmpty and equals.
		return (new String(pfOldPass.getPassword()));
	}
	
	public String getNewPassword()
	{
		return (new String(pfNewPass.getPassword()));
	}
	
	public String getRetypePassword()
	{
		return (new String(pfRetypePass.getPassword()));
	}
	
	public String getEmail()
	{
		return tfEmail.getText();

	}
	
	/**
	 * 
	 * @param emailAddress
	 *            - Adresse e-mail à valider.
	 * @return true si l'adresse e-mail est valide.
	 */
	public static boolean isValidEmail(String emailAddress)
	{
		final String REGEX_PATTERN = "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";
		final Pattern pattern = Pattern.compile(REGEX_PATTERN);
		final Matcher matcher = pattern.matcher(emailAddress);
		return matcher.matches();
	}
	

	public void clearOld()
	{
		// setText does not fire a key event, so the button is disabled here directly rather than
		// through keyReleased.
		pfOldPass.setText("");
		pfOldPass.getCursor();
		okPass.getButton().setEnabled(false);
	}
	
	public void clearSame()
	{
		// Clears both new-password fields; the strength label and bar keep their old state until
		// the next key release.
		pfNewPass.setText("");
		pfRetypePass.setText("");
		pfNewPass.getCursor();
		okPass.getButton().setEnabled(false);
	}

	
	
	//-----------------------  METHODES KEYLISTENERS ---------------------------------
	@Override
	public void keyPressed(KeyEvent e)
	{
		// Escape in any of the four fields passes the closing to the handler.
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) // Si touche echap => fermer fenetre
			aci.terminate();
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Runs on every key released in any field, including the old-password and e-mail fields,
		// so the indicator and both buttons stay in step.
		int iPasswordScore = checkPassword(pfNewPass.getPassword());
		Color color = null;
		boolean b = true;
		int value = 0;
		// Levels: 80 or more gives 5, 60 gives 4, 40 gives 3, 20 gives 2, above 0 gives 1, and 0
		// leaves the label blank. b is false below 40, so "abcdefg" (25 for length, 10 for
		// lowercase only, 35 in total) shows level 2 and cannot be saved.
		if (iPasswordScore >= SECURE_PASSWORD)
		{
			color = new Color(0,128,0);
			lStrength.setText(rc.getMessage("PASSWORD_LVL5"));
			value = 5;
		}
		else if(iPasswordScore >= STRONG_PASSWORD)
		{
			color = new Color(0,96,0);
			lStrength.setText(rc.getMessage("PASSWORD_LVL4"));
			value = 4;
		}
		else if(iPasswordScore >= AVERAGE_PASSWORD)
		{
			color = new Color(227,203,0);
			lStrength.setText(rc.getMessage("PASSWORD_LVL3"));
			value = 3;
		}
		else if(iPasswordScore >= WEAK_PASSWORD)
		{
			color = new Color(254,61,26);
			lStrength.setText(rc.getMessage("PASSWORD_LVL2"));
			value = 2;
			b = false;
		}
		else if(iPasswordScore >0)
		{
			color = new Color(231,26,26);
			lStrength.setText(rc.getMessage("PASSWORD_LVL1"));
			value = 1;
			b = false;
		}
		else
		{
			color = new Color(231,26,26);
			lStrength.setText(" ");
			value = 0;
			b = false;
		}
		
		lStrength.setForeground(color);
		// A level from 0 to 5 times 20 maps onto the bar's 0 to 100 range.
		progressBar.setValue(value*20);
		progressBar.setForeground(color);
		
		// Enabled only when all three password fields are filled, the new password equals the
		// retyped one, and the strength is at least AVERAGE.
		okPass.getButton().setEnabled(!getOldPassword().isEmpty() && !getNewPassword().isEmpty()
				&& !getRetypePassword().isEmpty() 
				&& getNewPassword().equals(getRetypePassword()) && b);
		// The e-mail save needs non-empty text that matches the pattern and differs, ignoring
		// case, from the address rc holds.
		okEmail.getButton().setEnabled(!getEmail().isEmpty() && isValidEmail(getEmail()) && !getEmail().equalsIgnoreCase(rc.getEmail()));
	}

	@Override
	public void keyTyped(KeyEvent e)
	{}
	
}

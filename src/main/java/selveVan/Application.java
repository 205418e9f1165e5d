package selveVan;

import java.util.LinkedList;

/**
 * Une application proposee par un fichier de mise a jour : son nom, sa version, sa classe
 * principale et ses fichiers.
 */
public class Application
{
	private String nom;
	private String version;
	private String classPrincipal;
	private LinkedList<String> fichiers;
	private boolean exist = false;
	private boolean allFiles = false;

	public Application(String nom, String version, String classPrincipal, LinkedList<String> fichiers)
	{
		this.nom = nom;
		this.version = version;
		this.classPrincipal = classPrincipal;
		this.fichiers = fichiers;
	}

	public String getNom()
	{	return nom;		}

	public String getVersion()
	{	return version;		}

	public String getClassPrincipal()
	{	return classPrincipal;		}

	public LinkedList<String> getFichiers()
	{	return fichiers;		}

	public void setFichiers(LinkedList<String> fichiers)
	{	this.fichiers = fichiers;		}

	public boolean getExist()
	{	return exist;		}

	public void setExist(boolean exist)
	{	this.exist = exist;		}

	public void setAllFiles(boolean allFiles)
	{	this.allFiles = allFiles;		}
}

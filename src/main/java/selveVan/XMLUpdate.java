/*
 * Parses the XML bytes once, in the constructor, into one Application per application element, in
 * document order. Each Application gets the trimmed text of its own fichier elements as its file
 * list.
 */
package selveVan;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lit un fichier de mise a jour :
 * &lt;update&gt;&lt;application nom="" version="" classe=""&gt;&lt;fichier&gt;chemin&lt;/fichier&gt;...&lt;/application&gt;...&lt;/update&gt;
 */
public class XMLUpdate
{
	private LinkedList<Application> applications = new LinkedList<Application>();

	public XMLUpdate(byte[] xml) throws Exception
	{
		NodeList apps = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getElementsByTagName("application");
		for (int i = 0; i < apps.getLength(); i++)
		{
			Element app = (Element) apps.item(i);
			LinkedList<String> fichiers = new LinkedList<String>();
			NodeList files = app.getElementsByTagName("fichier");
			for (int j = 0; j < files.getLength(); j++)
				fichiers.add(files.item(j).getTextContent().trim());
			// A missing attribute yields an empty string, not null.
			applications.add(new Application(app.getAttribute("nom"), app.getAttribute("version"),
					app.getAttribute("classe"), fichiers));
		}
	}

	public LinkedList<Application> getApplications()
	{
		return applications;
	}
}

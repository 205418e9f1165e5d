package selveVan;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

/**
 * Appels au serveur : POST http://ADRESSE/CLASSE/METHODE, avec pour corps la liste serialisee
 * [login, mot de passe md5, parametres] ; la reponse est une liste serialisee.
 */
public class ClientConnexion
{
	private String login;
	private String mdp;
	private String address;

	public ClientConnexion(String login, String mdp, String address)
	{
		this.login = login;
		this.mdp = mdp;
		this.address = address;
	}

	/**
	 * @return la reponse du serveur, ou une liste vide s'il refuse ou ne repond pas.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList send(String className, String method, LinkedList params)
	{
		LinkedList request = new LinkedList();
		request.add(login);
		request.add(mdp);
		request.add(params);
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + address + "/" + className + "/" + method).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
			out.writeObject(request);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return new LinkedList();
			ObjectInputStream in = new ObjectInputStream(conn.getInputStream());
			try
			{
				return (LinkedList) in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("send " + className + "." + method + " : " + e);
			return new LinkedList();
		}
	}

	public static URL getFileURL(String address, String path) throws MalformedURLException
	{
		return new URL("http://" + address + "/" + InfoIF.WEBDAV_REPOSITORY + "/" + path);
	}
}

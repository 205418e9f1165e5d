/*
 * Stand-in for SelveVan's application server, on the JDK's HTTP server. It reads the users of
 * DATA_FOLDER/users (login;password;id;email;languages;rcAccount;privileges;hiddenPrivileges;licenceEnd)
 * and serves the files of DATA_FOLDER/Applications/. A call is a POST to /CLASS/METHOD whose body is
 * the serialized list [login, md5 password, params]; the answer is a serialized list, or 403 when the
 * login or password is wrong. Changes live in memory while it runs.
 *   java -cp target/classes stubs.Server PORT DATA_FOLDER
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import selveVan.Security;

public class Server implements HttpHandler {
	private static final int PASSWORD = 1, ID = 2, EMAIL = 3, LANGUAGES = 4, RC = 5, PRIVILEGES = 6, HIDDEN = 7, LICENCE_END = 8;

	private File applications;
	private Map<String, String[]> users = new HashMap<String, String[]>();
	private Set<String> openSessions = new HashSet<String>();

	private Server(File data) throws IOException {
		applications = new File(data, "Applications");
		for (String line : Files.readAllLines(new File(data, "users").toPath(), StandardCharsets.UTF_8)) {
			String[] user = line.split(";", -1);
			if (user.length > LICENCE_END) {
				user[PASSWORD] = Security.md5(user[PASSWORD]);
				users.put(user[0], user);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Server on port " + args[0] + ", data in " + args[1]);
	}

	public static HttpServer start(int port, File data) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new Server(data));
		http.start();
		return http;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		int status = 404;
		try {
			if (path.startsWith("/Applications/")) {
				File file = new File(applications, path.substring("/Applications/".length()));
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
					status = 200;
				}
			} else {
				String[] target = path.split("/");
				LinkedList request = (LinkedList) new ObjectInputStream(exchange.getRequestBody()).readObject();
				String[] user = users.get(request.get(0));
				if (user == null || !user[PASSWORD].equals(request.get(1)))
					status = 403;
				else if (target.length == 3) {
					LinkedList<String> answer = call(target[1], target[2], user, (LinkedList) request.get(2));
					if (answer != null) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						ObjectOutputStream out = new ObjectOutputStream(bytes);
						out.writeObject(answer);
						out.close();
						body = bytes.toByteArray();
						status = 200;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			status = 400;
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private LinkedList<String> call(String className, String method, String[] user, LinkedList params) {
		LinkedList<String> answer = new LinkedList<String>();
		String login = user[0];
		if (className.equals("applications.jhedu.administration.JHEDUStats") && method.equals("lastRCLogOutCorrect")) {
			answer.add(String.valueOf(!openSessions.contains(login)));
			openSessions.add(login);
			return answer;
		}
		if (!className.equals("Authentification"))
			return null;
		if (method.equals("getIdUser"))
			answer.add(user[ID]);
		else if (method.equals("getUserLanguages"))
			answer.addAll(words(user[LANGUAGES]));
		else if (method.equals("isRCAccount"))
			answer.add(user[RC]);
		else if (method.equals("getLimitDate")) {
			if (!user[LICENCE_END].isEmpty())
				answer.add(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(user[LICENCE_END]))));
		} else if (method.equals("getEmail"))
			answer.add(user[EMAIL]);
		else if (method.equals("getPrivileges"))
			answer.addAll(words(user[PRIVILEGES]));
		else if (method.equals("getPrivilegesHide"))
			answer.addAll(words(user[HIDDEN]));
		else if (method.equals("setPassword")) {
			user[PASSWORD] = (String) params.get(0);
			answer.add("true");
		} else if (method.equals("setEmail")) {
			user[EMAIL] = (String) params.get(1);
			answer.add("true");
		} else if (method.equals("stop"))
			openSessions.remove(login);
		else
			return null;
		return answer;
	}

	private static LinkedList<String> words(String field) {
		LinkedList<String> list = new LinkedList<String>();
		for (String word : field.trim().split(" +"))
			if (!word.isEmpty())
				list.add(word);
		return list;
	}
}

/*
 * Example of another program that uses SelveVan for its hidden plug-ins: it logs in without the
 * toolbar, prints the hidden plug-in classes it receives and starts them. From target/:
 *   java -cp 'SelveVan.jar:lib/*:classes' stubs.HiddenCaller LOGIN PASSWORD
 */
package stubs;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import selveVan.HideSelveVanIF;
import selveVan.Launcher;

public class HiddenCaller implements Observer {

	public static void main(String[] args) {
		Launcher launcher = new Launcher();
		launcher.addObserver(new HiddenCaller());
		launcher.login(args[0], args[1], false);
	}

	public void update(Observable o, Object classes) {
		for (Object klass : (LinkedList) classes) {
			System.out.println(((Class) klass).getName());
			try {
				HideSelveVanIF plugin = (HideSelveVanIF) ((Class) klass).newInstance();
				plugin.initialise(new LinkedList());
				plugin.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

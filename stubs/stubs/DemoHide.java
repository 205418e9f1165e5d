/*
 * Example hidden plug-in, a stand-in for the real ones that another program receives from
 * SelveVan: it says when it starts and stops. Shipped in plugins/Demo.jar.
 */
package stubs;

import java.util.LinkedList;

import selveVan.HideSelveVanIF;

public class DemoHide implements HideSelveVanIF {
	private LinkedList list;

	public void initialise(LinkedList list) {
		this.list = list;
	}

	public void start() {
		System.out.println(getNom() + " " + getVersion() + " started with " + list);
	}

	public void stop() {
		System.out.println(getNom() + " stopped");
	}

	public String getVersion() {
		return "1.0";
	}

	public String getNom() {
		return "DemoHide";
	}
}

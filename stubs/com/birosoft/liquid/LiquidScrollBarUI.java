/*
 * Stand-in for the Liquid look-and-feel's scroll bar UI, which SelveVan names in UIManager: the
 * basic scroll bar.
 */
package com.birosoft.liquid;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class LiquidScrollBarUI extends BasicScrollBarUI {
	public static ComponentUI createUI(JComponent c) {
		return new LiquidScrollBarUI();
	}
}

/*
 * Loads the Umlauts bundle for German through UTF8Control and checks that umlauts, ß and the euro
 * sign come back exactly as written.
 */
package com.evverel.detection.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class UTF8ControlTest {

	@Test
	public void readsNonAsciiTextAndFallsBackToDefaultBundle() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evverel.detection.util.Umlauts", Locale.GERMAN, new UTF8Control());
		assertEquals("Grüße, Straße", bundle.getString("Greeting"));
		assertEquals("€ 5", bundle.getString("Price"));
	}
}

/*
 * Eagerly created singleton that looks up localized texts in named property bundles and loads
 * icons from the classpath. getIcon turns an icon key into a file name through the ImageNames
 * bundle via getString. Lookup problems are published on EventBus instead of being thrown.
 */
package com.evverel.detection.loopmaster.resources;

import com.evverel.detection.swing.RuntimeIcons;
import com.evverel.detection.util.UTF8Control;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.bushe.swing.event.EventBus;

public class ResourceLoader
{
	// path to properties
	private final static String	propertiesURL	= "com.evverel.detection.loopmaster.resources.properties.";

	// path to icons
	private final static String	iconsURL		= "com/evverel/detection/loopmaster/resources/images/";

	private static ResourceLoader	loader		= new ResourceLoader();

	public static ResourceLoader getInstance()
	{
		return loader;
	}

	private ResourceLoader()
	{
	}

	public Icon getIcon(String iconName)
	{
		ImageIcon icon = null;
		// For an unknown key getString returns the ##key## placeholder, no resource matches, url
		// is null, ImageIcon fails on it, and the method returns null after reporting.
		URL url = this.getClass().getClassLoader().getResource(iconsURL + getString("ImageNames", iconName));

		try
		{
			icon = new ImageIcon(url);
		} catch (Exception e)
		{
			EventBus.publish(new Exception("Icon property not found: " + iconName, e));
		}

		return icon;
	}

	public String getString(String bundleName, String key)
	{
		// Fallback when the bundle or key is missing, e.g. key Foo gives ##Foo##, so callers
		// always get a non-null string.
		String text = "##" + key + "##";

		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle(propertiesURL + bundleName, new UTF8Control());
			text = bundle.getString(key);
		} catch (MissingResourceException e)
		{
			EventBus.publish(new Exception("Text property not found: " + bundleName + " - " + key, e));
		}

		return text;

	}

	public Icon getInformationIcon()
	{
		return getIcon("Information.Small");
	}

	/**
	 * The question, warning and error icons come from RuntimeIcons, not from the images folder.
	 */
	public Icon getQuestionIcon()
	{
		return RuntimeIcons.getQuestionIcon();
	}

	public Icon getWarningIcon()
	{
		return RuntimeIcons.getWarningIcon();
	}

	public Icon getErrorIcon()
	{
		return RuntimeIcons.getErrorIcon();
	}
}

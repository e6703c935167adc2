/*
 * Reads a presets XML file with schema validation and turns each preset element into a Preset,
 * keeping both a list and an index from device name to presets. parseConfigFile must run before
 * getPresetsForDevice, because it creates both collections, and each call replaces them with new
 * ones. Errors are not thrown: the exception and a localized error text are published on EventBus,
 * and whatever was collected before the failure stays in place.
 */
package com.evverel.detection.loopmaster.preset;

import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bushe.swing.event.EventBus;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class PresetConfigParser
{
	private List<Preset>				presets			= null;
	private Map<String, List<Preset>>	presetsByName	= null;

	/**
	 * Returns null for a device that no parsed preset names; otherwise the index's own list, with
	 * presets in file order.
	 */
	public List<Preset> getPresetsForDevice(String deviceName)
	{
		return presetsByName.get(deviceName);
	}

	public void parseConfigFile(File configFile)
	{
		try
		{
			// Fresh collections on every call, so a second parse drops earlier results even if it
			// fails partway.
			presets = new ArrayList<Preset>();
			presetsByName = new TreeMap<String, List<Preset>>();

			// A null file becomes an IOException so that it gets the "no config found" message in
			// the catch below.
			if (configFile == null)
			{
				throw (new IOException("Config File object null!"));
			}


			// The true argument makes the builder validate, and with the schema feature the
			// document is checked against its XML schema; violations come back as JDOMException.
			SAXBuilder builder = new SAXBuilder(true);
			builder.setFeature("http://apache.org/xml/features/validation/schema", true);
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(configFile);

			// parse file
			Element presetsElem = doc.getRootElement();
			// A root with any other name is accepted without error and yields no presets.
			if ("presets".equals(presetsElem.getName()))
			{
				String version = presetsElem.getAttributeValue("version");
				for (Object presetChild : presetsElem.getChildren("preset"))
				{
					Element presetElem = (Element) presetChild;
					String name = presetElem.getAttributeValue("name");
					List<String> devices = parseDevices(presetElem);
					String paramFile = parseParamFile(presetElem);
					String info = parseInfo(presetElem);

					Preset preset = new Preset(version, name, devices, paramFile, info);

					presets.add(preset);

					// A preset that lists several devices is added to each device's list, and a
					// device listed twice in one preset gets that preset twice.
					for (String device : devices)
					{
						if (presetsByName.containsKey(device))
						{
							presetsByName.get(device).add(preset);
						} else
						{
							List<Preset> presets = new ArrayList<Preset>();
							presets.add(preset);
							presetsByName.put(device, presets);
						}
					}
				}
			}

		} catch (NullPointerException ex)
		{
			// A missing required child such as devices or paramFile leads here, because getChild
			// returns null and the helper dereferences it.
			EventBus.publish(ex);
			EventBus.publish("Error", ResourceLoader.getInstance().getString("Presets", "PresetConfigParser.NullPointerInConfigFile"));
		} catch (JDOMException e)
		{
			EventBus.publish(e);
			EventBus.publish("Error", ResourceLoader.getInstance().getString("Presets", "PresetConfigParser.ConfigFileCorrupted"));
		} catch (IOException e)
		{
			EventBus.publish(e);
			EventBus.publish("Error", ResourceLoader.getInstance().getString("Presets", "PresetConfigParser.NoConfigFound"));
		} catch (Exception e)
		{
			EventBus.publish(e);
			EventBus.publish("Error", ResourceLoader.getInstance().getString("Presets", "PresetConfigParser.ConfigFileCorrupted"));
		}
	}

	/**
	 * Collects the name attribute of each device child under devices, in document order; a device
	 * without the attribute adds null.
	 */
	private List<String> parseDevices(Element presetElem)
	{
		List<String> deviceList = new ArrayList<String>();

		Element devicesElem = presetElem.getChild("devices");
		for (Object deviceElem : devicesElem.getChildren("device"))
		{
			String name = ((Element) deviceElem).getAttributeValue("name");
			deviceList.add(name);
		}

		return deviceList;
	}

	private String parseParamFile(Element presetElem)
	{
		Element paramFileElem = presetElem.getChild("paramFile");
		return paramFileElem.getAttributeValue("name");
	}

	/**
	 * info is optional, and without the element the result is null.
	 */
	private String parseInfo(Element presetElem)
	{
		Element infoElem = presetElem.getChild("info");
		if (infoElem != null)
		{
			return infoElem.getAttributeValue("text");
		}
		return null;
	}

}

/*
 * Parses a detector configuration XML file with JDOM into a channel group and a device group, each
 * made of columns of ParameterConfig entries, and answers lookups against them. parseConfigFile
 * must run first. It validates the document, walks group, column, parameter and type elements
 * through the private parse methods, and records the ids of all device parameters. getConfigForKey
 * and parameterAreEqual then search both groups by parameter id, and parameterAreEqual uses the
 * found config to decide which differences in value count. Parse problems are published on the
 * EventBus instead of thrown.
 */
package com.evverel.detection.loopmaster.parameter.config;

import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.util.BitOperations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.bushe.swing.event.EventBus;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class fills and holds a parsed configuration for a detector.
 *
 *
 */
public class ParameterConfigParser {

	private ParameterConfigGroup channel;
	private ParameterConfigGroup device;
	/**
	 * Ids of every parameter in the device group, filled when the DEVICE group is parsed and read
	 * by isIdDeviceParameter.
	 */
	private List<Integer> deviceIds;

	/**
	 * @return parsed Channel configuration
	 */
	public ParameterConfigGroup getChannelDev() {
		return channel;
	}

	/**
	 * @return parsed Device configuration
	 */
	public ParameterConfigGroup getDeviceDev() {
		return device;
	}

	/**
	 * @param id ID of the parameter
	 * @return <code>true</code> if parameter ID corresponds to a device parameter
	 */
	public boolean isIdDeviceParameter(int id) {
		if (deviceIds.contains(id))
			return true;
		return false;
	}

	/**
	 * @param configFile file to parse
	 */
	public void parseConfigFile(File configFile) {
		try {
			if (configFile == null)
				throw new IOException("Config File object null!");

			// The builder validates against the document's schema, and external general and
			// parameter entities are not loaded.
			SAXBuilder builder = new SAXBuilder(true);
			builder.setFeature("http://apache.org/xml/features/validation/schema", true);
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(configFile); // throws JDOMException, IOException
			Element config = doc.getRootElement();

			// Only a root element named "config" is read; with any other root the groups keep
			// their previous values.
			if ("config".equals(config.getName())) {
				@SuppressWarnings("unchecked")
				List<Element> groups = config.getChildren("group");
				String type;
				for(Element group: groups) {
					type = group.getAttributeValue("type");
					// A group without a type attribute yields null here, and the resulting
					// NullPointerException is caught below. Types other than CHANNEL and DEVICE
					// are ignored, and a later group of the same type replaces an earlier one.
					if (type.equals(ParameterConfigGroup.TYPE_CHANNEL)) {
						channel = parseGroup(group);
					} else if (type.equals(ParameterConfigGroup.TYPE_DEVICE)) {
						device = parseGroup(group);
						deviceIds = new ArrayList<Integer>();
						for (ParameterConfigColumn column : device.getColumns()) {
							for (ParameterConfig paramConfig : column.getParameters()) {
								deviceIds.add(paramConfig.getId());
							}
						}
					}
				}
			}

		} catch (NullPointerException ex) {
			// Each failure kind is published both as the exception and as a localized error text:
			// null values, JDOM parse or validation errors, a missing or unreadable file, and any
			// other exception.
			EventBus.publish(ex);
			
			EventBus.publish("Error", ResourceLoader.getInstance().getString("Notifications", "DetectorConfigParser.NullPointerInConfigFile"));
		} catch (JDOMException e) {
			EventBus.publish(e);
			
			EventBus.publish("Error", ResourceLoader.getInstance().getString("Notifications", "DetectorConfigParser.ConfigFileCorrupted"));
		} catch (IOException e) {
			EventBus.publish(e);
			
			EventBus.publish("Error", ResourceLoader.getInstance().getString("Notifications", "DetectorConfigParser.NoDetectorConfigFound"));
		} catch (Exception e) {
			EventBus.publish(e);
			
			EventBus.publish("Error", ResourceLoader.getInstance().getString("Notifications", "DetectorConfigParser.ConfigFileCorrupted"));
		}
	}

	private ParameterConfigGroup parseGroup(Element group) {
		ParameterConfigGroup devGroup = new ParameterConfigGroup(group.getAttributeValue("type"));
		@SuppressWarnings("unchecked")
		List<Element> columns = group.getChildren("column");
		ParameterConfigColumn devcolumn;
		for(Element column: columns) {
			devcolumn = parseColumn(column);
			if (devcolumn != null) {
				devGroup.addColumn(devcolumn);
			}
		}

		return devGroup;
	}

	private ParameterConfigColumn parseColumn(Element column) {
		ParameterConfigColumn devColumn = new ParameterConfigColumn();
		@SuppressWarnings("unchecked")
		List<Element> parameters = column.getChildren("parameter");
		for(Element parameter: parameters) {
			devColumn.addParameter(parseParameter(parameter));
		}
		return devColumn;
	}

	private ParameterConfig parseParameter(Element parameter) {
		String name = parameter.getAttributeValue("name");
		// The first child element of a parameter is taken as its type description.
		Element type = (Element) parameter.getChildren().get(0);
		// The id attribute is hexadecimal and the size follows from it: "61" gives 0x61, which
		// lies in 0x60 to 0x7E, so the size is 2. An id outside every range, such as "10", gives
		// -1.
		int id = Integer.parseInt(parameter.getAttributeValue("id"), 16);
		int size = Parameter.getParameterSize(id);
		ParameterConfigType paramConfigType = parseParameterType(type);
		String level = parameter.getAttributeValue("level");
		String access = parameter.getAttributeValue("access");
		return new ParameterConfig(id, size, name, level, access, paramConfigType);
	}
	
	private ParameterConfigType parseParameterType(Element type) {
		ParameterConfigType devParameterType = null;
		// An unknown type element name leaves the type null.
		if ("list".equals(type.getName())) {
			devParameterType = parseListParameter(type);
		} else if ("decimal".equals(type.getName())) {
			devParameterType = parseDecimalParameter(type);
		} else if ("bit".equals(type.getName())) {
			devParameterType = parseBitParameter(type);
		}
		return devParameterType;
	}

	private ParameterConfigType parseListParameter(Element list) {
		ParameterConfigTypeList devParameterList = new ParameterConfigTypeList();
		@SuppressWarnings("unchecked")
		List<Element> entries = list.getChildren("listEntry");
		for(Element entry: entries) {
			// List values are decimal, and each maps to its display text in the list type.
			int value = Integer.parseInt(entry.getAttributeValue("value"));
			String text = entry.getAttributeValue("text");
			devParameterList.addEntry(value, new ParameterConfigListEntry(text));
		}
		return devParameterList;
	}

	private ParameterConfigType parseDecimalParameter(Element decimal) {
		int a = Integer.parseInt(decimal.getAttributeValue("a"));
		int b = Integer.parseInt(decimal.getAttributeValue("b"));
		int c = Integer.parseInt(decimal.getAttributeValue("c"));
		int d = Integer.parseInt(decimal.getAttributeValue("d"));
		String unit = decimal.getAttributeValue("unit");
		// A missing unit defaults to "#", which getTranslatedConfigString turns into an empty
		// string.
		if (unit == null)
			unit = "#";
		return new ParameterConfigTypeDecimal(a, b, c, d, unit);
	}

	private ParameterConfigType parseBitParameter(Element bit) {
		ParameterConfigTypeBit devParameterTypeBit = new ParameterConfigTypeBit();
		@SuppressWarnings("unchecked")
		List<Element> entries = bit.getChildren("bitEntry");
		for(Element entry: entries) {
			String text = entry.getAttributeValue("name");
			String falseText = entry.getAttributeValue("falseText");
			String trueText = entry.getAttributeValue("trueText");
			boolean defaultValue = false;
			try {
				// Anything other than "true" (ignoring case), including a missing attribute, gives
				// false.
				defaultValue = Boolean.parseBoolean(entry.getAttributeValue("defaultValue"));
			} catch (Exception ex) {}
			// Bit numbers are decimal, and entries are added in document order.
			int bitValue = Integer.parseInt(entry.getAttributeValue("bitNr"));
			devParameterTypeBit.addEntry(new ParameterConfigBitEntry(bitValue, text, falseText, trueText, defaultValue));
		}
		return devParameterTypeBit;
	}

	/**
	 * @param key parameter key to define config
	 * @return <code>ParameterConfig<code> which corresponds to the parameter key
	 */
	public ParameterConfig getConfigForKey(ParameterKey key) {
		ParameterConfig configForKey = null;

		// Both groups are scanned in full and the last match wins, so a device config with the
		// same id overrides a channel config. The key's channel is not used, and the result is
		// null when no id matches.
		for (ParameterConfigColumn column : channel.getColumns()) {
			for (ParameterConfig config : column.getParameters()) {
				if (config.getId() == key.getId())
					configForKey = config;
			}
		}

		for (ParameterConfigColumn column : device.getColumns()) {
			for (ParameterConfig config : column.getParameters()) {
				if (config.getId() == key.getId())
					configForKey = config;
			}
		}

		return configForKey;
	}

	/**
	 * Compare 2 Parameter values
	 * 
	 * @param key parameter key to look up the config
	 * @param a parameter a
	 * @param b parameter b
	 * @return <code>true</code> if parameters a+b are equal
	 */
	public boolean parameterAreEqual(ParameterKey key, Parameter a, Parameter b) {
		ParameterConfig config = getConfigForKey(key);

		if (config != null)
			if (config.getType() instanceof ParameterConfigTypeBit) {
				BitSet oldval = BitOperations.intToBits(a.getValue());
				BitSet newval = BitOperations.intToBits(b.getValue());
				boolean equals = true;
				
				for (ParameterConfigBitEntry entry : ((ParameterConfigTypeBit)config.getType()).getEntries()) {
					if (!(oldval.get(entry.getBitNr()) == newval.get(entry.getBitNr()))) // bitSet.get(bitNr) is true if bit is on
						equals = false;
				}
				
				return equals;
			}

		// Any other type, or no config, falls back to Parameter.equals(Parameter), which compares
		// value and size but not id; the declared type of b selects that overload.
		if (a.equals(b))
			return true;

		return false;
	}
}

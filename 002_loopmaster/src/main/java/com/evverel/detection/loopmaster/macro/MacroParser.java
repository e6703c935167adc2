/*
 * Turns a schema-validated XML macro file into MacroCommand objects. parseFile reads defaultDelay
 * and defaultTimeout from the macro root element, then walks each cmd child. parseData
 * concatenates str text, CR, LT, GT and user-entered numbers into the string to send, and
 * parseResponse builds the awaited reply in the same way. Integer delay and timeout attributes
 * override the defaults. An exception, negative defaults or a cancelled number prompt sets
 * canceled, so getCommands returns null instead of a partial list.
 */
package com.evverel.detection.loopmaster.macro;

import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bushe.swing.event.EventBus;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MacroParser
{
  private static final char   CR              = '\r';
  private static final char   LT              = '<';
  private static final char   GT              = '>';
  
  private static final String TAG_MACRO       = "macro";
  private static final String TAG_COMMAND     = "cmd";
  private static final String TAG_DATA        = "data";
  private static final String TAG_RESPONSE    = "response";
  private static final String TAG_STRING      = "str";
  private static final String TAG_CARRIAGE_RETURN = "CR";
  private static final String TAG_LESS_THAN   = "LT";
  private static final String TAG_GREATER_THAN = "GT";
  private static final String TAG_INPUT       = "input";
  private static final String TAG_DECIMAL     = "decimal";
  
  private static final String TAG_ATTRIBUTE_DEFAULT_DELAY = "defaultDelay";
  private static final String TAG_ATTRIBUTE_DELAY = "delay";
  private static final String TAG_ATTRIBUTE_DEFAULT_TIMEOUT = "defaultTimeout";
  private static final String TAG_ATTRIBUTE_TIMEOUT = "timeout";
  private static final String TAG_ATTRIBUTE_DIGITS = "digits";
  private static final String TAG_ATTRIBUTE_LABEL = "label";
  
  private List<MacroCommand>  commands        = null;
  private int                 defaultDelay    = -1;
  private int                 defaultTimeout  = -1;
  /**
   * Checked only at the end of parseFile, so after a cancelled prompt the remaining commands are
   * still parsed and their prompts still shown.
   */
  private boolean             canceled        = false;
  
  public List<MacroCommand> getCommands()
  {
    return commands;
  }
  
  @SuppressWarnings("unchecked")
  public boolean parseFile(File file)
  {
    Document doc;
    Element config;

    // Resetting every field lets one parser instance parse again.
    commands = new ArrayList<MacroCommand>();
    defaultDelay = -1;
    defaultTimeout = -1;
    canceled = false;

    try
    {
      // The true argument turns on validation, and the schema feature makes it validate against an
      // XML Schema; external general entities are not expanded.
      SAXBuilder builder = new SAXBuilder(true);
      builder.setFeature("http://apache.org/xml/features/validation/schema", true);
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      doc = builder.build(file);
      
      config = doc.getRootElement();

      // A root not named macro leaves an empty list and returns true.
      if (config.getName().equals(TAG_MACRO))
      {
        // A missing attribute makes parseInt throw NumberFormatException, which the general
        // handler reports as a corrupted file.
        defaultDelay = Integer.parseInt(config.getAttributeValue(TAG_ATTRIBUTE_DEFAULT_DELAY));
        defaultTimeout = Integer.parseInt(config.getAttributeValue(TAG_ATTRIBUTE_DEFAULT_TIMEOUT));
        
        if (defaultDelay >= 0 && defaultTimeout >= 0)
        {
          List<Element> commandElements = config.getChildren(TAG_COMMAND);
          
          for (Element command : commandElements)
          {
            parseCommand(command);
          }
        }
        else
        {
          // Negative defaults cancel the parse without publishing any notification.
          canceled = true;
        }
      }
    }
    catch(NullPointerException ex)
    {
      EventBus.publish(ex);
      EventBus.publish("Error", ResourceLoader.getInstance().getString("Macros", "MacroParser.Notification.NullPointerInMacroFile"));
      canceled = true;
    }
    catch (JDOMException e)
    {
      EventBus.publish(e);
      EventBus.publish("Warning", ResourceLoader.getInstance().getString("Macros", "MacroParser.Notification.MacroFileCorrupted"));
      canceled = true;
    }
    catch (IOException e)
    {
      EventBus.publish(e);
      EventBus.publish("Warning", ResourceLoader.getInstance().getString("Macros", "MacroParser.Notification.MacroFileCouldNotBeOpened"));
      canceled = true;
    }
    catch (Exception e)
    {
      EventBus.publish(e);
      EventBus.publish("Warning", ResourceLoader.getInstance().getString("Macros", "MacroParser.Notification.MacroFileCorrupted"));
      canceled = true;
    }
    
    if (canceled)
    {
      // Null tells MacroLoader that nothing should be started.
      commands = null;
    }
    
    return !canceled;
  }
 
  /**
   * Keeps the last data and last response child when there are several. A cmd without data is
   * dropped along with its response. Example: with defaultDelay 100, delay="250" gives 250, while
   * a missing or non-numeric delay keeps 100.
   */
  @SuppressWarnings("unchecked")
  private void parseCommand(Element command)
  {
    String data = null;
    int delay = defaultDelay;
    MacroCommandResponse expectedResponse = null;
    
    List<Element> elements = command.getChildren();
    
    for (Element el : elements)
    {
      if (el.getName().equals(TAG_DATA))
      {
        data = parseData(el);
      }
      else if (el.getName().equals(TAG_RESPONSE))
      {
        expectedResponse = parseResponse(el);
      }
    }
    
    if (data != null)
    {
      try
      {
        delay = Integer.parseInt(command.getAttributeValue(TAG_ATTRIBUTE_DELAY));
      }
      catch (Exception ex)
      {
      }
    }
    
    if (data != null)
    {
      commands.add(new MacroCommand(data, delay, expectedResponse));
    }
  }
  
  /**
   * Children are concatenated in document order and unknown ones are ignored, so the result is
   * never null. Example: str "AT" followed by CR gives "AT\r".
   */
  @SuppressWarnings("unchecked")
  private String parseData(Element data)
  {
    String dataStr = "";
    List<Element> elements = data.getChildren();
    
    for (Element element : elements)
    {
      if (element.getName().equals(TAG_CARRIAGE_RETURN))
      {
        dataStr += CR;
      }
      else if (element.getName().equals(TAG_STRING))
      {
        dataStr += element.getText();
      }
      else if (element.getName().equals(TAG_INPUT))
      {
        dataStr += parseInput(element);
      }
      else if (element.getName().equals(TAG_LESS_THAN))
      {
        dataStr += LT;
      }
      else if (element.getName().equals(TAG_GREATER_THAN))
      {
        dataStr += GT;
      }
    }
    
    return dataStr;
  }

  /**
   * data starts as "" and parseData never returns null, so the timeout attribute is always tried.
   * A response without data becomes an empty expectation, which MacroDriver satisfies with any
   * reply longer than the sent command.
   */
  @SuppressWarnings("unchecked")
  private MacroCommandResponse parseResponse(Element response)
  {
    String data = "";
    int timeout = defaultTimeout;
    
    List<Element> elements = response.getChildren();
    
    for (Element el : elements)
    {
      if (el.getName().equals(TAG_DATA))
      {
        data = parseData(el);
      }
    }
    
    if (data != null)
    {
      try
      {
        timeout = Integer.parseInt(response.getAttributeValue(TAG_ATTRIBUTE_TIMEOUT));
      }
      catch (Exception ex)
      {
      }
    }
    
    return new MacroCommandResponse(data, timeout);
  }
  
  /**
   * Only decimal children contribute, and each one prompts the user with text chosen by this
   * input's label.
   */
  @SuppressWarnings("unchecked")
  private String parseInput(Element input)
  {
    String dataStr = "";
    String label = input.getAttributeValue(TAG_ATTRIBUTE_LABEL);
    
    List<Element> elements = input.getChildren();
      
    for (Element el : elements)
    {
      if (el.getName().equals(TAG_DECIMAL))
      {
        dataStr += parseDecimal(el, label);
      }
    }
    
    return dataStr;
  }
  
  /**
   * Example: digits 3 gives limit 999, and entering 7 yields "007". A missing digits attribute
   * throws out to parseFile, and a cancelled dialog (null) sets canceled and contributes "".
   */
  private String parseDecimal(Element decimal, String label)
  {
    String dataStr = "";
    int digits = Integer.parseInt(decimal.getAttributeValue(TAG_ATTRIBUTE_DIGITS));
    int limit = 1;
    
    // Largest value that fits in the given number of digits
    for (int i = 1; i <= digits; ++i)
    {
      limit *= 10;
    }
    --limit;
    
    Integer enteredNumber = DialogFactory.showDecimalInputDialog(ResourceLoader.getInstance().getString("Macros", "MacroParser.InputDialog.Label." + label), -1, 0, limit, 1);
    
    if (enteredNumber != null)
    {
      dataStr = String.format("%0" + digits + "d", enteredNumber);
    }
    else
    {
      canceled = true;
    }

    return dataStr;
  }
}

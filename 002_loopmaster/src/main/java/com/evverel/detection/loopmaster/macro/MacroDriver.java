/*
 * Runs a parsed macro step by step over the communication driver, pacing it with two one-shot
 * Swing timers. startMacro puts the driver into macro mode, requests the glass pane passing
 * itself, and sends the first command. A step either just waits its delay or, when it expects a
 * reply, arms the timeout while incoming CommInterfaceDataPacket events fill a buffer that is
 * checked after each packet. A matching reply stops the timeout and starts the delay, whose firing
 * sends the next command or ends the macro. A timeout or Escape aborts, and endMacro releases the
 * glass pane and leaves macro mode.
 */
package com.evverel.detection.loopmaster.macro;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.CommunicationDriver;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class MacroDriver implements KeyListener
{
  private CommunicationDriver driver         = null;
  private final Timer         delayTimer;
  private final Timer         timeoutTimer;
  private List<MacroCommand>  commands       = null;
  private String              lastCommandData = null;

  /**
   * Non-null only while a reply is awaited; the packet subscriber drops data otherwise, so traffic
   * between steps never reaches the buffer.
   */
  private String              expectedResponseData = null;
  
  /**
   * endMacro sets this to null, but executeCommands resets it to "" before expectedResponseData
   * can be set again, so appending never meets null.
   */
  private String              buffer         = null;

  public MacroDriver(CommunicationDriver driver)
  {
    this.driver = driver;
    commands = new ArrayList<MacroCommand>();
    lastCommandData = null;
    expectedResponseData = null;
    buffer = "";
    
    // Fires once after the current step's delay; if the queue is empty it ends the macro,
    // otherwise it sends the next step.
    delayTimer = new Timer(0, new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        if (!commands.isEmpty())
        {
          executeCommands();
        }
        else
        {
          endMacro();
        }
      }
    });
    delayTimer.setRepeats(false);

    // Fires once when an awaited reply has not arrived within the step's timeout, aborting the
    // macro and publishing an Error notification.
    timeoutTimer = new Timer(0, new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        abortMacro();
        EventBus.publish("Error",
            ResourceLoader.getInstance().getString("Macros", "MacroDriver.TimeoutNotification"));
      }
    });
    timeoutTimer.setRepeats(false);

    // subscribeStrongly keeps this anonymous subscriber referenced, since nothing else holds it.
    EventBus.subscribeStrongly(CommInterfaceDataPacket.class, new EventSubscriber<CommInterfaceDataPacket>()
        {
          @Override
          public void onEvent(CommInterfaceDataPacket data)
          {
            if (expectedResponseData != null)
            {
              buffer += data.getDataAsString();
              checkResponse();
            }
          }
    });
  }
  
  /**
   * Pops the head command, resets per-step state, sends the data, then starts exactly one timer.
   * Example: data "A", delay 500, response "OK" with timeout 2000 sends "A" and starts the 2000 ms
   * timeout; the 500 ms delay begins only once "OK" is seen.
   */
  private void executeCommands()
  {
    if (!commands.isEmpty())
    {
      MacroCommand command = commands.remove(0);
  
      lastCommandData = command.getData();
      buffer = "";
      expectedResponseData = null;

      int timeout = 0;
      
      if (command.getExpectedResponse() != null)
      {
        expectedResponseData = command.getExpectedResponse().getData();
        timeout = command.getExpectedResponse().getTimeout();
      }

      driver.sendCustomString(command.getData());
      // Both initial delays are stored before either timer starts, because onExpectedResponse
      // later starts delayTimer with the value set here.
      delayTimer.setInitialDelay(command.getDelay());
      timeoutTimer.setInitialDelay(timeout);
      
      if (expectedResponseData != null)
      {
        timeoutTimer.start();
      }
      else
      {
        delayTimer.start();
      }
    }
    else
    {
      endMacro();
    }
  }
  
  /**
   * A non-empty expectation may appear anywhere in the accumulated text, so a reply split across
   * several packets still matches.
   */
  private void checkResponse()
  {
    // An empty expected response accepts anything received beyond the length of the sent command
    if (expectedResponseData.equals(""))
    {
      // Example: after sending "AT\r" (3 characters), the step completes once the buffer holds 4
      // or more characters.
      if (buffer.length() > lastCommandData.length())
      {
        onExpectedResponse();
      }
    }
    else if (buffer.contains(expectedResponseData))
    {
      onExpectedResponse();
    }
  }

  /**
   * Clearing expectedResponseData stops the subscriber from appending and rechecking, so further
   * packets cannot start the delay a second time.
   */
  private void onExpectedResponse()
  {
    timeoutTimer.stop();
    expectedResponseData = null;
    delayTimer.start(); 
  }
  
  /**
   * The caller's list becomes the queue itself; executeCommands removes from it and endMacro
   * clears it, so the caller's list ends up empty.
   */
  public void startMacro(List<MacroCommand> commands)
  {
    this.commands = commands;
    
    driver.enableMacroMode();
    ProgramController.getInstance().requestGlassPane(this, ResourceLoader.getInstance().getString("Macros", "MacroDriver.AbortMacro"));
    
    executeCommands();
  }
  
  /**
   * Reached when the queue runs out or through abortMacro; it clears the per-step state and the
   * remaining queue before handing back the glass pane and macro mode.
   */
  private void endMacro()
  {
    expectedResponseData = null;
    lastCommandData = null;
    buffer = null;
    commands.clear();

    ProgramController.getInstance().releaseGlassPane();
    driver.disableMacroMode();
  }
  
  private void abortMacro()
  {
    // Both timers are stopped first so neither can fire into a finished macro.
    delayTimer.stop();
    timeoutTimer.stop();
    endMacro();
  }
  
  @Override
  public void keyTyped(KeyEvent event)
  {
  }

  @Override
  public void keyPressed(KeyEvent event)
  {
    // Escape aborts at any point, whether the macro is waiting on a delay or on a reply.
    if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      abortMacro();
    }
  }

  @Override
  public void keyReleased(KeyEvent event)
  {
  }
}

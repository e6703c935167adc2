/*
 * Holds one macro step: the text to send, the milliseconds MacroDriver waits before the next step,
 * and an optional reply to await first.
 */
package com.evverel.detection.loopmaster.macro;

public class MacroCommand
{
  private String               data = null;
  private int                  delay = 0;
  /**
   * Null when no reply is awaited; MacroDriver then starts the delay right after sending.
   */
  private MacroCommandResponse expectedResponse = null;

  public MacroCommand(String data, int delay, MacroCommandResponse expectedResponse)
  {
    this.data = data;
    this.delay = delay;
    this.expectedResponse = expectedResponse;
  }
  
  public String getData()
  {
    return data;
  }

  public int getDelay()
  {
    return delay;
  }
  
  public MacroCommandResponse getExpectedResponse()
  {
    return expectedResponse;
  }
}

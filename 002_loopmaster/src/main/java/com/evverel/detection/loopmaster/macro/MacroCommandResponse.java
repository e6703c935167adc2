/*
 * Holds the text a macro step waits for and the milliseconds MacroDriver allows before aborting;
 * an empty text accepts any longer reply.
 */
package com.evverel.detection.loopmaster.macro;

public class MacroCommandResponse
{
  private String data = null;
  private int    timeout = 0;
  
  public MacroCommandResponse(String data, int timeout)
  {
    this.data = data;
    this.timeout = timeout;
  }
  
  public String getData()
  {
    return data;
  }
  
  public int getTimeout()
  {
    return timeout;
  }
}

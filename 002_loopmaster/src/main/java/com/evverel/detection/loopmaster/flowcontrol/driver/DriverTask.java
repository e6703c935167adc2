/*
 * One queued driver exchange: request text, class name of the awaited reply (null for none), reply
 * timeout and delay before the next task, all in milliseconds.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver;

public class DriverTask {
    
    private String request;
    private String responseType;
    private int timeout;
    private int delayTimeout;
    
    public DriverTask(String request, String responseType, int timeout, int delayTimeout) {
        this.request = request;
        this.responseType = responseType;
        this.timeout = timeout;
        this.delayTimeout = delayTimeout;
    }
    
    /**
     * No awaited reply: the driver waits only the delay after sending.
     */
    public DriverTask(String request, int delayTimeout) {
        this(request, null, 0, delayTimeout);
    }

    public String getRequest() {
        return request;
    }

    public String getResponseType() {
        return responseType;
    }

    public int getTimeout() {
        return timeout;
    }
    
    public int getDelayTimeout() {
        return delayTimeout;
    }
    
}

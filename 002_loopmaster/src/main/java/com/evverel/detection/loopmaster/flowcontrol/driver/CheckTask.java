package com.evverel.detection.loopmaster.flowcontrol.driver;

/**
 * Tasks to check specific conditions that need to be executed after all 
 * DriverTasks are executed
 */
public interface CheckTask {
    
    /**
     * Called once per cycle, after the task queue is empty and neither timer is running.
     */
    public void runCheck();
    
}

/*
 * Drives a serial request/response dialogue with a detector by working through a queue of
 * DriverTask entries one at a time. processTasks sends the head task, then arms either a response
 * timeout or a post-send delay. A matching parsed message from MessageParser arrives through
 * onMessage, which stops the timeout and starts the delay; when the delay expires, processTasks
 * runs again. When the queue is empty and both timers are idle, queued CheckTask checks run and
 * the cycle is cleared. A timeout or unreadable message discards all queued work and raises the
 * no-response action, and a repeating timer can re-read parameters at a user-chosen interval.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver;

import com.jgoodies.binding.util.ChangeTracker;
import com.evverel.detection.communication.CommInterface;
import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.communication.CommInterfaceEvent;
import com.evverel.detection.communication.CommInterfaceListener;
import com.evverel.detection.communication.serial.SerialException;
import com.evverel.detection.communication.serial.SerialInterface;
import com.evverel.detection.communication.serial.SerialInterfaceChangeEvent;
import com.evverel.detection.communication.serial.SerialInterfaceFactory;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.NoDetectorResponseAction;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.DetectorMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.IdentifyMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.MessageParser;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ResetMessage;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.CyclicReadInput;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.bushe.swing.event.EventBus;

public class CommunicationDriver implements CommInterfaceListener {

    /**
     * All timing values are milliseconds given to Swing timers, and the constructor may override
     * each one from the preferences node.
     */
    private int defaultTimeout = 5000;
    private int resetTimeout = 30000;
    private int defaultDelay = 100;
    private int factoryResetDelay = 500;
    private int parameterDelay = 300;
    /**
     * Packet size given to each serial interface opened by setSerialInterface.
     */
    private int maxPacketSize = 10;
    /**
     * Most recently sent requests, newest first, capped at 20 entries by sendRequest.
     */
    private final List<String> pastRequests;
    private SerialInterface serialInterface;
    private final MessageParser messageTranslator;
    /**
     * Pending requests; only the head is ever in flight, and it is removed from the list as soon
     * as it is sent.
     */
    private final ArrayList<DriverTask> tasks;
    /**
     * Checks that run once the task queue drains; they are cleared at the end of each cycle.
     */
    private final ArrayList<CheckTask> checkTasks;
    private final Timer waitTimer;
    private final Timer delayTimer;
    private final Timer cyclicTimer;
    /**
     * True only while a serial interface opened successfully; processTasks sends nothing without
     * it.
     */
    private boolean established;
    /**
     * Class name of the message that the in-flight task awaits, or null when nothing is awaited.
     */
    private String expectedResponseType;
    private ProgramController programController;

    public CommunicationDriver(final Preferences ini, final PreferencesModel preferencesModel, final ProgramController programController) {
        if (ini != null) {
            Preferences driverNode = ini.node("CommunicationDriver");
            defaultTimeout = driverNode.getInt("DefaultTimeout", defaultTimeout);
            resetTimeout = driverNode.getInt("ResetTimeout", resetTimeout);
            defaultDelay = driverNode.getInt("DefaultDelay", defaultDelay);
            factoryResetDelay = driverNode.getInt("FactoryResetDelay", factoryResetDelay);
            parameterDelay = driverNode.getInt("ParameterDelay", parameterDelay);
            maxPacketSize = driverNode.getInt("MaximumPacketSize", maxPacketSize);
        }
        this.programController = programController;
        established = false;
        expectedResponseType = null;
        messageTranslator = new MessageParser(this);
        messageTranslator.setEvaluateData(true);
        pastRequests = new ArrayList<>();
        tasks = new ArrayList<>();
        checkTasks = new ArrayList<>();
        // Fires once if the awaited response does not arrive; processTasks sets its real length
        // for each task before starting it.
        waitTimer = new Timer(defaultTimeout, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                timedOut();
            }
        });
        waitTimer.setRepeats(false);
        // Paces sends: its expiry sends the next task, so a pause always separates two requests.
        delayTimer = new Timer(defaultDelay, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processTasks();
            }
        });
        delayTimer.setRepeats(false);
        // processTasks sets the repeat interval in startCyclicRead; each tick calls
        // readParams(true), which resets changed parameters and re-reads identify and parameters.
        cyclicTimer = new Timer(0, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                readParams();
            }
        });
        cyclicTimer.setRepeats(true);
        
        final ChangeTracker cyclicReadTracker = new ChangeTracker();
        cyclicReadTracker.observe(preferencesModel, "cyclicReadEnabled");
        // The tracker's event carries its changed flag. Only a change to true is acted on. reset
        // clears the flag so that the next preference change fires again, and the event with value
        // false raised by that reset is ignored.
        cyclicReadTracker.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ((Boolean)evt.getNewValue()) {
                    if (preferencesModel.getCyclicReadEnabled()) {
                        startCyclicRead();
                    } else {
                        stopCyclicRead();
                    }
                }
                cyclicReadTracker.reset();
            }
        });
    }

    private void startCyclicRead() {
        CyclicReadInput input = new CyclicReadInput(programController.getMainFrame());
        int seconds = input.getSeconds();
        // -1 means the interval dialog gave no value, so the preference is turned back off.
        // Example: 5 seconds gives a 5000 ms first delay and period.
        if (seconds != -1) {
            cyclicTimer.setInitialDelay(seconds * 1000);
            cyclicTimer.setDelay(seconds * 1000);
            cyclicTimer.start();
        } else {
            programController.getPreferencesModel().setCyclicReadEnabled(false);
        }
    }

    private void stopCyclicRead() {
        cyclicTimer.stop();
        programController.getPreferencesModel().setCyclicReadEnabled(false);
    }

    public void init() {
        resetQueuesAndTimeouts();
    }

    /**
     * Full reset: besides ending the cycle, it restores the data evaluation that macro mode turns
     * off and stops cyclic reading, which also clears the preference.
     */
    private void resetQueuesAndTimeouts() {
        finishCommunicationCycle();
        messageTranslator.setEvaluateData(true);
        stopCyclicRead();
    }
    
    /**
     * Ends the current exchange: drops queued tasks and checks, discards partial input in the
     * parser and releases the wait cursor and glass pane held since the first send.
     */
    private void finishCommunicationCycle() {
        tasks.clear();
        checkTasks.clear();
        messageTranslator.flush();
        expectedResponseType = null;
        waitTimer.stop();
        delayTimer.stop();
        releaseBusyMode();
    }

    /**
     * Clears all pending work and has the parser stop evaluating data; disableMacroMode resets
     * again, which turns evaluation back on.
     */
    public void enableMacroMode() {
        resetQueuesAndTimeouts();
        messageTranslator.setEvaluateData(false);
    }

    public void disableMacroMode() {
        resetQueuesAndTimeouts();
    }

    public void close() {
        closeSerialInterface();
    }

    @Override
    public void commInterfaceEvent(CommInterfaceEvent evtIn) {
        EventBus.publish(evtIn.getDataPacket());
    }

    public void errorReset() {
        // Each batch opens with an empty request, which sends a bare carriage return and waits
        // only the default delay; the reset command then waits up to resetTimeout for a
        // ResetMessage.
        tasks.add(new DriverTask(""                         , defaultDelay));
        tasks.add(new DriverTask("B0", ResetMessage.class.getName(), resetTimeout, defaultDelay));
        processTasks();
    }

    public Integer getBaudrate() {
        if (serialInterface != null) {
            return serialInterface.getBaudrate();
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions.
     */
    public List<String> getPastRequests() {
        return pastRequests;
    }

    public String getPortName() {
        if (serialInterface != null) {
            return serialInterface.getPortName();
        }
        return null;
    }

    public boolean isEstablished() {
        return established;
    }

    public void readIdentify() {
        tasks.add(new DriverTask(""                        , defaultDelay));
        tasks.add(new DriverTask("X0", IdentifyMessage.class.getName(), defaultTimeout, defaultDelay));
        processTasks();
    }

    /**
     * Queues identify first and starts it if idle, then appends one parameter read per channel;
     * the second processTasks call does nothing while a timer runs. Example: two channels queue
     * "", X0, "", P1, P2.
     */
    public void readParams(boolean withReset) {
        DetectorModel detectorModel = programController.getDetectorModel();
        if(withReset){
            detectorModel.resetChangedParameter();
        }
        readIdentify();
        int count = detectorModel.getChannelCount();
        tasks.add(new DriverTask(""                           , defaultDelay));
        for (int i = 1; i <= count; i++) {
            tasks.add(new DriverTask("P" + i, ParameterMessage.class.getName(), defaultTimeout, parameterDelay));
        }
        processTasks();
    }

    public void readParams() {
        readParams(true);
    }

    public void restoreFactorySettings() {
        // Only after confirmation: each channel is reset with a fixed pause and no awaited reply.
        // V0 then waits for a ResetMessage, which evaluateReset turns into a model reinit and a
        // fresh identify.
        if (showWriteConfirmDialog()) {
            DetectorModel detectorModel = programController.getDetectorModel();
            detectorModel.resetChangedParameter();
            int count = detectorModel.getChannelCount();
            tasks.add(new DriverTask(""                           , defaultDelay));
            for (int i = 1; i <= count; i++) {
                tasks.add(new DriverTask("V" + i, factoryResetDelay));
            }
            tasks.add(new DriverTask("V0", ResetMessage.class.getName(), resetTimeout, defaultDelay));
            processTasks();
        }
    }

    public void sendCustomMessage(String msg) {
        // Unlike sendCustomString, this appends a carriage return and records the request in the
        // history.
        sendRequest(msg);
    }

    public void sendCustomString(String str) {
        if (serialInterface != null) {
            serialInterface.send(new CommInterfaceDataPacket(str));
        }
    }

    public void setSerialInterface(String portName, Integer baudrate) {
        // Any open port is closed first, which publishes a disconnected event. If creation fails,
        // established stays false and the exception is published; either way, the final event
        // reports the real state.
        closeSerialInterface();
        try {
            serialInterface = SerialInterfaceFactory.createSerialInterface(portName, baudrate);
            serialInterface.addCommInterfaceListener(this);
            serialInterface.setPacketSize(maxPacketSize);
            established = true;
        } catch (SerialException ex) {
            EventBus.publish(ex);
        } finally {
            EventBus.publish(new SerialInterfaceChangeEvent(this, portName, baudrate, established));
        }
    }

    public void softwareReset() {
        tasks.add(new DriverTask(""                      , defaultDelay));
        tasks.add(new DriverTask("<0=", ResetMessage.class.getName(), resetTimeout, defaultDelay));
        processTasks();
    }

    public void writeParams() {
        DetectorModel detectorModel = programController.getDetectorModel();
        // Runs only with changed parameters and user confirmation. Identify is queued ahead of the
        // writes, and the check added last runs when the queue drains.
        if (detectorModel.hasChangedParameters() && showWriteConfirmDialog()) {
            readIdentify();
            detectorModel.setParameterStatesPending();
            Map<ParameterKey, Parameter> changed = detectorModel.getChangedParameters();
            sendParameter(changed, detectorModel.getChannelCount());
            checkTasks.add(new CheckParameterSendError(detectorModel));
        }
    }

    private void sendParameter(Map<ParameterKey, Parameter> parameter, int channelCount) {
        tasks.add(new DriverTask("", defaultDelay));
        for (String str : ParameterMessage.paramsToString(parameter, channelCount)) {
            // Strings of three characters or fewer are not sent; each one that is sent waits up to
            // resetTimeout for a parameter reply.
            if (str.length() > 3) {
                tasks.add(new DriverTask(str, ParameterMessage.class.getName(), resetTimeout, parameterDelay));
            }
        }
        processTasks();
    }

    private boolean showWriteConfirmDialog() {
        int ret = DialogFactory.showYesNoDialog(
                ResourceLoader.getInstance().getString("Notifications", "CommunicationDriver.WriteParamsTitle"),
                ResourceLoader.getInstance().getString("Notifications", "CommunicationDriver.WriteParamsContent"));
        // OK_OPTION has the same value as YES_OPTION, so a yes answer confirms.
        if (ret == JOptionPane.OK_OPTION) {
            return true;
        }
        return false;
    }

    private void closeSerialInterface() {
        established = false;
        if (serialInterface != null) {
            serialInterface.close();
            serialInterface = null;
        }
        resetQueuesAndTimeouts();
        // Published even when no port was open.
        EventBus.publish(new SerialInterfaceChangeEvent(this, null, null, false));
    }

    private void processTasks() {
        if (tasks.size() > 0 && established) {
            // Sends the head task only when both timers are idle, so a call during a wait or delay
            // does nothing and the running timer continues the chain. The delay length is set here
            // so that onExpectedResponse can start it later. Example: X0 sends "X0" plus CR, waits
            // up to 5000 ms for an IdentifyMessage, then 100 ms before the next task.
            if (!waitTimer.isRunning() && !delayTimer.isRunning()) {
                requestBusyMode();
                expectedResponseType = tasks.get(0).getResponseType();
                messageTranslator.flush();
                sendRequest(tasks.get(0).getRequest());
                delayTimer.setInitialDelay(tasks.get(0).getDelayTimeout());
                if (expectedResponseType != null) {
                    waitTimer.setInitialDelay(tasks.get(0).getTimeout());
                    waitTimer.start();
                } else {
                    delayTimer.start();
                }
                tasks.remove(0);
            }
        } else if (!delayTimer.isRunning() && !waitTimer.isRunning()) {
            processCheckTasks();
        }
    }

    private void requestBusyMode() {
        programController.requestWaitCursor(this);
        programController.requestGlassPane();
    }

    private void releaseBusyMode() {
        programController.releaseWaitCursor(this);
        programController.releaseGlassPane();
    }

    private void sendRequest(String request) {
        // A carriage return ends every request.
        char CR = 13;
        if (serialInterface != null) {
            serialInterface.send(new CommInterfaceDataPacket(request + CR));
            pastRequests.add(0, request);
            // Keeps only the 20 newest requests.
            while (pastRequests.size() > 20) {
                pastRequests.remove(pastRequests.size() - 1);
            }
        }
    }

    public void onErroneousMessage() {
        // A message the parser cannot read ends the cycle just like a timeout.
        timedOut();
    }

    public void onMessage(DetectorMessage msg) {
        if (waitTimer.isRunning() && expectedResponseType != null) {
            // A reply of another type neither stops the wait nor advances the queue, though it is
            // still published below.
            if (expectedResponseType.equals(msg.getClass().getName())) {
                onExpectedResponse();
            }
        } else if (delayTimer.isRunning()) {
            delayTimer.restart();
        }
        if (msg instanceof ResetMessage) {
            evaluateReset();
        }
        EventBus.publish(msg);
    }

    private void onExpectedResponse() {
        // The awaited reply has arrived: the timeout is cancelled, and the delay, sized for the
        // task just answered, decides when the next task goes out.
        waitTimer.stop();
        expectedResponseType = null;
        if (delayTimer.isRunning()) {
            delayTimer.restart();
        } else {
            delayTimer.start();
        }
    }

    /**
     * If a parameter response is expected, the parameters are read again.
     * Otherwise (e.g. when running a macro, where no expected response type
     * is defined) the detector model is reinitialized and the identify is read.
     */
    private void evaluateReset() {
        // When the reset itself was awaited, onMessage has already nulled the expected type, so
        // such resets take the else branch. A reset during a parameter wait re-reads parameters
        // without resetting changed ones, behind any tasks still queued.
        if (expectedResponseType != null && expectedResponseType.equals(ParameterMessage.class.getName())) {
            onExpectedResponse();
            readParams(false);
        } else {
            // Reinitializes the model, clears all work and cyclic reading, then queues a fresh
            // identify.
            ProgramController.getInstance().getDetectorModel().init();
            init();
            readIdentify();
        }
    }

    private void timedOut() {
        // Everything queued is dropped before the user is told.
        resetQueuesAndTimeouts();

        // The action runs in a later event-dispatch pass, after the current handler has returned.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                Action act = new NoDetectorResponseAction();
                act.actionPerformed(new ActionEvent(this, 0, ""));
            }
        });
    }

    private void processCheckTasks() {
        // Each check runs once before the queues are cleared.
        for (CheckTask task : checkTasks) {
            task.runCheck();
        }
        finishCommunicationCycle();
    }

    @Override
    public void commDisconnect(CommInterface commInterface) {
        // Disconnects of other interfaces are ignored.
        if (commInterface.equals(serialInterface)) {
            closeSerialInterface();
            // Publishes the localized message on the "Error" topic.
            EventBus.publish(
                    "Error",
                    ResourceLoader.getInstance().getString("Notifications", "CommunicationDriver.CommDisconnect"));
            programController.getDetectorModel().init();
        }
    }

}

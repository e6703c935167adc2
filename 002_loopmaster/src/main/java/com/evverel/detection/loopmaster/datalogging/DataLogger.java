/*
 * Records the text of each received CommInterfaceDataPacket into timestamped files inside a
 * per-session folder, and can also launch an external webcam recorder process. Incoming data is
 * split into lines on any line-ending style and buffered in a list. printLines writes that list
 * when 1000 lines pile up, every 15 seconds through flushTimer, and whenever a writer is closed;
 * cycleTimer switches to a new file every cycleTime minutes. startLogging must run first to create
 * the folders, writer and timers that stopLogging later tears down, and the methods that touch the
 * writer synchronize on the instance.
 */
package com.evverel.detection.loopmaster.datalogging;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.view.dialogs.DataLoggingDialog;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;
import com.evverel.detection.util.TimeString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Timer;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

/**
 * datalogger. Writes the received communication data to log files and
 * optionally starts an external webcam logger.
 */
public class DataLogger {

    /**
     * Gates the EventBus handler, so packets arriving before startLogging or after stopLogging are
     * ignored, and it stops a second startLogging from running.
     */
    private boolean loggingActive;
    private BufferedWriter writer;
    private File logdir;
    private File csvDir;
    /**
     * Completed lines waiting to be written; currentLine holds the partial line whose terminator
     * has not arrived yet and carries it across packets.
     */
    private List<String> lines;
    private String currentLine;
    private Timer cycleTimer;
    private Timer flushTimer;
    private String resolutionX;
    private String resolutionY;
    private String screenshots;
    private String framerate;
    private int cycleTime;
    private boolean recordAsCsv;
    private boolean summarizeDelimiters;
    private boolean timestampActive;
    private static final String timeFormat = "_yyyyMMdd_HHmmss";

    /**
     * Subscribes at once, but nothing is logged until startLogging sets loggingActive. The webcam
     * defaults are overridden from the "WebcamLogger" node: "800x600" splits into resolutionX
     * "800" and resolutionY "600", and a Screenshots value of "true" turns the "-ds" argument into
     * an empty string.
     */
    public DataLogger(Preferences ini) {
        loggingActive = false;
        writer = null;
        logdir = null;
        csvDir = null;
        lines = new ArrayList<String>();
        currentLine = "";
        cycleTimer = null;
        subscribeToEventBus();
        
        resolutionX = "640";
        resolutionY = "480";
        screenshots = "-ds";
        framerate = "20";
        cycleTime = 15;
        if(ini != null){
            ini = ini.node("WebcamLogger");
            String resolution = ini.get("Resolution", resolutionX+"x"+resolutionY);
            resolutionX = resolution.split("x")[0];
            resolutionY = resolution.split("x")[1];
            String screenshotINI = ini.get("Screenshots", screenshots);
            if(screenshotINI.equalsIgnoreCase("true"))
                screenshots = "";
            framerate = ini.get("Framerate", framerate);
            cycleTime = ini.getInt("CycleTime", cycleTime);
        }
        
    }

    /**
     * starts the datalogger.
     *
     * the user must select the desired path and the log settings.
     *
     * @return true if dataLog was started, false if something went wrong or
     * user aborted.
     */
    public boolean startLogging() {
        // A call during an active session returns false and leaves the running session untouched.
        if (loggingActive) {
            return false;
        }

        //choose format settings
        DataLoggingDialog.DataLoggingSettings settings = DialogFactory.showDataLoggingDialog();
        if (settings == null) {
            return false;
        }
        recordAsCsv = settings.getRecordAsCsv();
        summarizeDelimiters = settings.getSummarizeDelimiters();
        timestampActive = settings.getTimestampActive();

        //get path
        File dir = DialogFactory.showSelectDirectoryDialog(ProgramController.getInstance().getPreferencesModel().getLastSelectedPath());
        // Cancelling here returns false after the format fields were already updated, but no
        // folder, writer or timer exists yet.
        if (dir == null) {
            return false;
        }

        //create files
        createDirectories(dir);
        
        // The recorder starts only if it was requested and the jar exists relative to the working
        // directory.
        if(settings.getRecordVideo() && checkForVideoLogger()){
            startVideoLogger(logdir);
        }
        
        createTimer();
        createWriter();        
        // Set last, so the packet handler only buffers lines once a writer and the flushTimer used
        // by addLine exist.
        loggingActive = true;

        return true;
    }

    private void createTimer() {
        //create timer

        cycleTimer = new Timer(1000 * 60 * cycleTime, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createWriter();
            }
        });
        cycleTimer.setRepeats(true);
        cycleTimer.start();

        // Periodic flush every 15000 ms, so buffered lines reach disk even when fewer than 1000
        // arrive.
        flushTimer = new Timer(1000 * 15, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printLines();
            }
        });
        flushTimer.setRepeats(true);
        flushTimer.start();
    }

    private void createDirectories(File dir) {
        //save current path in preferences
        ProgramController.getInstance().getPreferencesModel().setLastSelectedPath(dir.getAbsolutePath());

        //create folder
        logdir = new File(dir, "LoopMaster-DataLog" + TimeString.get(timeFormat));
        logdir.mkdir();

        //create data folder
        csvDir = new File(logdir, "data");
        csvDir.mkdir();
    }

    /**
     * close the current writer and create a new one.
     * used by timer, so will be executed on eventThread by default =
     * synchronized.
     *
     */
    synchronized private void createWriter() {
        //finalize old writer
        closeWriter();

        // closeWriter has already flushed the pending lines into the old file, so no earlier data
        // lands in the new one.
        String fileSuffix = ".txt";
        if (recordAsCsv == true) {
            fileSuffix = ".csv";
        }

        //create log file
        File logFile = new File(csvDir, "dataLog" + TimeString.get(timeFormat) + fileSuffix);
        // If opening fails, writer stays null and printLines drops lines until the next cycle
        // creates a working file.
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"));

        } catch (IOException ex) {
            EventBus.publish(ex);
        }
    }

    synchronized private void closeWriter() {
        if (writer != null) {
            try {
                // Pending lines go into this file before it is closed.
                printLines();
                writer.close();
                writer = null;
            } catch (IOException ex) {
                EventBus.publish(ex);
            }
        }
    }

    public void stopLogging() {
        if (loggingActive) {
            loggingActive = false;
            closeWriter();
            
            // Timers are stopped after the writer is closed; a flush firing in between would find
            // writer null and just clear the list.
            cycleTimer.stop();
            cycleTimer = null;
            flushTimer.stop();
            flushTimer = null;
            
            // Asks the recorder to exit by writing "quit" to its standard input; if that write
            // fails, the process is killed instead.
            if(process != null){
                try {
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
                    out.write("quit");
                    out.newLine();
                    out.flush();
                    out.close();
                } catch (IOException ex) {
                    process.destroy();
                }    
                process = null;
            }
        }
    }
    
    private boolean checkForVideoLogger(){
        File videoLogger = new File("webcamLogger/WebcamLogger.jar");
        if(videoLogger.exists()){
            
            return true;
        }
        return false;
    }

    /**
     * Kept so stopLogging can shut the recorder down.
     */
    Process process = null;
    private void startVideoLogger(File dir){
        // The recorder gets the session folder, the resolution, the frame rate, the screenshot
        // flag and the same cycle time as the text logs.
        ProcessBuilder processBuilder = new ProcessBuilder(
                "jre/bin/javaw.exe",
                "-jar",
                "webcamLogger/WebcamLogger.jar",
                dir.getAbsolutePath(),
                "-r",
                resolutionX, resolutionY,
                "-f", framerate,
                screenshots,
                "-cycle", cycleTime+ "");
        // The recorder's stdout and stderr go to files under the user home's webcamLogger folder.
        File path = new File(ProgramController.getInstance().getUserHome()+"/webcamLogger");
        path.mkdirs();
        processBuilder.redirectOutput(new File(path,"/out.log"));
        processBuilder.redirectError(new File(path, "/error.log"));
        
        process = null;
        try {
            process = processBuilder.start();
        } catch (IOException ex) {
            // A failed launch is published under the "LogError" topic, and logging continues
            // without video.
            EventBus.publish("LogError", ex);
        }
    }

    private void subscribeToEventBus() {
        //fill eventhandler for received data
        EventBus.subscribeStrongly(CommInterfaceDataPacket.class, new EventSubscriber<CommInterfaceDataPacket>() {
            @Override
            public void onEvent(CommInterfaceDataPacket data) {
                if (loggingActive == true) {
                    //no writer available, nothing to log
                    if(writer == null){
                        return;
                    }                    
                    
                    String line = data.getDataAsString();
                    // "\r\n" is matched before "\r" and "\n", so a Windows line end counts as one
                    // break, not two.
                    line = line.replaceAll("(\\r\\n|\\n\\r|\\r|\\n)", "\n");

                    // The -1 keeps a trailing empty part: "ab\ncd" completes "ab" and leaves "cd"
                    // pending, while "ab\n" completes "ab" and leaves "" pending.
                    String[] parts = line.split("\\n", -1);

                    for (int i = 0; i < parts.length -1; i++) {
                        currentLine += parts[i];
                        addLine();
                    }
                    currentLine += parts[parts.length - 1];
                }
            }
        });
    }

    private void addLine() {
        // Empty lines are skipped, so blank lines in the data are not logged.
        if (currentLine.length() > 0) {
            String line = "";
            if (timestampActive == true) {
                Date now = new Date();
                // The ';' between date and time makes them separate CSV columns.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss.SSS");
                line += dateFormat.format(now) + " ";
            }
            line += currentLine + "\n";

            // Every space becomes ';', including the one after the timestamp; with summarizing, "a
            // b" becomes "a;b", otherwise "a;;;b".
            if (recordAsCsv == true) {
                if (summarizeDelimiters == true) {
                    line = line.replaceAll("( )+", ";");
                } else {
                    line = line.replaceAll(" ", ";");
                }
            }

            lines.add(line);
            currentLine = "";
        }
        // A full batch is written at once, and restarting flushTimer pushes the next periodic
        // flush 15 s later.
        if (lines.size() >= 1000) {
            printLines();
            flushTimer.restart();
        }
    }

    synchronized private void printLines() {
        // With no open file, buffered lines are discarded rather than kept growing.
        if (writer == null) {
            // no log file is open (see createWriter), so the lines are dropped
            lines.clear();
            return;
        }
        try {
            for (String line : lines) {
                writer.write(line);
            }
            writer.flush();
            // Only cleared after a successful write, so on an IOException the lines stay buffered
            // for the next flush.
            lines.clear();
        } catch (IOException ex) {
            EventBus.publish(ex);
        }
    }

}

/*
 * Routes text written to System.err, exceptions published on the EventBus, and the "LogError",
 * "LogWarning" and "LogInfo" topic strings into a rotating log file. The constructor's order
 * matters: it keeps the original System.err, deletes stray files from the log directory, builds
 * the logger, and only then points System.err at the tee stream and subscribes. zipLogfiles
 * briefly stops logging so the log files are closed, zips the whole directory, and then restarts
 * logging in a finally block. The verbose flag decides whether published exceptions also print
 * their stack trace on the original stderr.
 */
package com.evverel.detection.loopmaster.flowcontrol.eventhandling.logging;

import com.evverel.detection.files.Files;
import com.evverel.detection.logging.LoggingOutputStream;
import com.evverel.detection.logging.StdOutErrLevel;
import com.evverel.detection.logging.TeePrintStream;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.util.BitArchValidator;
import com.evverel.detection.util.OperatingSystemValidator;
import com.evverel.detection.util.TimeString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.bushe.swing.event.EventTopicSubscriber;

/**
 * This class is responsible for error logging.
 * Messages sent to System.err or exceptions published on the {@link org.bushe.swing.event.EventBus} are logged to a logfile.
 * If the verbose flag is set, the exception stacktrace is additionally printed to the console.
 * </p>
 * Logfile directory is specified in the constructor.
 *
 */
public class ErrorLogger {

  /**
   * Base file name of the log. Because the handler below keeps several generations without a %g in
   * the pattern, FileHandler appends ".0", ".1" and so on to this name.
   */
  private static final String LOGFILE         = "loopmaster.log";

  /**
   * 1024 * 1024 = 1,048,576 bytes per file; with 10 generations the logs take at most about 10
   * MiB.
   */
  private static final int    MAX_LOGFILE_SIZE = 1024 * 1024;

  // Collaborators
  private Logger             logger;
  private FileHandler        logfileHandler;
  private PrintStream        sysErrLoggingStream;
  /**
   * The real stderr as it was at construction. It is restored when logging stops and while a
   * verbose stack trace is printed.
   */
  private PrintStream        sysError;
  /**
   * This is concatenated directly with "loopmaster.log", so it needs a trailing separator for the
   * files to land inside the directory.
   */
  private String             logfilePath;
  private boolean            verbose;

  public ErrorLogger(final String logfilePath_) {
    logfilePath = logfilePath_;
    sysError = System.err;
    verbose = true;
    cleanLogfileDirectory();
    initLogger();
    logSystemError(true);
    subscribeToEventBus();
  }

  private void initLogger() {
    final LogManager logManager = LogManager.getLogManager();
    // Resetting removes every configured handler, including any console handler on the root
    // logger. Records then reach only the file handler added below, and a re-init after zipping
    // starts from a clean state.
    logManager.reset();
    logger = Logger.getLogger(getClass().getName());
    try {
      // Each byte written goes both to the real stderr and to a stream that turns complete lines
      // into logger records at the STDERR level.
      sysErrLoggingStream = new TeePrintStream(sysError, new PrintStream(new LoggingOutputStream(
          logger, StdOutErrLevel.STDERR), true));
    } catch (final IOException ex) {
      logger.log(Level.SEVERE, "Cannot dublicate System.err stream!", ex);
      // Fallback: System.err is later "redirected" to the plain original stream, so stderr text is
      // not logged.
      sysErrLoggingStream = sysError;
    }
    try {

      // Keeps at most 10 generations. With append off, opening the handler shifts existing files
      // up one generation, so each init, including the one after zipping, starts a fresh .0 file.
      logfileHandler = new FileHandler(logfilePath + LOGFILE, MAX_LOGFILE_SIZE, 10);
      logfileHandler.setFormatter(new SimpleFormatter());
      logger.addHandler(logfileHandler);
      logger.setLevel(Level.ALL);
      logger.log(Level.INFO,
          "logfile created " + TimeString.get() + " by " + LoopMaster.NAME + " Version: "
              + LoopMaster.VERSION + " Revision: " + LoopMaster.REVISION + " OS: "
              + OperatingSystemValidator.getOsName() + " BitArch: " + BitArchValidator.getArch());
    } catch (final Exception ex) {
      // After the reset above the logger then has no handlers, so later records are written to no
      // file.
      logger.log(Level.SEVERE, "Cannot create file stream for logging!", ex);
    }
  }

  /**
   * The file handler is closed so zipping can read complete, unlocked files. System.err is
   * restored before the tee is closed so no code writes into a closed stream.
   */
  private void stopLogging() {
    logger.removeHandler(logfileHandler);
    System.setErr(sysError);
    if (logfileHandler != null) {
      logfileHandler.close();
    }
    logfileHandler = null;
    sysErrLoggingStream.close();
    sysErrLoggingStream = null;
  }

  /**
   * The dest prefix is concatenated with "logs.zip" like logfilePath. This returns null when dest
   * is null or zipping fails. If verbose is false at restart, System.err stays on the original
   * stream, so stderr text no longer reaches the log.
   */
  public File zipLogfiles(final String dest) {
    File zipFile = null;
    if (dest != null) {
      stopLogging();
      try {
        final List<File> logfiles = new ArrayList<File>();
        final File f = new File(logfilePath);
        final File[] files = f.listFiles();
        // listFiles yields null when the path is not a directory or cannot be read; turning that
        // into an IOException sends it down the same error path.
        if (files == null) {
          throw new FileNotFoundException(f.getAbsolutePath());
        }
        for (final File file : files) {
          logfiles.add(file);
        }
        zipFile = Files.zipFileList(logfiles, dest + "logs.zip");
      } catch (final IOException e) {
        // The exception goes to the Exception subscriber for logging, and the "Error" topic text
        // is shown to the user as a dialog by ErrorPublisher.
        EventBus.publish(e);
        EventBus.publish("Error", ResourceLoader.getInstance().getString("Notifications",
            "ErrorLogger.FailedToZipLogfiles"));
      } finally {
        initLogger();
        logSystemError(verbose);
      }
    }
    return zipFile;
  }

  /**
   * Keeps files whose names begin with "loopmaster.log", such as "loopmaster.log.3" or
   * "loopmaster.log.0.lck", and deletes everything else, such as an earlier logs.zip. A missing
   * directory gives null and nothing is deleted.
   */
  private void cleanLogfileDirectory() {
    final File f = new File(logfilePath);
    final File[] files = f.listFiles();
    if (files != null) {
      for (final File file : files) {
        if (!file.getName().startsWith(LOGFILE)) {
          Files.delete(file);
        }
      }
    }
  }

  private void logSystemError(final boolean log) {
    if (log) {
      System.setErr(sysErrLoggingStream);
    } else {
      System.setErr(sysError);
    }
  }

  /**
   * Only later exceptions and the next restart after zipping see the new value.
   */
  public void setVerbose(final boolean verbose_) {
    verbose = verbose_;
  }

  private void subscribeToEventBus() {
    // Exception
    EventBus.subscribeStrongly(Exception.class, new EventSubscriber<Exception>() {
      public void onEvent(final Exception event) {
        // A null message, with the exception attached as the thrown value so the handler formats
        // its stack trace.
        logger.log(Level.SEVERE, null, event);
        if (verbose) {
          // System.err is swapped to the original stream while printing so the trace, already
          // logged above, is not written into the log file a second time through the tee. The tee
          // is restored afterwards.
          logSystemError(false);
          event.printStackTrace();
          logSystemError(true);
        }
      }
    });

    // LogError
    EventBus.subscribeStrongly("LogError", new EventTopicSubscriber<String>() {
      public void onEvent(final String topic, final String data) {
        logger.log(Level.SEVERE, data);
      }
    });

    // LogWarning
    EventBus.subscribeStrongly("LogWarning", new EventTopicSubscriber<String>() {
      public void onEvent(final String topic, final String data) {
        logger.log(Level.WARNING, data);
      }
    });

    // LogInfo
    EventBus.subscribeStrongly("LogInfo", new EventTopicSubscriber<String>() {
      public void onEvent(final String topic, final String data) {
        logger.log(Level.INFO, data);
      }
    });
  }
}

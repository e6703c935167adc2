/*
 * Records webcam frames into video files and optional once-per-second screenshots while showing a
 * live preview window. main turns the command line into resolution, framerate, driver, device and
 * cycle settings, and the constructor then builds the timestamp metrics, screenshot timer, window,
 * encoder and fetcher before starting a stdin reader thread. The fetcher is given this object as
 * its ImageListener; onImage stamps the current time into the frame's top-left corner, shows the
 * frame, passes it to the encoder and saves a screenshot when the timer has raised the flag. quit
 * stops fetching, closes the encoder and exits the JVM; it is reached by typing quit, closing the
 * window or a fetching error.
 */
package com.evverel.detection.video.logger;

import com.evverel.detection.video.ImageComponent;
import com.evverel.detection.video.ImageFetcherWebcam;
import com.evverel.detection.video.ImageListener;
import com.evverel.detection.video.ImageUtils;
import com.evverel.detection.video.VideoEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Simple tool for creating a video and screenshots from webcam pictures. 
 */
public class WebcamLogger implements ImageListener {

   JFrame frame;
   ImageComponent imageComponent;
   ImageFetcherWebcam fetcher;
   VideoEncoder encoder;
   File logPath;
   File screenshotPath;
   int framerate;
   boolean disableScreenshots;
   /**
    * Set by the Swing timer and read and cleared in onImage, which can run on another thread;
    * volatile makes the timer's write visible there.
    */
   volatile boolean doScreenshot;
   DateFormat dateFormat;
   Font font;
   /**
    * These four fields size the black box behind the timestamp; they are computed once in
    * prepareTimestamp and reused for every frame.
    */
   int tsHeight;
   int tsHeightGap;
   int tsWidth;
   int tsWidthGap;

   public static void main (String[] args) {
      File logPath = null;
      int xRes = 640;
      int yRes = 480;
      int framerate = 20;
      boolean ds = false;
      String driver = "vfwcap";
      String device = "0";
      int videoCycle = 15;
      
      System.out.println ("WebcamLogger : " + new Date ());
      System.out.println ("Svn-Revision : " + WebcamLogger.getAttributeFromManifest ("Svn-Revision"));
      System.out.println ("-----------------------------------------------------------------");
      // The first argument must be an existing directory; options are read only from index 1 on,
      // and unknown options are skipped.
      if (args.length >= 1) {
         if (args[0].equals ("--help") || args[0].equals ("-h")) {
            printUsage ();
            System.exit (1);
         }
         else {
            logPath = new File (args[0]);
            if (logPath.isDirectory () == false) {
               System.out.println ("Passed path is not a directory! Please use the following syntax:");
               System.out.println ();
               printUsage ();
               System.exit (1);
            }
         }
         
         // Parse arguments
         for (int i = 1; i < args.length; i++) {
            // -r consumes the next two values, so "-r 1280 720" advances i past both numbers. A
            // missing or non-numeric value throws, which prints usage and exits.
            if (args[i].equals ("-r")) {
               try {
                  xRes = Integer.parseInt (args[i+1]);
                  yRes = Integer.parseInt (args[i+2]);
                  i = i + 2;
               } catch (Exception e) {
                  printUsage ();
                  System.exit (1);
               }
            }
            else if (args[i].equals ("-f")) {
               try {
                  framerate = Integer.parseInt (args[i+1]);
                  i++;
               } catch (Exception e) {
                  printUsage ();
                  System.exit (1);
               }
            }
            else if (args[i].equals ("-ds")) {
               ds = true;
            }
            else if (args[i].equals ("-driver")) {
               try {
                  driver = args[i+1];
                  i++;
               } catch (Exception e) {
                  printUsage ();
                  System.exit (1);
               }
            }
            else if (args[i].equals ("-device")) {
               try {
                  device = args[i+1];
                  i++;
               } catch (Exception e) {
                  printUsage ();
                  System.exit (1);
               }
            }
            else if (args[i].equals ("-cycle")) {
               try {
                  videoCycle = Integer.parseInt (args[i+1]);
                  i++;
               } catch (Exception e) {
                  printUsage ();
                  System.exit (1);
               }
            }
         }
      }
      else {
         printUsage ();
         System.exit (1);
      }
      
      System.out.println ("Resolution   : " + xRes + "x" + yRes);
      System.out.println ("Framerate    : " + framerate);
      // The flag means "disable", so it is negated to report whether screenshots are on.
      System.out.println ("Screenshots  : " + !ds);
      System.out.println ("Driver       : " + driver);
      System.out.println ("Device       : " + device);
      System.out.println ("Logpath      : " + logPath.getAbsolutePath());
      System.out.println ("Video cycle  : " + videoCycle + " minutes");
      System.out.println ("-----------------------------------------------------------------");
      
      // All work starts in the constructor; after main returns, the window and the non-daemon
      // InputReader thread keep the JVM running until quit.
      new WebcamLogger (new Dimension (xRes, yRes), framerate, logPath, ds, driver, device, videoCycle);
   }

   private static void printUsage () {
      System.out.println ("Records a video from the systems default webcam.\n"
            + "To print this text start with --help or -h! Usage:\n\n"
            + "     java -jar VideoLogger.jar PATH [-r X Y] [-f VALUE]\n\n"
            + "     -r       Specify resolution as X and Y.\n"
            + "              Default if not specified is 640x480\n"
            + "     -f       Framerate to use. Default is 20\n"
            + "     -ds      Disable creation of screenshots\n"
            + "     -driver  Name of video driver. Default is \"vfwcap\"\n"
            + "     -device  Name of video device. Default ist \"0\"\n"
            + "     -cycle   Cycle time for creating a new video file in minutes. \n"
            + "              Default is 15 minutes.\n\n"
            + "The logger is being closed by sending a 'quit' via std input.");
   }

   public WebcamLogger (Dimension resolution,
                 int framerate,
                 File logPath,
                 boolean disableScreenshots,
                 String driver,
                 String device,
                 int videoCycle) {
      // Must run before any frame arrives, because onImage uses the font, format and box sizes set
      // here.
      prepareTimestamp (resolution);
      this.framerate = framerate;
      this.logPath = logPath;
      this.disableScreenshots = disableScreenshots;
      doScreenshot = false;
      
      if (disableScreenshots == false) {
         screenshotPath = new File (logPath, "screenshots/");
         if (screenshotPath.exists() == false) {
            screenshotPath.mkdirs();
         }
         // Ticks every 1000 ms and only sets a flag, so at most one screenshot per second is
         // saved, taken from the next frame after the tick.
         Timer screenshotTimer = new Timer (1000, new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent e) {
               doScreenshot = true;
            }
         });
         screenshotTimer.setRepeats (true);
         screenshotTimer.start ();
      }

      frame = new JFrame ();
      frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
      frame.addWindowListener (new WindowAdapter () {
         @Override
         public void windowClosing(WindowEvent e) {
             // Closing the window ends the whole program through quit, not just the frame.
             quit();
         }
     });
      JPanel panel = new JPanel (new BorderLayout ());
      imageComponent = new ImageComponent (4, 3);
      panel.add (imageComponent, BorderLayout.CENTER);
      frame.add (panel);
      frame.setSize (resolution.width, resolution.height);
      frame.setTitle ("WebcamLogger");
      // A missing or unloadable icon is ignored and the window keeps its default icon.
      try {
         URL url = getClass().getClassLoader().getResource("com/evverel/detection/video/logger/evverel_icon.png");
         ImageIcon icon = new ImageIcon(url);
         frame.setIconImage(icon.getImage());
      } catch (Exception e) {
      }
      frame.setLocationRelativeTo (null);
      
      // mkdir creates a single level; main has already checked that logPath is a directory.
      File videoPath = new File (logPath, "video");
      videoPath.mkdir ();
      
      encoder = new VideoEncoder (videoPath, resolution, videoCycle);
      
      // The encoder exists before the fetcher is created and started, so frames never reach
      // onImage with a null encoder.
      fetcher = new ImageFetcherWebcam (this, driver, device, resolution, framerate);
      
      frame.setVisible (true);
      fetcher.startFetching ();
      
      Runnable inputReader = new Runnable () {
         @Override
         public void run() {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            while(true) {
               try {
                  // ready() is polled every 100 ms instead of blocking in readLine; only a line
                  // equal to "quit", ignoring case, stops the logger, and exceptions are printed
                  // while the loop keeps running.
                  if (in.ready()) {
                     String input = in.readLine();
                     if (input.equalsIgnoreCase("quit")) {
                        quit();
                     }
                  }
                  Thread.sleep(100);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      };
      Thread thread = new Thread (inputReader, "InputReader");
      thread.start();
   }

   private void prepareTimestamp (Dimension resolution) {
      dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
      Date now = new Date ();
      
      // Scales text to the frame width: 640 gives factor 1.0, a 30 pt font and 10 px gaps; 1280
      // gives 2.0, 60 pt and 20 px.
      double fontFactor = (resolution.width / 640d);
      font = new Font ("Arial", Font.PLAIN, (int) (30d * fontFactor));
      // A scratch image only supplies a Graphics2D for font metrics; its size does not affect the
      // result.
      BufferedImage img = new BufferedImage (640, 480, BufferedImage.TYPE_3BYTE_BGR);
      Graphics2D g = img.createGraphics();
      FontMetrics metrics = g.getFontMetrics (font);
      
      tsHeight = metrics.getHeight ();
      tsHeightGap = (int) (10d * fontFactor);
      // Width is measured on a sample date; the pattern always yields the same number of
      // characters, so one measurement is reused for later stamps.
      tsWidth = metrics.stringWidth (dateFormat.format (now));
      tsWidthGap = (int) (10d * fontFactor);
   }

   @Override
   public void onImage (BufferedImage img) {
      Date now = new Date ();
      Graphics2D g = img.createGraphics ();
      g.setFont (font);
      g.setColor (Color.BLACK);
      // The box spans tsWidth plus one gap; the text starts half a gap in (5 px at 640 width) with
      // its baseline at tsHeight.
      g.fillRect (0, 0, tsWidth + tsWidthGap, tsHeight + tsHeightGap);
      g.setColor (Color.WHITE);
      g.drawString (dateFormat.format (now), (int) (tsWidthGap / 2d), tsHeight);
      g.dispose ();
      
      imageComponent.setImage (img);
      
      // The same stamped image goes to the display, the encoder and any screenshot.
      encoder.nextFrame (img);
      
      if (doScreenshot) {
         ImageUtils.saveImage(img, now, screenshotPath);
         // Cleared only after saving, so several timer ticks between frames still produce a single
         // screenshot.
         doScreenshot = false;
      }
   }
   
   /**
    * Called from the input thread, the Swing event thread or the fetch error path; System.exit
    * ends every thread, including the timer and the input reader.
    */
   public void quit () {
      System.out.println ("Stopping..");
      fetcher.stopFetching();
      encoder.close();
      System.exit(0);
   }
   
   /**
    * Reads every MANIFEST.MF on the class path and takes the attribute from one whose Main-Class
    * names this class, the last such match winning. No match, a null name or any exception yields
    * "undeterminable".
    */
   private static String getAttributeFromManifest(String attributeName){
      String attributeValue = null;
      if(attributeName != null){
          try{
              Enumeration<URL> resources = WebcamLogger.class.getClassLoader()
                   .getResources("META-INF/MANIFEST.MF");
              while (resources.hasMoreElements()){
                  Manifest manifest;
                  try (InputStream stream = resources.nextElement().openStream()) {
                     manifest = new Manifest(stream);
                  }
                  Attributes attr = manifest.getMainAttributes();
                  String mainClass = attr.getValue("Main-Class");
                  if(mainClass != null && mainClass.equals("com.evverel.detection.video.logger.WebcamLogger")){
                       attributeValue = attr.getValue(attributeName);
                  }
              }            
        }catch (Exception e){
        }
      }
      if(attributeValue==null){
          attributeValue = "undeterminable";
      }
      return attributeValue;
  }

   @Override
   public void onFetchingError() {
      System.out.println ("Webcam logger stopping to to fetching error!");
      quit();
   }
}

package com.evverel.detection.video;

import com.xuggle.mediatool.IMediaWriter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.xuggler.ICodec;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

/**
 * The video encoder takes the incoming webcam images and stores them to
 * video files on local storage referring to given configuration parameter.
 * These parameter comprise:
 * - video log path
 * - image / video resolution
 * - video file cycle time
 * A new video file is started after every cycle time.
 */
public class VideoEncoder {

	private IMediaWriter writer;
	
	long startTime;
	
	File logPath;
	
	Dimension resolution;
	
	public VideoEncoder(File logPath, Dimension resolution, int videoCycle) {
		this.logPath = logPath;
		this.resolution = resolution;
		// -1 marks "no frame written yet to the current file".
		startTime = -1;

		// call createNewWriter regularly to store videos referring given video cycle time param
		Timer cycleTimer = new Timer(videoCycle * 60 * 1000, new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				createNewWriter();
			}
		});
		cycleTimer.setRepeats(true);
		cycleTimer.start();

		createNewWriter();		
	}
	
	private synchronized void createNewWriter() {
		if (writer != null) {
			writer.close();
			// Each new file restarts its timestamps at zero with its first frame.
			startTime = -1;
		}
		
		Date now = new Date();
		DateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");		
		// The pattern starts with "_", so the name carries two underscores before the timestamp;
		// files started in the same second get the same name.
		File outFile = new File(logPath, "videoLog_" + dateFormat.format(now) + ".mp4");
		
		// Create a writer and specify its basic properties
		writer = ToolFactory.makeWriter(outFile.getPath());
		int videoStreamIndex = 0;
		int videoStreamId = 0;
		// Add a video stream to the mediaWriter for subsequent encoding using the H264 codec
		writer.addVideoStream(videoStreamIndex, videoStreamId, ICodec.ID.CODEC_ID_H264, resolution.width, resolution.height);
	}
	
	public synchronized void nextFrame(BufferedImage image) {
		if (startTime == -1) {
			startTime = System.nanoTime();
		}

		if (image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
			// The writer is fed TYPE_3BYTE_BGR images; other types are converted first.
			image = ImageUtils.convertToType(image, BufferedImage.TYPE_3BYTE_BGR);
		}
		
		// Timestamps are nanoseconds since this file's first frame, so playback follows real
		// arrival times.
		writer.encodeVideo(0, image, System.nanoTime() - startTime, TimeUnit.NANOSECONDS);
	}
	
	public void close() {
		try {
			writer.close();
		} catch (Exception e) {
			// ignore
		}
	}
}

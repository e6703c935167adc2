/*
 * Drives ImageFetcherWebcam with FFmpeg's lavfi input in place of a camera. The first test feeds
 * the fetched images into a VideoEncoder and reads the finished file back to check codec, size and
 * frame count; the second uses an audio-only source and checks that the fetcher reports exactly
 * one error, ends its thread and throws nothing uncaught.
 */
package com.evverel.detection.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Fetches about a second of FFmpeg's test picture the way WebcamLogger does and encodes it.
 */
public class WebcamVideoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fetchedImagesBecomeAPlayableH264Video() throws Exception {
		Dimension size = new Dimension(320, 240);
		final VideoEncoder encoder = new VideoEncoder(tmp.getRoot(), size, 15);
		// Atomic counters, because the listener is called from the fetcher's thread, not the test
		// thread.
		final AtomicInteger images = new AtomicInteger();
		final AtomicInteger errors = new AtomicInteger();
		ImageFetcherWebcam fetcher = new ImageFetcherWebcam(new ImageListener() {
			@Override
			public void onImage(BufferedImage image) {
				assertEquals(BufferedImage.TYPE_3BYTE_BGR, image.getType());
				encoder.nextFrame(image);
				images.incrementAndGet();
			}

			@Override
			public void onFetchingError() {
				errors.incrementAndGet();
			}
		}, "lavfi", "testsrc=size=320x240:rate=20,realtime", size, 20);
		fetcher.startFetching();
		Thread.sleep(1000);
		fetcher.stopFetching();
		encoder.close();

		assertEquals(0, errors.get());
		// One second at 20 frames per second gives about 20 images; at least 10 leaves room for
		// start-up time.
		assertTrue(images.get() >= 10);
		File[] videos = tmp.getRoot().listFiles();
		assertEquals(1, videos.length);
		// The file name must be "videoLog__", eight digits, an underscore, six digits and ".mp4";
		// the name is the failure message.
		assertTrue(videos[0].getName(), videos[0].getName().matches("videoLog__\\d{8}_\\d{6}\\.mp4"));

		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(videos[0]);
		grabber.start();
		assertEquals("h264", grabber.getVideoCodecName());
		assertEquals(320, grabber.getImageWidth());
		assertEquals(240, grabber.getImageHeight());
		int frames = 0;
		// Counting every decoded frame and comparing with the images passed on shows each
		// nextFrame call became one frame.
		while (grabber.grabImage() != null) {
			frames++;
		}
		grabber.close();
		assertEquals(images.get(), frames);
	}

	@Test
	public void sourceWithoutVideoIsReportedOnceAndEndsTheFetching() throws Exception {
		final AtomicInteger errors = new AtomicInteger();
		final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler catches exceptions that would otherwise end the fetcher thread
		// unseen; the old one is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				uncaught.add(e);
			}
		});
		try {
			new ImageFetcherWebcam(new ImageListener() {
				@Override
				public void onImage(BufferedImage image) {
				}

				@Override
				public void onFetchingError() {
					errors.incrementAndGet();
				}
			}, "lavfi", "sine", new Dimension(320, 240), 20).startFetching();
			boolean running = true;
			// Polls every 100 ms, up to 100 times or about ten seconds, until no thread named
			// "FetcherThread" is left.
			for (int i = 0; i < 100 && running; i++) {
				Thread.sleep(100);
				running = false;
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					running |= t.getName().equals("FetcherThread");
				}
			}
			assertFalse(running);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}

		assertEquals(1, errors.get());
		// Comparing the string shows any uncaught exception in the failure message.
		assertEquals("[]", uncaught.toString());
	}
}

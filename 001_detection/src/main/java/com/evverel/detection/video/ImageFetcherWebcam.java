package com.evverel.detection.video;

import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IContainerFormat;
import com.xuggle.xuggler.IError;
import com.xuggle.xuggler.IMetaData;
import com.xuggle.xuggler.IPacket;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IStream;
import com.xuggle.xuggler.IStreamCoder;
import com.xuggle.xuggler.IVideoPicture;
import com.xuggle.xuggler.IVideoResampler;
import com.xuggle.xuggler.video.ConverterFactory;
import com.xuggle.xuggler.video.IConverter;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * This class holds the logic, how to open a connection to a webcam device
 * and fetches the images it reports constantly from the device.
 * The images will be immediately send to the previously given listener.
 *
 * 
 */
public class ImageFetcherWebcam {

	private String driver;
	private String device;
	private Dimension resolution;
	private int framerate;
	private IContainer container;
	private IStreamCoder videoCoder;
	
	/**
	 * Index of the chosen video stream in the container; -1 while none has been found.
	 */
	int streamID = -1;

	/**
	 * The listener, to which the loaded images from webcam shall be send.
	 */
	private ImageListener listener = null;

	/**
	 * Flag, that is used to stop to fetching thread if true.
	 */
	private volatile boolean shallStop = false;

	/**
	 * Thread instance, that will be created and started by <i>startFetching()</i>.
	 */
	private Thread thread;

	/**
	 * Constructor
	 * @param listener
	 * @param driver
	 * @param device
	 * @param resolution
	 * @param framerate
	 */
	public ImageFetcherWebcam(ImageListener listener, String driver, String device, Dimension resolution, int framerate) {
		if (listener == null) {
			System.err.println("No listener specified!");
		}
		this.listener = listener;
		this.driver = driver;
		this.device = device;
		this.resolution = resolution;
		this.framerate = framerate;
	}
	
	/**
	 * Open a Xuggler container resource
	 * @return false if an error was reported to the listener
	 */
	private boolean createContainer() {
		// Let's make sure that we can actually convert video pixel formats.
		if (!IVideoResampler.isSupported(IVideoResampler.Feature.FEATURE_COLORSPACECONVERSION))
			{
			  System.err.println("you must install the GPL version of Xuggler (with IVideoResampler"
			      + " support) for this demo to work");
			listener.onFetchingError();
			return false;
			}

			// Create a Xuggler container object
			container = IContainer.make();

			// Container format class
			IContainerFormat format = IContainerFormat.make();

			if (format.setInputFormat(driver) < 0) //format name
			{
			  System.err.println("couldn't open webcam device: " + driver);
			  listener.onFetchingError();
			  return false;
			}
			
			IMetaData params = IMetaData.make();
			// The frame rate is passed as a fraction, e.g. 25 becomes "25/1"; the size as e.g.
			// "640x480".
			params.setValue("framerate", framerate + "/1");
			params.setValue("video_size",  resolution.width + "x" + resolution.height);

			// Tell the container to open the file
			int retval = container.open(device, IContainer.Type.READ, format, false, true, params, null);

			// Check for errors
			if (retval < 0)
			{
			  // Could not open file
			  IError error = IError.make(retval);
			  
			  System.err.println("could not open file: " + device + "; Error: " + error.getDescription());
			  listener.onFetchingError();
			  return false;
			}
			return true;
	}
	
	/**
	 * Creates / opens the coder, that will be used to fetch the images
	 * within the previously opened container resource.
	 * @return false if no video stream was found, which was reported to the listener
	 */
	private boolean createVideoCoder() {
		// Query how many streams the call to open found
		int numStreams = container.getNumStreams();

		// Iterate through the streams to find the first video stream
		this.videoCoder = null;
		// Only the first video stream is used; any further video streams are ignored.
		for(int i = 0; i < numStreams; i++)
		{
		  // Find the stream object
		  IStream stream = container.getStream(i);
		  // Get the pre-configured decoder that can decode this stream;
		  IStreamCoder coder = stream.getStreamCoder();

		  if (coder.getCodecType() == ICodec.Type.CODEC_TYPE_VIDEO)
		  {
		    streamID = i;
		    videoCoder = coder;
		    break;
		  }
		}
		if (streamID == -1)
		{
		  System.err.println("could not find video stream in container!");
		  listener.onFetchingError();
		  return false;
		}
		return true;
	}
	
	/**
	 * After the video coder has been created and opened, this method
	 * creates the needed resampler.
	 */
	private IVideoResampler getVideoResamplerFromCoder(IStreamCoder videoCoder) {
		IVideoResampler resampler = null;
		// Only non-BGR24 streams get a resampler; null means frames are already in BGR24.
		if (videoCoder.getPixelType() != IPixelFormat.Type.BGR24)
		{
		  // if this stream is not in BGR24, we're going to need to
		  // convert it.  The VideoResampler does that for us.
		  resampler = IVideoResampler.make(videoCoder.getWidth(), videoCoder.getHeight(),
		      IPixelFormat.Type.BGR24,
		      videoCoder.getWidth(), videoCoder.getHeight(), videoCoder.getPixelType());
		  if (resampler == null)
		  {
		    System.err.println("could not create color space resampler for!");
		    listener.onFetchingError();
		  }
		}
		return resampler;
	}

	/**
	 * Starts the fetching thread that asynchronously fetches images
	 * from a webcam device.
	 */
	public void startFetching() {
		System.out.println("Start image fetching from webcam..");
		Runnable fetcher = new Runnable() {
			@Override
			public void run() {
				fetch();
			}
		  };
		 
		 // fetch, including opening the device, runs on this thread, so errors reach the listener
		 // from this thread rather than the caller's.
		 this.thread = new Thread(fetcher, "FetcherThread");
		 thread.start();
	}
	
	/**
	 * Sets the flag, that will be used by the fetching thread to
	 * stop itself and waits some time, until this has been completed.
	 */
	public void stopFetching() {
		System.out.println("Stop image fetching from webcam..");
		// The fetch loop checks this flag only after a packet has been read, so stopping takes
		// effect with the next packet.
		shallStop = true;
		try {
			// Fixed wait rather than a join; the close of coder and container happens on the fetch
			// thread within this time or later.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// ignore this exception
		}
	}

	/**
	 * This method is used as an endless loop, that fetches images from a Xuggle container
	 * resource, which is opened at the start of this method. If new images are read
	 * they will be immediately send through to a previously set listener.<br>
	 * The fetching loop can be stopped from outside by setting a flag,
	 * which can be done be calling <i>stopFetching()</i>.
	 * 
	 * @see #stopFetching()
	 */
	private void fetch() {
		// Order matters: the container must be open before its streams can be searched for a video
		// coder. An error reported on the way ends the thread after closing what was opened.
		if (!createContainer() || !createVideoCoder()) {
			this.close();
			return;
		}

		// The coder must be opened before its pixel type and size are reliable for the resampler
		// and pictures.
		if (videoCoder.open(null, null) < 0)
		{
		  System.err.println("could not open video decoder for container: " + device);
		  listener.onFetchingError();
		  this.close();
		  return;
		}
		IVideoResampler resampler = getVideoResamplerFromCoder(videoCoder);

		IPacket packet = IPacket.make();
		IConverter converter = null;
		// A negative return means end of stream or read error, which ends the thread; coder and
		// container are closed however the loop ends.
		try {
			while(container.readNextPacket(packet) >= 0)
			{
				if (shallStop) {
					// flush the current packet pipeline and end
					container.readNextPacket(packet);
					container.readNextPacket(packet);
					return;
				}
			  /*
			   * Now we have a packet, let's see if it belongs to our video stream
			   */
			  if (packet.getStreamIndex() == streamID)
			  {
			    IVideoPicture picture = IVideoPicture.make(videoCoder.getPixelType(),
			        videoCoder.getWidth(), videoCoder.getHeight());

			    int offset = 0;
			    // One packet may hold part of a picture or more than one; decoding continues from the
			    // consumed byte count until the packet is used up.
			    while(offset < packet.getSize())
			    {
			      int bytesDecoded = videoCoder.decodeVideo(picture, packet, offset);
			      if (bytesDecoded < 0)
			      {
			        System.err.println("got error decoding video!");
			        listener.onFetchingError();
			        return;
			      }
			      offset += bytesDecoded;

			      // Some decoders will consume data in a packet, but will
			      // not be able to construct a full video picture yet.
			      // Therefore you should always check if you got a complete picture from
			      // the decoder
			      if (picture.isComplete())
			      {
			        IVideoPicture newPic = picture;
			        /**
			         * If the resampler is not null, that means we didn't get the video in BGR24 format and
			         * need to convert it into BGR24 format.
			         */
			        if (resampler != null)
			        {
			          newPic = IVideoPicture.make(resampler.getOutputPixelFormat(), picture.getWidth(),
			              picture.getHeight());
			          if (resampler.resample(newPic, picture) < 0)
			          {
			            System.err.println("could not resample video!");
			            listener.onFetchingError();
			            return;
			          }
			        }
			        if (newPic.getPixelType() != IPixelFormat.Type.BGR24)
			        {
			          System.err.println("could not decode video as BGR 24 bit data!");
			          listener.onFetchingError();
			          return;
			        }

			        // Built once from the first picture and reused, as all later frames share its
			        // format and size.
			        if (converter == null) {
				        converter = ConverterFactory.createConverter(ConverterFactory.XUGGLER_BGR_24, newPic);
				        if (converter == null) {
			                System.err.println("could not create converter!");
			                listener.onFetchingError();
			                return;
				        }
			        }
			        
			        // OK...we have a 24-bit image...so send the image to listener
			        BufferedImage javaImage = converter.toImage(newPic);
			        // The listener is called on the fetch thread for every complete picture.
			        listener.onImage(javaImage);
			      }
			    }
			  }
			}
		} finally {
			this.close();
		}
	}
	
	/**
	 * If this method is called, the container resource that has been
	 * opened previously during <i>createContainer()</i> will be closed.
	 */
	private void close() {
		// Coder before container, as the coder belongs to one of the container's streams; nulling
		// makes a second close a no-op.
		if (this.videoCoder != null) {
			System.out.println("Closing videocoder..");
	        if(this.videoCoder.close() < 0) {
				  System.err.println("Video coder could not be closed!");
				  listener.onFetchingError();
	        }
	        this.videoCoder = null;
		}
        if (this.container != null) {
			System.out.println("Closing container..");
	        if(this.container.close() < 0) {
				  System.err.println("Container could not be closed!");
				  listener.onFetchingError();
	        }
	        this.container = null;
        }
	}
}

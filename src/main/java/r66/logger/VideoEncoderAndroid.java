/*
 * Records camera video to a file through MediaRecorder, and has a second path that feeds raw YUV
 * frames to a MediaCodec H.264 encoder. It can also join H.264 files into one MP4 with mp4parser.
 * open stores the output path; setCamera, once opened, builds, prepares and starts a 720p recorder
 * on that camera; close or release stops and frees it. The recorder, camera, surface texture and
 * codec buffer info are static, so every instance shares one recording.
 */
package r66.logger;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaRecorder;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;
import com.zenrelor.dam.IVideoEncoder;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class VideoEncoderAndroid implements IVideoEncoder
{
	private static final String TAG = "MediaEncoder";
	private static final boolean VERBOSE = true;

	private static final String MIME = "video/avc";

	private static SurfaceTexture m_surfacetexture;

	private static final int BPS = 1024 * 1024 * 4;
	private static final int IFI = 5;

	private static final int ColorFormat_NV12 = 1;
	private static final int ColorFormat_NV21 = 2;
	private static final int ColorFormat_I420 = 3;

	private static MediaCodec.BufferInfo bufInfo = null;

	private int m_frameWidth;
	private int m_frameHeight;
	private int m_framerate;
	private String m_filename;
	private boolean m_initialized;
	private long m_timestamp;

	private static final int ColorFormatList[][] =
	{
		{ColorFormat_NV21, 0x15},
		{ColorFormat_NV12, 0x27},
		{ColorFormat_I420, 0x13}
	};
	private boolean m_opened;
	private String m_tmpFile;
	private int mTrackIndex;

	private boolean partitioning = true;
	long timestamp = 0;
	byte[] swapedvalues = null;

	private MediaCodec m_MediaCodec = null;
	private BufferedOutputStream m_Output = null;
	private boolean m_onThread = false;
	private static Camera mCamera = null;
	private static MediaRecorder recorder = null;
	
	/**
	 * Only stores the path and marks the encoder open; recording begins later, in setCamera.
	 */
	public boolean open(String path)
	{
		m_filename = path;
		m_opened = true;

		return true;
	}


	/**
	 * Sets only the initialized flag that putImage checks.
	 */
	public void init(int width, int height, int framerate)
	{
		m_initialized = true;
	}

	/**
	 * Stop errors are swallowed so the release still runs; without an open recorder this does
	 * nothing.
	 */
	public boolean close(boolean enablePartitioning)
	{
		if (m_opened && (recorder != null))
		{
			try
			{
				try { recorder.stop(); } catch (Exception e) { }
				recorder.release();
			} catch (Exception e)
			{
			}
			recorder = null;
			m_opened = false;
			System.out.println("Recorder closed video");
		}
		return true;
	}

	@Override
	public boolean putImage(long iTimeStamp, byte in[])
	{

		boolean ok = true;
		// m_onThread guards against re-entry: a call made while another is feeding the codec
		// returns false.
		if (m_initialized && m_opened && !m_onThread)
		{
			m_onThread = true;
		
			// Number of luma bytes; the Y plane fills the first res bytes and interleaved chroma
			// the next res/2. For 640x480, res is 307200 and chroma spans bytes 307200 to 460800.
			int res = (m_frameWidth * m_frameHeight);

			// The swap buffer is allocated once, at res/2 bytes, and reused for later frames.
			if (swapedvalues == null)
				swapedvalues = new byte[(res) / 2];

			// Swap the two bytes of every chroma pair
			int indecs = 0;
			// Swapping each pair turns NV21 chroma order into NV12, or the reverse.
			for (int i = res; i < (res * 3) / 2; i += 2)
			{
				swapedvalues[indecs++] = in[i + 1];
				swapedvalues[indecs++] = in[i];
			}

			System.out.println("Timestamp is " + iTimeStamp);
			if (m_MediaCodec == null)
			{
				m_onThread = false;
				ok = false;
			} else
			{
				if (in == null)
				{
					m_onThread = false;
					ok = false;
				} else
				{
					try
					{
						ByteBuffer[] iBufs = m_MediaCodec.getInputBuffers();
						// blocking call: a timeout of -1 waits until an input buffer is available
						int iIdx = m_MediaCodec.dequeueInputBuffer(-1);
						if (iIdx >= 0)
						{
							// The input buffer receives the luma plane followed by the swapped
							// chroma, stamped with the running m_timestamp.
							ByteBuffer iBuf = iBufs[iIdx];
							iBuf.position(0);
							iBuf.put(in, 0, res);
							iBuf.put(swapedvalues, 0,  res / 2);
							m_MediaCodec.queueInputBuffer(iIdx, 0, in.length, m_timestamp, 0);

							// Each frame advances the timestamp by framerate*1000; at framerate 30
							// that is 30000 per frame.
							m_timestamp += (m_framerate * 1000);
						}
				
						ByteBuffer[] oBufs = m_MediaCodec.getOutputBuffers();
						// Drains every ready output buffer, waiting up to 1000 microseconds each
						// time, and appends the encoded bytes to m_Output.
						int oIdx = m_MediaCodec.dequeueOutputBuffer(bufInfo, 1000);

						while (oIdx >= 0)
						{
							ByteBuffer oBuf = oBufs[oIdx];

							byte[] out = new byte[(int) bufInfo.size];
							oBuf.get(out);
							m_Output.write(out, 0, out.length);
				
							m_MediaCodec.releaseOutputBuffer(oIdx, false);
							oIdx = m_MediaCodec.dequeueOutputBuffer(bufInfo, 1000);
						}
					}
					catch (Throwable e)
					{
						// Any codec or write failure clears the re-entry flag and reports false.
						m_onThread = false;
						return false;
					}

					m_onThread = false;

					ok = true;
				}
			}
		} else
		{
			ok = false;
		}
		return ok;
	}

	static public native int native_cnvavc(String inputPath, int frameWidth, int frameHeight, int framerate, String outputPath);

	/**
	 * Each teardown step has its own try, so one failure does not skip the rest. The flags are
	 * then cleared, so putImage and close do nothing until open and init are called again.
	 */
	public boolean release()
	{
		try {
			try { recorder.stop(); } catch (Exception e) { }
			try { recorder.setCamera(null); } catch (Exception e) { }
			recorder.release();
		}
		catch (Exception e)
		{
		}
		
		m_MediaCodec = null;
		recorder = null;
		m_initialized = false;
		m_opened = false;
		return true;
	}

	public boolean isOk()
	{
		return true;
	}

	/**
	 * Frees a recorder that failed setup without trying to stop it, leaving recorder null so a
	 * later setCamera can retry.
	 */
	private static void dropRecorder()
	{
		if (recorder != null)
		{
			try { recorder.release(); } catch (Exception e) { }
			recorder = null;
		}
	}

	
	/**
	 * Reads the first arraySize paths as raw H.264 streams and skips any that fail to parse. The
	 * rest are appended in order into one track and written as an MP4 to destination; nothing is
	 * written when none parse.
	 */
	public void concatenateVideos(String destination, String[] paths, int arraySize)
	{
		System.out.println("Concatenate Videos");
		try
		{

			List<Track> videoTracks = new LinkedList<Track>();
			for (int i = 0; i < arraySize; i++)
			{
				try
				{
					H264TrackImpl h264Track = new H264TrackImpl(new FileDataSourceImpl(paths[i]));
					videoTracks.add(h264Track);
				} catch (Exception e)
				{
				}
			}
			Movie result = new Movie();
			if (videoTracks.size() > 0)
			{
				result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
				
				Container out = new DefaultMp4Builder().build(result);
			
				FileChannel fc = new RandomAccessFile(destination, "rw").getChannel();
				fc.position(0);
				out.writeContainer(fc);
				fc.close();
			}
		} catch (Exception e)
		{
			System.out.println("Concat Error");
		}
	}

	public void setSurfaceTexture(SurfaceTexture iSurfaceTexture) 
	{
		 m_surfacetexture = iSurfaceTexture ;
	}
	
	public MediaCodec getMediaCodec()
	{
		return m_MediaCodec;
	}
	  
	/**
	 * The camera is always stored, but a recorder is built only when the encoder is open and none
	 * exists yet; later calls during a recording just replace the stored camera.
	 */
	@Override
	public void setCamera(Camera cam, int rotation)
	{
		System.out.println("VideoEncoder: setCamera to ");
		mCamera = cam;
		if (m_opened)
		{
			if (mCamera == null)
			{
				System.out.println("Camera is null");
			}
		
			if (recorder == null)
			{
				try
				{
					recorder = new MediaRecorder();
				}
				catch (Exception e)
				{
					System.out.println("unable to create Mediarecorder");
				}
		
				try {
					System.out.println("Recorder: Stopped camera");
			
					// The 720p camcorder profile supplies the file format, frame rate, frame size,
					// bit rate and codec.
					final CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
					try
					{
						// The camera must be unlocked before MediaRecorder can use it; a failed
						// unlock is logged and setup goes on.
						mCamera.unlock();
					}
					catch (Exception e)
					{
						System.out.println("Recorder: Unable to Unlock Camera");
					}
					// MediaRecorder needs this order: camera, video source, output format, then
					// encoding settings and the output file.
					recorder.setCamera(mCamera);
					System.out.println("Recorder: Seted camera");
					recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					recorder.setOutputFormat(profile.fileFormat);
					recorder.setVideoFrameRate(profile.videoFrameRate);
					System.out.println("Frame rate is " + profile.videoFrameRate);
					recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
					recorder.setVideoEncodingBitRate(profile.videoBitRate);
					recorder.setVideoEncoder(profile.videoCodec);
					recorder.setOrientationHint(rotation);
					System.out.println("Recording rotation Hint is " + rotation);
					System.out.println("Recorder: Setting OutputFile");
					recorder.setOutputFile(m_filename);
				}
				catch (Exception e)
				{
					// Any setup failure discards the recorder, so no recording runs and a later
					// setCamera starts over.
					System.out.println("Recorder: Problem in setting up recorder");
					dropRecorder();
					return;
				}
		
				// Preparing and starting happen together; a failure in either frees the recorder.
				try {
					System.out.println("Recorder: Preparing recorder");
					recorder.prepare();
					System.out.println("Starting recorder");
					recorder.start();
				} catch (IllegalStateException e)
				{
					e.printStackTrace();
					dropRecorder();
				} catch (IOException e)
				{
					e.printStackTrace();
					dropRecorder();
				}
			}
		}
	}
}

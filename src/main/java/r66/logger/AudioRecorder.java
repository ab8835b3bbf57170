/*
 * Records microphone audio to a 3GPP file with AMR narrowband encoding through Android's
 * MediaRecorder. Callers prepare with a path, then start, then stop or release, and both stop and
 * release tear the recorder down. The MediaRecorder sits in a static field, so all instances share
 * one recorder.
 */
package r66.logger;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

 public class AudioRecorder
{
	private static final String TAG = "AudioRecorder";
	private static final boolean VERBOSE = true;
	private static MediaRecorder mAudioRecorder = null;
	private boolean m_initialized;

	public AudioRecorder ()
	{
	}

	public void init()
	{
		System.out.println("#AUDIO# >> IN INIT ");	
		m_initialized = true;
	}

	public boolean prepareAudioRecorder(String path)
	{
		boolean ret = true;
		
		System.out.println("#AUDIO# >> IN PREPARE AUDIO with path: " + path);	
		
		// Preparing again discards any earlier recorder, including one that is recording.
		if (mAudioRecorder != null)
			releaseAudioRecorder();

		mAudioRecorder = new MediaRecorder();

        // MediaRecorder needs the source before the format, and the format before the output file
        // and encoder, or it throws IllegalStateException.
        mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

		mAudioRecorder.setOutputFile(path);
		mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try
		{	
			// On failure the recorder is released and left null, so a following start has nothing
			// to start.
			mAudioRecorder.prepare();
		} catch (IllegalStateException e)
		{
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseAudioRecorder();
			ret = false;
		} catch (IOException e)
		{
			Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
			releaseAudioRecorder();
			ret = false;
		}

		return ret;
	}



	public boolean startAudioRecorder()
	{
		boolean ret = true;

		System.out.println("#AUDIO# >> IN START: ");	
		// Only a prepared recorder is started; any exception from start is reported as false.
		if (mAudioRecorder != null)
		{
			try
			{
				mAudioRecorder.start();
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	public boolean stopAudioRecorder()
	{
		System.out.println("#AUDIO# >> IN STOP: ");

		// Stopping resets and releases the recorder instead of calling MediaRecorder.stop, so a
		// new recording needs a fresh prepare.
		releaseAudioRecorder();
		
		return true;
	}

	private void releaseAudioRecorder()
	{
		if (mAudioRecorder != null)
		{
			mAudioRecorder.reset();
			mAudioRecorder.release();
			mAudioRecorder = null;
		}
	}

	public boolean release()
	{
		if (mAudioRecorder != null)
		{
			mAudioRecorder.reset();
			mAudioRecorder.release();
			mAudioRecorder = null;
		}
	
		// Unlike stop, release also clears the initialized flag.
		m_initialized = false;
		return true;
	}

}

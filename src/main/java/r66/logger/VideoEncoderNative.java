/*
 * Hands out one shared VideoEncoderAndroid, creating it on the first call and calling init with
 * the given frame settings on every call.
 */
package r66.logger;

public class VideoEncoderNative 
{
	private static volatile VideoEncoderAndroid m_videoEncoder = null;
	
	public static VideoEncoderAndroid Initialize(int frameWidth, int frameHeight, int framerate)
	{
		if (m_videoEncoder == null)
			m_videoEncoder = new VideoEncoderAndroid();

		m_videoEncoder.init(frameWidth, frameHeight, framerate);
		return m_videoEncoder;
	}
}

/*
 * Builds small H.264 streams with JCodec, has the engine's encoder object join them through
 * concatenateVideos, and reads the result back with mp4parser. setUp starts the app and creates
 * the encoder for 64x48 frames, the size part() encodes. Each test checks that the joined file has
 * one video track. Its sample count must be the sum of the frames in the parts that could be read.
 */
package r66.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The engine logs video in H.264 parts and has VideoEncoderAndroid join them into one MP4.
 */
@RunWith(DeviceRunner.class)
public class VideoEncoderAndroidTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Object encoder;

    @Before
    public void startEncoder() throws Exception {
        EngineStandIn.reset();
        new StartHost().startToMap(60000);
        encoder = EngineStandIn.callJava("r66.logger.VideoEncoderNative", "Initialize", 64, 48, 25);
    }

    /** A raw H.264 stream (Annex B) of `frames` grey 64x48 frames, the first an IDR frame with SPS and PPS. */
    private String part(String name, int frames) throws Exception {
        H264Encoder h264 = H264Encoder.createH264Encoder();
        Picture picture = Picture.create(64, 48, ColorSpace.YUV420J);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                // Each frame is encoded into a buffer sized by the encoder's own estimate. Only
                // the bytes from position to limit are written, so the file holds the frames back
                // to back.
                ByteBuffer data = h264.encodeFrame(picture, ByteBuffer.allocate(h264.estimateBufferSize(picture))).getData();
                out.write(data.array(), data.position(), data.remaining());
            }
        }
        return file.getPath();
    }

    private static Track onlyTrack(String mp4) throws Exception {
        Movie movie = MovieCreator.build(mp4);
        // A joined file must hold exactly one track.
        assertEquals(1, movie.getTracks().size());
        return movie.getTracks().get(0);
    }

    @Test
    public void partsAreJoinedIntoOneMp4() throws Exception {
        String mp4 = new File(folder.getRoot(), "log.mp4").getPath();

        // The last argument equals the number of paths passed, here and in the next test.
        EngineStandIn.callJavaOn(encoder, "concatenateVideos", mp4, new String[] {part("1.h264", 3), part("2.h264", 2)}, 2);

        Track track = onlyTrack(mp4);
        assertEquals("vide", track.getHandler());
        // Three frames plus two frames give five samples.
        assertEquals(5, track.getSamples().size());
    }

    @Test
    public void unreadablePartsAreSkipped() throws Exception {
        String missing = new File(folder.getRoot(), "missing.h264").getPath();
        String mp4 = new File(folder.getRoot(), "log.mp4").getPath();
        String none = new File(folder.getRoot(), "none.mp4").getPath();

        // The first path does not exist, and the join must go on with the readable part.
        EngineStandIn.callJavaOn(encoder, "concatenateVideos", mp4, new String[] {missing, part("1.h264", 3)}, 2);
        EngineStandIn.callJavaOn(encoder, "concatenateVideos", none, new String[] {missing}, 1);

        assertEquals(3, onlyTrack(mp4).getSamples().size());
        // When no part can be read, no output file is written at all.
        assertFalse(new File(none).exists());
    }
}

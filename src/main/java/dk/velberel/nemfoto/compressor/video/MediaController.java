package dk.velberel.nemfoto.compressor.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.Sink;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.BaseResampler;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.LanczosResampler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Compresses videos for upload: the video track is decoded, scaled down and encoded again as
 * H.264 (jcodec), the audio tracks are copied as they are (isoparser). Also builds photo-sound
 * videos. Everything runs on the caller's thread.
 */
public class MediaController {

    /**
     * Longest side of a compressed video, in pixels. Smaller videos keep their size.
     */
    public static final int MAX_VIDEO_SIZE = 640;
    private static final int TIMESCALE = 90000;
    private static final int REORDER_FRAMES = 8;
    private static MediaController instance;

    public static MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    /**
     * Writes the compressed copy of inPath to outPath. Returns false when the input cannot be read
     * (no video track, a codec jcodec cannot decode) or the output cannot be written.
     */
    public boolean convertVideo(String inPath, String outPath) {
        File videoOnly = new File(outPath + ".video.mp4");
        List<DataSource> openFiles = new ArrayList<>();
        try {
            Movie source = openMovie(inPath, openFiles);
            Track sourceVideo = null;
            for (Track track : source.getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    sourceVideo = track;
                }
            }
            if (sourceVideo == null || !encodeScaledVideo(inPath, videoOnly)) {
                return false;
            }

            Track video = openMovie(videoOnly.getPath(), openFiles).getTracks().get(0);
            // Keeps the rotation the camera stored, so portrait videos stay upright.
            video.getTrackMetaData().setMatrix(sourceVideo.getTrackMetaData().getMatrix());
            Movie result = new Movie();
            result.addTrack(video);
            for (Track track : source.getTracks()) {
                if ("soun".equals(track.getHandler())) {
                    // The builder writes a copied edit list with a wrong length (the sound would
                    // stop at once), so the track plays from its start, priming samples included.
                    track.getEdits().clear();
                    result.addTrack(track);
                }
            }
            writeMovie(result, outPath);
            return true;
        } catch (Exception | OutOfMemoryError e) {
            return false;
        } finally {
            closeAll(openFiles);
            videoOnly.delete();
        }
    }

    /**
     * Writes an MP4 video of a still picture (ARGB pixels, even width and height) shown for as
     * long as the ADTS AAC sound at aacPath plays, with that sound. The picture is one H.264 frame
     * lasting the whole sound. Returns false on any failure.
     */
    public boolean createPhotoSound(int[] argbPixels, int width, int height, String aacPath, String outPath) {
        File videoOnly = new File(outPath + ".video.mp4");
        List<DataSource> openFiles = new ArrayList<>();
        try {
            DataSource aacFile = new FileDataSourceImpl(aacPath);
            openFiles.add(aacFile);
            Track sound = new AACTrackImpl(aacFile);

            // jcodec keeps 8-bit samples as signed bytes, 128 below their value.
            Picture rgb = Picture.create(width, height, ColorSpace.RGB);
            byte[] rgbData = rgb.getPlaneData(0);
            for (int i = 0; i < width * height; i++) {
                rgbData[3 * i] = (byte) (((argbPixels[i] >> 16) & 0xff) - 128);
                rgbData[3 * i + 1] = (byte) (((argbPixels[i] >> 8) & 0xff) - 128);
                rgbData[3 * i + 2] = (byte) ((argbPixels[i] & 0xff) - 128);
            }
            Picture yuv = Picture.create(width, height, ColorSpace.YUV420J);
            ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);

            SeekableByteChannel out = NIOUtils.writableChannel(videoOnly);
            try {
                Sink sink = SinkImpl.createWithStream(out, Format.MOV, Codec.H264, null);
                sink.init();
                Packet packet = Packet.createPacket(null, 0, (int) sound.getTrackMetaData().getTimescale(),
                        sound.getDuration(), 0, Packet.FrameType.KEY, null);
                sink.outputVideoFrame(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(yuv, 0)));
                sink.finish();
            } finally {
                out.close();
            }

            Movie movie = new Movie();
            movie.addTrack(openMovie(videoOnly.getPath(), openFiles).getTracks().get(0));
            movie.addTrack(sound);
            writeMovie(movie, outPath);
            return true;
        } catch (Exception | OutOfMemoryError e) {
            return false;
        } finally {
            closeAll(openFiles);
            videoOnly.delete();
        }
    }

    /**
     * Reads an MP4 file; the file stays open, listed in openFiles, until closeAll.
     */
    private static Movie openMovie(String path, List<DataSource> openFiles) throws IOException {
        DataSource file = new FileDataSourceImpl(path);
        openFiles.add(file);
        return MovieCreator.build(file);
    }

    private static void closeAll(List<DataSource> openFiles) {
        for (DataSource file : openFiles) {
            try {
                file.close();
            } catch (IOException ignored) {
                // Only the file handle is lost
            }
        }
    }

    /**
     * Writes the movie as an MP4 file.
     */
    private static void writeMovie(Movie movie, String outPath) throws IOException {
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            container.writeContainer(out.getChannel());
        }
    }

    /**
     * Decodes every frame of the video track, scales it to fit MAX_VIDEO_SIZE and encodes it into
     * a video-only MP4, each frame keeping its time. Frames come in decoding order, so they wait in
     * a small queue to be encoded in showing order. False when no frame could be decoded.
     */
    private boolean encodeScaledVideo(String inPath, File outFile) throws Exception {
        SeekableByteChannel in = NIOUtils.readableChannel(new File(inPath));
        SeekableByteChannel out = NIOUtils.writableChannel(outFile);
        try {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            Sink sink = SinkImpl.createWithStream(out, Format.MOV, Codec.H264, null);
            sink.init();
            PriorityQueue<VideoFrameWithPacket> reorderQueue = new PriorityQueue<>();
            BaseResampler resampler = null;
            Size size = null;
            int frameNo = 0;
            for (PictureWithMetadata frame; (frame = grab.getNativeFrameWithMetadata()) != null; frameNo++) {
                Picture picture = frame.getPicture().cropped();
                if (resampler == null) {
                    size = getScaledSize(picture.getWidth(), picture.getHeight());
                    resampler = new LanczosResampler(picture.getSize(), size);
                }
                Picture scaled = Picture.create(size.getWidth(), size.getHeight(), ColorSpace.YUV420J);
                resampler.resample(picture, scaled);
                Packet packet = Packet.createPacket(null, Math.round(frame.getTimestamp() * TIMESCALE), TIMESCALE,
                        Math.max(1, Math.round(frame.getDuration() * TIMESCALE)), frameNo, Packet.FrameType.KEY, null);
                reorderQueue.add(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(scaled, 0)));
                if (reorderQueue.size() > REORDER_FRAMES) {
                    sink.outputVideoFrame(reorderQueue.poll());
                }
            }
            while (!reorderQueue.isEmpty()) {
                sink.outputVideoFrame(reorderQueue.poll());
            }
            sink.finish();
            return frameNo > 0;
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Scales the longer side down to MAX_VIDEO_SIZE, keeping the aspect ratio; both sides even, as
     * 4:2:0 video needs. Example: 1280x720 gives 640x360.
     */
    private static Size getScaledSize(int width, int height) {
        double scale = Math.min(1.0, MAX_VIDEO_SIZE / (double) Math.max(width, height));
        return new Size((int) (width * scale) & ~1, (int) (height * scale) & ~1);
    }
}

// Stand-in for the video compressor library (package videocompressor), which no registry here
// serves. It re-encodes the video track through JCodec: every frame is decoded, its YUV 4:2:0
// planes are halved in width and height, and the frames are encoded as H.264 into an MP4 file;
// audio is dropped. It works on the calling thread and posts every callback to the main looper.
package videocompressor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.PriorityQueue;

public class VideoCompress {
    /** Frames arrive in decode order; this many are held to hand them on in display order. */
    private static final int REORDER_WINDOW = 16;
    private static final int TIMESCALE = 90000;

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CompressListener listener;
    private final H264Encoder encoder = H264Encoder.createH264Encoder();
    private MP4Muxer muxer;
    private MuxerTrack track;
    private int total;
    private int encoded;

    private VideoCompress(CompressListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks the calling thread until the whole file is encoded and returns nothing, whereas the
     * library's method of this name returns a task that compresses in the background and can be
     * cancelled; a caller on the main thread therefore freezes the UI for the whole encode here.
     */
    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        new VideoCompress(listener).compress(new File(srcPath), new File(destPath));
    }

    private void compress(File src, File dest) {
        main.post(listener::onStart);
        boolean done = false;
        try (SeekableByteChannel in = NIOUtils.readableChannel(src);
             SeekableByteChannel out = NIOUtils.writableChannel(dest)) {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            total = grab.getVideoTrack().getMeta().getTotalFrames();
            muxer = MP4Muxer.createMP4MuxerToChannel(out);
            PriorityQueue<PictureWithMetadata> pending = new PriorityQueue<>(REORDER_WINDOW + 1,
                    (a, b) -> Double.compare(a.getTimestamp(), b.getTimestamp()));
            for (PictureWithMetadata frame; (frame = grab.getNativeFrameWithMetadata()) != null; ) {
                pending.add(PictureWithMetadata.createPictureWithMetadata(half(frame.getPicture()),
                        frame.getTimestamp(), frame.getDuration()));
                if (pending.size() > REORDER_WINDOW) {
                    encode(pending.poll());
                }
            }
            while (!pending.isEmpty()) {
                encode(pending.poll());
            }
            muxer.finish();
            done = true;
        } catch (IOException | JCodecException | RuntimeException e) {
            Log.e("VideoCompress", "Compression of " + src + " failed", e);
        }
        if (!done) {
            dest.delete();
        }
        main.post(done ? listener::onSuccess : listener::onFail);
    }

    private void encode(PictureWithMetadata frame) throws IOException {
        Picture picture = frame.getPicture();
        VideoEncoder.EncodedFrame encodedFrame =
                encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture)));
        if (track == null) {
            track = muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(picture.getSize(), ColorSpace.YUV420J));
        }
        track.addFrame(Packet.createPacket(encodedFrame.getData(), Math.round(frame.getTimestamp() * TIMESCALE),
                TIMESCALE, Math.round(frame.getDuration() * TIMESCALE), encoded,
                encodedFrame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
        encoded++;
        float percent = encoded * 100f / total;
        main.post(() -> listener.onProgress(percent));
    }

    /** Averages each 2x2 block of every plane of the visible (cropped) part of a 4:2:0 picture. */
    private static Picture half(Picture src) {
        if (src.getColor() != ColorSpace.YUV420 && src.getColor() != ColorSpace.YUV420J) {
            throw new IllegalArgumentException("Not a YUV 4:2:0 video: " + src.getColor());
        }
        Picture dst = Picture.create((src.getCroppedWidth() / 2) & ~1, (src.getCroppedHeight() / 2) & ~1,
                ColorSpace.YUV420J);
        for (int plane = 0; plane < 3; plane++) {
            int shift = plane == 0 ? 0 : 1;
            int stride = src.getPlaneWidth(plane);
            int offset = (src.getStartY() >> shift) * stride + (src.getStartX() >> shift);
            byte[] in = src.getPlaneData(plane);
            byte[] out = dst.getPlaneData(plane);
            int width = dst.getPlaneWidth(plane);
            for (int y = 0; y < dst.getPlaneHeight(plane); y++) {
                for (int x = 0; x < width; x++) {
                    int i = offset + 2 * y * stride + 2 * x;
                    out[y * width + x] = (byte) ((in[i] + in[i + 1] + in[i + stride] + in[i + stride + 1] + 2) >> 2);
                }
            }
        }
        return dst;
    }
}

/*
 * Opens one URL through FFmpeg and turns its best video and audio streams into ARGB pixel arrays
 * or 48 kHz mono 16-bit PCM on demand. open builds the format context and both codec contexts.
 * After that, nextFrame and nextAudio each pull through next(), which reads packets and feeds the
 * decoder only those of the requested stream. The scaler and resampler are created on first use
 * and then reused, and close frees all the native state.
 */
package com.rentelin.ep.modules.tv;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avformat.*;
import static org.bytedeco.ffmpeg.global.avutil.*;
import static org.bytedeco.ffmpeg.global.swresample.*;
import static org.bytedeco.ffmpeg.global.swscale.*;

import java.io.IOException;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avutil.AVChannelLayout;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.ffmpeg.swresample.SwrContext;
import org.bytedeco.ffmpeg.swscale.SwsContext;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.DoublePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.PointerPointer;

/**
 * Obraz i dzwiek URL-a przez FFmpeg (bytedeco). Kazdy czytelnik (TvVideo, TvAudio) ma wlasny dekoder
 * i czyta jeden rodzaj: pakiety drugiego strumienia sa pomijane.
 */
public final class TvDecoder implements AutoCloseable {
    private final AVFormatContext fmt = new AVFormatContext(null);
    /**
     * One packet and one frame are allocated per decoder and reused for every read, so the frame
     * returned by next() is overwritten by the following call.
     */
    private final AVPacket pkt = av_packet_alloc();
    private final AVFrame frame = av_frame_alloc();
    /**
     * Indexes come from av_find_best_stream and are negative when the URL has no stream of that
     * kind; that leaves the matching codec context null.
     */
    private int vi, ai;
    private AVCodecContext video, audio;
    private SwsContext sws;
    private SwrContext swr;

    private TvDecoder() {}

    public static TvDecoder open(String url) throws IOException {
        TvDecoder d = new TvDecoder();
        try {
            check(avformat_open_input(d.fmt, url, null, null));
            check(avformat_find_stream_info(d.fmt, (PointerPointer<?>) null));
            d.vi = av_find_best_stream(d.fmt, AVMEDIA_TYPE_VIDEO, -1, -1, (AVCodec) null, 0);
            d.ai = av_find_best_stream(d.fmt, AVMEDIA_TYPE_AUDIO, -1, -1, (AVCodec) null, 0);
            d.video = d.codec(d.vi);
            d.audio = d.codec(d.ai);
            return d;
        } catch (IOException e) {
            d.close();
            throw e;
        }
    }

    private AVCodecContext codec(int stream) throws IOException {
        // Returns null for a missing stream, so width, height and next treat that kind as absent
        // instead of failing the whole open.
        if (stream < 0) return null;
        AVCodec c = avcodec_find_decoder(fmt.streams(stream).codecpar().codec_id());
        AVCodecContext ctx = avcodec_alloc_context3(c);
        check(avcodec_parameters_to_context(ctx, fmt.streams(stream).codecpar()));
        check(avcodec_open2(ctx, c, (PointerPointer<?>) null));
        return ctx;
    }

    private static void check(int r) throws IOException {
        // Turns the negative error code into FFmpeg's text message for the exception.
        if (r < 0) throw new IOException(av_make_error_string(new BytePointer(AV_ERROR_MAX_STRING_SIZE), AV_ERROR_MAX_STRING_SIZE, r).getString());
    }

    public int width() {
        return video == null ? 0 : video.width();
    }

    public int height() {
        return video == null ? 0 : video.height();
    }

    public double fps() {
        // av_q2d turns the guessed rational rate into a double, for example 30000/1001 gives about
        // 29.97.
        return vi < 0 ? 0 : av_q2d(av_guess_frame_rate(fmt, fmt.streams(vi), null));
    }

    /** Nastepna zdekodowana klatka strumienia albo null na koncu (pakiety innych strumieni pomijane). */
    private AVFrame next(int stream, AVCodecContext c) {
        if (c == null) return null;
        int r;
        // While the decoder needs more input, receive_frame returns a negative code; each turn
        // feeds one more packet until a frame comes out or the decoder reports EOF.
        while ((r = avcodec_receive_frame(c, frame)) < 0) {
            if (r == AVERROR_EOF) return null;
            // After the null packet, the decoder hands out its buffered frames and then
            // AVERROR_EOF, which ends the loop.
            if (av_read_frame(fmt, pkt) < 0) avcodec_send_packet(c, null);   // koniec: oproznij dekoder
            else if (pkt.stream_index() == stream) avcodec_send_packet(c, pkt);
            // The packet is unreferenced on every turn, whether it was sent, skipped or the read
            // failed, so packet buffers do not pile up.
            av_packet_unref(pkt);
        }
        return frame;
    }

    /** The next picture as ARGB pixels, row by row; null at the end. */
    public int[] nextFrame() {
        AVFrame f = next(vi, video);
        if (f == null) return null;
        int w = f.width(), h = f.height();
        // The cached context is reused unless size or pixel format changes; the output keeps the
        // source size and only converts the pixel format to BGRA.
        sws = sws_getCachedContext(sws, w, h, f.format(), w, h, AV_PIX_FMT_BGRA, SWS_BILINEAR, null, null, (DoublePointer) null);
        try (BytePointer out = new BytePointer((long) w * h * 4)) {
            // One packed plane with a stride of w*4 bytes; for example, a 1920x1080 frame fills
            // 8294400 bytes.
            sws_scale(sws, f.data(), f.linesize(), 0, h, new PointerPointer<>(out, null, null, null), new IntPointer(w * 4, 0, 0, 0));
            int[] px = new int[w * h];
            new IntPointer(out).get(px);   // BGRA w pamieci = 0xAARRGGBB jako int (little-endian)
            return px;
        }
    }

    /** The next sound as 16-bit little-endian mono PCM at 48 kHz; null at the end. */
    public byte[] nextAudio() {
        AVFrame f;
        int n = 0;
        byte[] pcm = null;
        // Keeps decoding until a conversion yields samples, because the resampler may hold back a
        // frame's input and output nothing yet.
        while (n == 0 && (f = next(ai, audio)) != null) {
            if (swr == null) {
                AVChannelLayout mono = new AVChannelLayout();
                av_channel_layout_default(mono, 1);
                swr = new SwrContext(null);
                // The resampler is configured from the first audio frame's layout, format and rate
                // and is never rebuilt afterwards.
                swr_alloc_set_opts2(swr, mono, AV_SAMPLE_FMT_S16, 48000, f.ch_layout(), f.format(), f.sample_rate(), 0, null);
                swr_init(swr);
            }
            // Gives an upper bound on output samples for this input plus any still buffered; each
            // mono S16 sample is two bytes.
            int max = swr_get_out_samples(swr, f.nb_samples());
            try (BytePointer out = new BytePointer(max * 2L)) {
                // A negative convert result is clamped to 0, so an error just moves on to the next
                // frame.
                n = Math.max(0, swr_convert(swr, new PointerPointer<>(1).put(0, out), max, f.extended_data(), f.nb_samples()));
                if (n > 0) out.get(pcm = new byte[n * 2]);
            }
        }
        // Null only when next() ran out of frames before any samples came out.
        return pcm;
    }

    @Override
    public void close() {
        // The null checks let close also run on a decoder whose open failed partway.
        sws_freeContext(sws);
        if (swr != null) swr_free(swr);
        if (video != null) avcodec_free_context(video);
        if (audio != null) avcodec_free_context(audio);
        avformat_close_input(fmt);
        av_frame_free(frame);
        av_packet_free(pkt);
    }
}

// Stand-in for a decoder of a URL's video and audio: no package Maven Central serves does it on both x86 and Arm as served (bytedeco's FFmpeg natives for linux-arm64 need the system's libva), so this one opens nothing.
package com.rentelin.ep.modules.tv;

import java.io.IOException;

public final class TvDecoder implements AutoCloseable {
    private TvDecoder() {}

    public static TvDecoder open(String url) throws IOException {
        throw new IOException("brak dekodera wideo");
    }

    public int width() {
        return 0;
    }

    public int height() {
        return 0;
    }

    public double fps() {
        return 0;
    }

    /** The next picture as ARGB pixels, row by row; null at the end. */
    public int[] nextFrame() {
        return null;
    }

    /** The next sound as 16-bit little-endian mono PCM at 48 kHz; null at the end. */
    public byte[] nextAudio() {
        return null;
    }

    @Override
    public void close() {
    }
}

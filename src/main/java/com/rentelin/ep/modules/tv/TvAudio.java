package com.rentelin.ep.modules.tv;

import com.rentelin.ep.modules.voice.TvAudioFx;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.system.MemoryUtil;

/**
 * Dzwiek telewizorow: na kazdy grajacy ekran (URL + pozycja) watek EP-TvAudio dekoduje PCM
 * ({@link TvDecoder}), przepuszcza go przez akustyke TV ({@link TvAudioFx}) i kolejkuje w zrodle OpenAL
 * w miejscu ekranu. Zrodla niezadane w danej klatce sa zatrzymywane.
 */
public final class TvAudio {
    /**
     * Also the zero point of distanceFactor: at 30 blocks the factor is 0.
     */
    static final double RANGE = 30.0;
    private static final Map<String, Source> SOURCES = new ConcurrentHashMap<>();
    private static final Set<String> WANTED = ConcurrentHashMap.newKeySet();
    private static volatile long lastFrameMs = 0L;

    private TvAudio() {}

    private static final class Source {
        final String url;
        final TvAudioFx.Unit fx = TvAudioFx.unit();
        final Queue<byte[]> pcm = new ConcurrentLinkedQueue<>();
        volatile boolean closed = false;
        volatile float gain;
        /** Bufory w kolejce OpenAL jeszcze niezagrane. */
        volatile int backlog = 0;
        volatile double x, y, z;
        /**
         * OpenAL source name. It stays 0 until the first pump that has PCM to play.
         */
        int al = 0;

        Source(String url) { this.url = url; }
    }

    /**
     * Must run before the frame's want calls; any source not wanted again before frameEnd is
     * closed.
     */
    public static void frameBegin() {
        WANTED.clear();
        lastFrameMs = System.currentTimeMillis();
    }

    /** Dzwiek ekranu w tej klatce; gra tylko, gdy ten URL ma tez obraz (TvVideo: TV wlaczony). */
    public static void want(String url, float volume, double x, double y, double z) {
        if (url == null || url.isEmpty() || !TvVideo.requested(url)) return;
        // The key joins URL and position, so two screens showing one URL each get their own source
        // and decoder.
        String key = url + "@" + TvState.posKey(x, y, z);
        WANTED.add(key);
        // The first want for a key starts a decoder thread.
        Source s = SOURCES.computeIfAbsent(key, k -> start(url));
        s.gain = volume;
        s.x = x; s.y = y; s.z = z;
        TvAudioFx.setPos(s.fx, x, y, z);
    }

    /** Zrodla zadane w tej klatce dostaja nowe PCM, glosnosc i pozycje; reszta jest zamykana. */
    public static void frameEnd() {
        // AL calls need a current context. Without one, unwanted sources are only marked closed
        // and removed from the map.
        boolean hasContext = ALC10.alcGetCurrentContext() != 0L;
        for (Iterator<Map.Entry<String, Source>> it = SOURCES.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Source> e = it.next();
            Source s = e.getValue();
            try {
                if (!WANTED.contains(e.getKey())) {
                    // Also ends the decoder thread's loop.
                    s.closed = true;
                    if (s.al != 0 && hasContext) {
                        AL10.alSourceStop(s.al);
                        drain(s.al, AL10.alGetSourcei(s.al, AL10.AL_BUFFERS_QUEUED));
                        AL10.alDeleteSources(s.al);
                    }
                    it.remove();
                } else if (hasContext) {
                    pump(s);
                }
            } catch (Throwable t) {
                // Any failure drops just this source, so one broken stream does not stop the
                // others.
                s.closed = true;
                it.remove();
            }
        }
    }

    static void tick() {
        // If no frame has begun for over a second, every source counts as unwanted and is closed.
        if (!SOURCES.isEmpty() && System.currentTimeMillis() - lastFrameMs > 1000L) {
            WANTED.clear();
            frameEnd();
        }
    }

    /** Tlumienie liniowe: 1 przy ekranie, 0 na granicy zasiegu (30 blokow). */
    public static float distanceFactor(double dist) {
        // Example: 15 blocks gives 0.5; 45 blocks clamps to 0.
        return (float) Math.max(0.0, Math.min(1.0, 1.0 - dist / RANGE));
    }

    private static void pump(Source s) {
        // No PCM and no source yet: no AL source is created for silence.
        if (s.pcm.isEmpty() && s.al == 0) return;
        if (s.al == 0) {
            s.al = AL10.alGenSources();
            // Odleglosc liczy juz distanceFactor w glosnosci; OpenAL tylko ustawia kierunek.
            AL10.alSourcef(s.al, AL10.AL_ROLLOFF_FACTOR, 0.0F);
        }
        // Frees buffers already played before new ones are queued.
        drain(s.al, AL10.alGetSourcei(s.al, AL10.AL_BUFFERS_PROCESSED));
        byte[] chunk;
        while ((chunk = s.pcm.poll()) != null) {
            ByteBuffer buf = MemoryUtil.memAlloc(chunk.length);
            try {
                buf.put(chunk).flip();
                int b = AL10.alGenBuffers();
                // Matches decoder output of 16-bit mono at 48 kHz. A 1920-byte chunk is 960
                // samples, which is 20 ms.
                AL10.alBufferData(b, AL10.AL_FORMAT_MONO16, buf, 48000);
                AL10.alSourceQueueBuffers(s.al, b);
            } finally {
                // OpenAL copies the data in alBufferData, so the native buffer can be freed right
                // away.
                MemoryUtil.memFree(buf);
            }
        }
        // Read by the decoder thread to limit how far ahead it runs.
        s.backlog = AL10.alGetSourcei(s.al, AL10.AL_BUFFERS_QUEUED) - AL10.alGetSourcei(s.al, AL10.AL_BUFFERS_PROCESSED);
        AL10.alSource3f(s.al, AL10.AL_POSITION, (float) s.x, (float) s.y, (float) s.z);
        AL10.alSourcef(s.al, AL10.AL_GAIN, s.gain);
        // Restarts a source that ran dry and stopped once new buffers are queued.
        if (AL10.alGetSourcei(s.al, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING
                && AL10.alGetSourcei(s.al, AL10.AL_BUFFERS_QUEUED) > 0) AL10.alSourcePlay(s.al);
    }

    private static void drain(int al, int n) {
        while (n-- > 0) {
            int b = AL10.alSourceUnqueueBuffers(al);
            if (b != 0) AL10.alDeleteBuffers(b);
        }
    }

    private static Source start(String url) {
        Source s = new Source(url);
        Thread t = new Thread(() -> decode(s), "EP-TvAudio");
        t.setDaemon(true);
        t.start();
        return s;
    }

    /**
     * Runs on its own thread and ends at end of stream, when the source is closed, or on any
     * error.
     */
    private static void decode(Source s) {
        try (TvDecoder d = TvDecoder.open(s.url)) {
            byte[] chunk;
            while (!s.closed && (chunk = d.nextAudio()) != null) {
                TvAudioFx.process(s.fx, chunk, chunk.length);
                s.pcm.add(chunk);
                // Najwyzej kilka porcji naprzod: dekoder czeka, az OpenAL je zagra.
                while (!s.closed && s.pcm.size() + s.backlog > 8) Thread.sleep(10);
            }
        } catch (Exception | LinkageError ignored) {
            // brak dzwieku tego URL-a; obraz pokazuje blad w etykiecie
        }
    }
}

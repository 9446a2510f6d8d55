// Stand-in for a microphone: a javax.sound mixer whose capture line plays a WAV file in a loop, in real time.
package standin.devices;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class WavMicrophone {
    public static final String NAME = "Stand-in microphone";
    private static volatile Path file;

    private WavMicrophone() {}

    /** The game's {@code --mic <file.wav>}: the microphone exists only once a file is given. */
    public static void use(Path wav) {
        file = wav;
        System.setProperty("javax.sound.sampled.TargetDataLine", Provider.class.getName() + "#" + NAME);
    }

    private static final Mixer.Info INFO = new Mixer.Info(NAME, "standin", "WAV file as microphone", "1") {};
    private static final AudioFormat ANY_RATE = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
        AudioSystem.NOT_SPECIFIED, 16, 1, 2, AudioSystem.NOT_SPECIFIED, false);
    private static final DataLine.Info LINE = new DataLine.Info(TargetDataLine.class, ANY_RATE);

    /** Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider. */
    public static final class Provider extends MixerProvider {
        private final WavMixer mixer = new WavMixer();

        @Override
        public Mixer.Info[] getMixerInfo() {
            return file == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
        }

        @Override
        public Mixer getMixer(Mixer.Info info) {
            if (file != null && (info == null || info.equals(INFO))) return mixer;
            throw new IllegalArgumentException("no such mixer: " + info);
        }
    }

    static final class WavMixer extends Base implements Mixer {
        WavMixer() { super(new Line.Info(Mixer.class)); }

        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE}; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info info) { return info.matches(LINE); }
        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        @Override public Line[] getSourceLines() { return new Line[0]; }
        /**
         * Always empty in this stub, even while a WavLine is open, whereas a javax.sound Mixer
         * lists its open target lines.
         */
        @Override public Line[] getTargetLines() { return new Line[0]; }
        /**
         * Silently ignored here, while javax.sound's Mixer throws IllegalArgumentException for
         * lines it cannot synchronize.
         */
        @Override public void synchronize(Line[] lines, boolean maintainSync) {}
        @Override public void unsynchronize(Line[] lines) {}
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
            return new WavLine();
        }
    }

    /** The file converted to the format asked for, played in a loop at the pace of a real microphone. */
    static final class WavLine extends Base implements TargetDataLine {
        private AudioFormat format = new AudioFormat(48000, 16, 1, true, false);
        private byte[] pcm = new byte[0];
        private int pos;
        private long delivered;
        private long startNanos;
        private volatile boolean running;
        private int bufferSize = 7680;

        WavLine() { super(LINE); }

        @Override
        public void open(AudioFormat fmt, int size) throws javax.sound.sampled.LineUnavailableException {
            try (AudioInputStream src = AudioSystem.getAudioInputStream(file.toFile());
                 AudioInputStream conv = AudioSystem.getAudioInputStream(fmt, src)) {
                pcm = conv.readAllBytes();
            } catch (Exception e) {
                throw new javax.sound.sampled.LineUnavailableException(file + ": " + e);
            }
            format = fmt;
            bufferSize = size;
            open = true;
        }

        @Override public void open(AudioFormat fmt) throws javax.sound.sampled.LineUnavailableException { open(fmt, bufferSize); }
        @Override public void open() throws javax.sound.sampled.LineUnavailableException { open(format, bufferSize); }

        @Override
        public int read(byte[] b, int off, int len) {
            // A length that is not a whole number of frames is rounded down here, unlike
            // javax.sound's TargetDataLine, which throws IllegalArgumentException for it.
            len -= len % format.getFrameSize();
            if (!open || !running || pcm.length == 0) return 0;
            // A real microphone hands out samples only as fast as they are recorded.
            long dueNanos = startNanos + (long) ((delivered + len) / (double) (format.getFrameSize() * format.getFrameRate()) * 1e9);
            long wait = dueNanos - System.nanoTime();
            if (wait > 0) {
                try { Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000)); } catch (InterruptedException e) { return 0; }
            }
            if (!open) return 0;
            for (int i = 0; i < len; i++) {
                b[off + i] = pcm[pos];
                pos = (pos + 1) % pcm.length;
            }
            delivered += len;
            return len;
        }

        @Override public void start() { if (!running) { startNanos = System.nanoTime(); delivered = 0; } running = true; }
        @Override public void stop() { running = false; }
        @Override public void close() { running = false; open = false; }
        /**
         * Both do nothing in this stub, where a real TargetDataLine's flush discards captured data
         * and drain waits for its buffer to empty.
         */
        @Override public void drain() {}
        @Override public void flush() {}
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return bufferSize; }
        /**
         * Always 0 in this stub, whereas a real TargetDataLine reports how many bytes can be read
         * without blocking.
         */
        @Override public int available() { return 0; }
        @Override public int getFramePosition() { return (int) getLongFramePosition(); }
        @Override public long getLongFramePosition() { return delivered / format.getFrameSize(); }
        @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }

    /** What every line has in common: its info, open state, no controls, no listeners. */
    abstract static class Base implements Line {
        private final Line.Info info;
        protected volatile boolean open;
        private final List<LineListener> listeners = new ArrayList<>();

        Base(Line.Info info) { this.info = info; }

        @Override public Line.Info getLineInfo() { return info; }
        @Override public void open() throws javax.sound.sampled.LineUnavailableException { open = true; }
        @Override public void close() { open = false; }
        @Override public boolean isOpen() { return open; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are stored but never sent LineEvents, unlike javax.sound's lines, which report
         * OPEN, CLOSE, START and STOP.
         */
        @Override public void addLineListener(LineListener listener) { listeners.add(listener); }
        @Override public void removeLineListener(LineListener listener) { listeners.remove(listener); }
    }
}

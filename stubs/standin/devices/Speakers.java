// Stand-in for the speakers: the game opens OpenAL as Minecraft's sound engine does, and OpenAL Soft's wave writer records what it plays to <runDir>/speakers.wav.
package standin.devices;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.system.JNI;
import org.lwjgl.system.Library;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.SharedLibrary;

public final class Speakers {
    private static long device;
    private static long context;

    private Speakers() {}

    public static Path file(Path runDir) {
        return runDir.toAbsolutePath().resolve("speakers.wav");
    }

    /**
     * Opens the default OpenAL device and makes its context current. Unless ALSOFT_DRIVERS is set
     * in the environment (then OpenAL Soft plays where it is told), OpenAL Soft is pointed at its
     * wave writer through a config file in the run folder, before the library loads.
     */
    public static synchronized void open(Path runDir) {
        if (context != 0) return;
        try {
            if (System.getenv("ALSOFT_DRIVERS") == null) {
                Path conf = runDir.toAbsolutePath().resolve("alsoft.conf");
                Files.createDirectories(conf.getParent());
                Files.writeString(conf, "[general]\ndrivers = wave\nfrequency = 48000\nchannels = stereo\n"
                    + "sample-type = int16\n[wave]\nfile = " + file(runDir) + "\n");
                setenv("ALSOFT_CONF", conf.toString());
            }
            device = ALC10.alcOpenDevice((ByteBuffer) null);
            if (device == 0) {
                System.out.println("[speakers] no OpenAL device");
                return;
            }
            ALCCapabilities caps = ALC.createCapabilities(device);
            context = ALC10.alcCreateContext(device, (IntBuffer) null);
            ALC10.alcMakeContextCurrent(context);
            AL.createCapabilities(caps);
            Runtime.getRuntime().addShutdownHook(new Thread(Speakers::close, "standin-speakers"));
        } catch (Throwable t) {
            System.out.println("[speakers] OpenAL unavailable: " + t);
        }
    }

    /** Closes the device, which also completes the WAV file's header. */
    public static synchronized void close() {
        if (context != 0) {
            ALC10.alcMakeContextCurrent(0);
            ALC10.alcDestroyContext(context);
            context = 0;
        }
        if (device != 0) {
            ALC10.alcCloseDevice(device);
            device = 0;
        }
    }

    /** The process environment is read by OpenAL Soft itself, so it is set through libc. */
    private static void setenv(String name, String value) {
        try (SharedLibrary libc = Library.loadNative(Speakers.class, "org.lwjgl", "libc.so.6");
             MemoryStack stack = MemoryStack.stackPush()) {
            JNI.invokePPI(MemoryUtil.memAddress(stack.UTF8(name)), MemoryUtil.memAddress(stack.UTF8(value)), 1,
                libc.getFunctionAddress("setenv"));
        }
    }
}

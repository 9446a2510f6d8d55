// Stand-in for the Fabric API and loader's FabricLoader: only the members this mod uses, written from how it calls them.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Defaults to true, so dev-only branches run unless setDevelopmentEnvironment(false) is called;
 * the real loader reports how the game was actually launched.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return Settable.INSTANCE;
    }

    Optional<ModContainer> getModContainer(String id);

    boolean isModLoaded(String id);

    Path getConfigDir();

    boolean isDevelopmentEnvironment();

    final class Settable implements FabricLoader {
        public static final Settable INSTANCE = new Settable();

        private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();
        /**
         * A fixed relative path until setConfigDir changes it, instead of the config folder the
         * real loader resolves under the game directory.
         */
        private volatile Path configDir = Path.of("run/config");
        private volatile boolean development = true;

        private Settable() {}

        public void addMod(String id, String version) {
            mods.put(id, () -> () -> () -> version);
        }

        public void addMod(String id, ModContainer container) {
            mods.put(id, container);
        }

        public void setConfigDir(Path configDir) {
            this.configDir = configDir;
        }

        public void setDevelopmentEnvironment(boolean development) {
            this.development = development;
        }

        @Override
        public Optional<ModContainer> getModContainer(String id) {
            return Optional.ofNullable(mods.get(id));
        }

        @Override
        public boolean isModLoaded(String id) {
            return mods.containsKey(id);
        }

        @Override
        public Path getConfigDir() {
            return configDir;
        }

        @Override
        public boolean isDevelopmentEnvironment() {
            return development;
        }
    }
}

// Stand-in for the Fabric API and loader's ModMetadata: only the members this mod uses, written from how it calls them.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

@FunctionalInterface
public interface ModMetadata {
    Version getVersion();
}

// Stand-in for the Fabric API and loader's ModContainer: only the members this mod uses, written from how it calls them.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

@FunctionalInterface
public interface ModContainer {
    ModMetadata getMetadata();
}

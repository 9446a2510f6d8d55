// Stand-in for the Fabric API and loader's Version: only the members this mod uses, written from how it calls them.
package net.fabricmc.loader.api;

@FunctionalInterface
public interface Version {
    String getFriendlyString();
}

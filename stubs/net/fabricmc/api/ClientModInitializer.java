// Stand-in for the Fabric API and loader's ClientModInitializer: only the members this mod uses, written from how it calls them.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}

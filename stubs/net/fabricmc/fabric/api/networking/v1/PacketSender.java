// Stand-in for the Fabric API and loader's PacketSender: only the members this mod uses, written from how it calls them.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}

// Stand-in for Minecraft's Blaze3D renderer's TextureFormat: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RGBA8
}

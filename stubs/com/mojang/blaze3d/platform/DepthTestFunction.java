// Stand-in for Minecraft's Blaze3D renderer's DepthTestFunction: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST
}

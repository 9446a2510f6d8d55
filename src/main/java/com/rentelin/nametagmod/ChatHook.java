package com.rentelin.nametagmod;

import net.minecraft.class_2561;

/** Wejscie linii czatu (ChatComponentMixin) do {@link ChatTracker}. */
public final class ChatHook {
    private ChatHook() {}

    public static void onChat(class_2561 message) {}
}

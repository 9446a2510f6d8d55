package com.rentelin.ep.modules.customcontent;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** Zakladka "Disguise": wybor assetu i nakladanie przebrania. */
public final class DisguiseScreen extends class_437 {
    public DisguiseScreen() { super(class_2561.method_43470("Custom Content - Disguise")); }
}

// Stand-in for Brigadier's Suggestion: only the members this mod uses, written from how it calls them.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

package com.rentelin.ep.modules.emote;

/** Dane emotki per render state gracza: poza (0 = brak, 1 = siad) i jej nasilenie 0..1. */
public interface EmoteRenderState {
    /**
     * Pose ids match EmoteState; amount is the 0..1 blend from EmoteRuntime.amountFor.
     */
    int emote$pose();
    void emote$pose(int pose);

    float emote$amount();
    void emote$amount(float amount);
}

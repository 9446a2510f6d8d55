/*
 * Builds the TV menu for the screen at one position. It looks the position up first among my own
 * TVs and only then among remote ones, and enables owner controls only when TvState has mine
 * there. Typing writes the URL into TvState at once. The play and size buttons change state, poke
 * TvSync and call method_41843, and every close pokes TvSync again. Volume and hiding act on the
 * position alone, so they work on anyone's TV.
 */
package com.rentelin.ep.modules.tv;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Ekran TV (PPM na ekranie): wlasciciel ustawia URL, odtwarza/pauzuje, zmienia rozmiar i usuwa swoj TV;
 * kazdy moze ustawic lokalna glosnosc ({@link TvVolumeScreen}) i ukryc TV u siebie.
 */
public final class TvScreen extends class_437 {
    /**
     * Only the position is kept; init and render look the TV up again each time, so changes made
     * elsewhere show up.
     */
    private final double tvX, tvY, tvZ;

    public TvScreen(double x, double y, double z) {
        super(class_2561.method_43470("Telewizor"));
        this.tvX = x; this.tvY = y; this.tvZ = z;
    }

    @Override
    protected void method_25426() {
        TvState.Tv mine = TvState.mineAt(tvX, tvY, tvZ);
        TvRuntime.Rendered other = mine == null ? TvRuntime.at(tvX, tvY, tvZ) : null;
        String url = mine != null ? mine.url : other != null ? other.url : "";
        boolean playing = mine != null ? mine.playing : other != null && other.playing;
        int cx = this.field_22789 / 2, y = this.field_22790 / 2 - 50;

        class_342 box = new class_342(this.field_22793, cx - 150, y, 300, 20, class_2561.method_43470("URL"));
        box.method_1880(512);
        box.method_1852(url == null ? "" : url);
        box.method_47404(class_2561.method_43470("adres wideo (https://...)"));
        // Non-owners can see the URL but cannot edit it.
        box.field_22763 = mine != null;
        this.method_37063(box);

        // Play needs ownership and a non-blank URL; pressing it flips the playing flag and keeps
        // the URL and size.
        class_4185 play = add(playing ? "❚❚ Pauza" : "▶ Odtwarzaj", cx - 150, y + 26, 148, mine != null && !url.isBlank(), () -> {
            // mine cannot be null here, because the button is inactive without an owned TV.
            TvState.set(mine, mine.url, !mine.playing, mine.size);
            TvSync.poke();
            this.method_41843();
        });
        // URL zapisywany przy kazdej zmianie; wysylka po zamknieciu albo przy nastepnym cyklu synchronizacji.
        if (mine != null) box.method_1863(s -> {
            // The playing flag passed on is false whenever the text is blank, so clearing the URL
            // of a playing TV stops it.
            TvState.set(mine, s, mine.playing && !s.isBlank(), mine.size);
            // The play button follows the text as it is typed, without rebuilding the screen.
            play.field_22763 = !s.isBlank();
        });
        // The size buttons turn off at 1 and 16, the same range that TvEditor.setSize allows.
        add("Rozmiar -", cx + 2, y + 26, 73, mine != null && mine.size > 1, () -> resize(mine, -1));
        add("Rozmiar +", cx + 77, y + 26, 73, mine != null && mine.size < 16, () -> resize(mine, 1));
        add("Głośność (lokalnie)", cx - 150, y + 50, 148, true,
                () -> this.field_22787.method_1507(new TvVolumeScreen(tvX, tvY, tvZ)));
        add("Ukryj u mnie", cx + 2, y + 50, 148, true, () -> {
            // Hiding goes by position only, so it also works on remote TVs.
            TvState.suppress(tvX, tvY, tvZ);
            TvEditor.chat("TV ukryty u Ciebie do zmiany serwera.", class_124.field_1080);
            this.method_25419();
        });
        add("Usuń TV", cx - 150, y + 74, 148, mine != null, () -> {
            TvState.remove(mine);
            TvEditor.chat("Usunięto TV.", class_124.field_1054);
            this.method_25419();
        });
        add("Zamknij", cx + 2, y + 74, 148, true, this::method_25419);
    }

    private class_4185 add(String label, int x, int y, int w, boolean active, Runnable action) {
        class_4185 b = class_4185.method_46430(class_2561.method_43470(label), btn -> action.run())
                .method_46434(x, y, w, 20).method_46431();
        b.field_22763 = active;
        this.method_37063(b);
        return b;
    }

    private void resize(TvState.Tv tv, int delta) {
        TvState.set(tv, tv.url, tv.playing, tv.size + delta);
        // The size read after the update also becomes the editor's size for the next placement.
        TvEditor.setSize(tv.size);
        TvSync.poke();
        this.method_41843();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        TvState.Tv mine = TvState.mineAt(tvX, tvY, tvZ);
        TvRuntime.Rendered other = mine == null ? TvRuntime.at(tvX, tvY, tvZ) : null;
        // Shows 0 when the TV has disappeared from both lists since the screen opened.
        int size = mine != null ? mine.size : other != null ? other.size : 0;
        g.method_25300(this.field_22793, (mine != null ? "Twój TV" : "TV innego gracza") + " · " + size + " bl (16:9)",
                this.field_22789 / 2, this.field_22790 / 2 - 70, 0xFFFFFFFF);
        if (mine == null) g.method_25300(this.field_22793, "§7URL i odtwarzanie ustawia właściciel.",
                this.field_22789 / 2, this.field_22790 / 2 + 100, 0xFFAAAAAA);
    }

    /** Zamkniecie wysyla zmieniony URL od razu. */
    @Override
    public void method_25419() {
        // Poking on every close, including the delete and hide buttons, sends typed URL changes
        // without a separate save step.
        TvSync.poke();
        super.method_25419();
    }

    @Override
    public boolean method_25421() { return false; }
}

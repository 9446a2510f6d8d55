/*
 * Defines the client-side /disguise command tree and the handlers behind each subcommand. Every
 * subcommand except status first passes gate(), which checks the module, admin permission and
 * server, in that order. Upload subcommands read and check a local file, then send it on a daemon
 * thread through AssetSync.upload; the callback runs via class_310.method_1551().execute and
 * stores the returned id in DisguiseState. The apply subcommands later use those stored ids, so an
 * upload must finish before self or player can work. Results go to chat, and applies, removals and
 * clearall are written to AuditLog.
 */
package com.rentelin.ep.modules.customcontent;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.Permissions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

// /disguise — komendy: skin/model/tekstura gracza. Dzialaja (poza status) TYLKO dla rangi
// ADMIN i TYLKO na serwerze spolecznosci (gate).
public final class DisguiseCommands {

    /**
     * The class holds only static members and is never instantiated.
     */
    private DisguiseCommands() {}

    /**
     * Suggests the names of entries from the player list for the nick arguments, dropping null or
     * empty names so blanks never show up as completions.
     */
    private static final SuggestionProvider<FabricClientCommandSource> ONLINE = (ctx, b) -> {
        class_310 mc = class_310.method_1551();
        // With no player or no connection it returns the builder's empty suggestions instead of
        // failing.
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null) return b.buildFuture();
        return class_2172.method_9264(
                mc.field_1724.field_3944.method_2880().stream()
                        .map(p -> p.method_2966().getName())
                        .filter(n -> n != null && !n.isEmpty()),
                b);
    };

    /**
     * Registers one root literal. Each executes lambda calls gate() itself, because Brigadier has
     * no shared guard here. Status is the only branch that skips gate(), so its diagnostics still
     * work when the module is off or the player is not an admin.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> d) {
        d.register(literal("disguise")
                .executes(ctx -> { if (!gate(ctx.getSource())) return 0; openGui(); return 1; })
                .then(literal("gui").executes(ctx -> { if (!gate(ctx.getSource())) return 0; openGui(); return 1; }))
                .then(literal("skin")
                        .then(argument("path", StringArgumentType.greedyString()).executes(ctx -> {
                            // Returning 0 when gate() fails marks the command as unsuccessful. The
                            // path is a greedyString, so paths with spaces reach uploadSkin whole.
                            if (!gate(ctx.getSource())) return 0;
                            return uploadSkin(StringArgumentType.getString(ctx, "path"));
                        }))
                )
                .then(literal("bbmodel")
                        .then(argument("path", StringArgumentType.greedyString()).executes(ctx -> {
                            if (!gate(ctx.getSource())) return 0;
                            return uploadBbmodel(StringArgumentType.getString(ctx, "path"));
                        }))
                )
                .then(literal("geojson")
                        .then(argument("path", StringArgumentType.greedyString()).executes(ctx -> {
                            if (!gate(ctx.getSource())) return 0;
                            return uploadGeo(StringArgumentType.getString(ctx, "path"));
                        }))
                )
                .then(literal("texture")
                        .then(argument("path", StringArgumentType.greedyString()).executes(ctx -> {
                            if (!gate(ctx.getSource())) return 0;
                            return uploadTexture(StringArgumentType.getString(ctx, "path"));
                        }))
                )
                .then(literal("self").executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    return applySelf();
                }))
                .then(literal("player")
                        .then(argument("nick", StringArgumentType.word()).suggests(ONLINE).executes(ctx -> {
                            if (!gate(ctx.getSource())) return 0;
                            return applyPlayer(StringArgumentType.getString(ctx, "nick"));
                        }))
                )
                .then(literal("off").executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    // A null nick means the caller's own disguise is removed.
                    return off(null);
                }).then(argument("nick", StringArgumentType.word()).suggests(ONLINE).executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    return off(StringArgumentType.getString(ctx, "nick"));
                })))
                .then(literal("clearall").executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    // Clears every disguise this client has applied; the audit entry is written
                    // after the chat confirmation.
                    DisguiseState.clearAll();
                    chat("Wyczyszczono wszystkie nalozone disguise.", class_124.field_1080);
                    AuditLog.log("[CustomContent] /disguise clearall");
                    return 1;
                }))
                .then(literal("slim").executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    // Only records the arm style in shared state. Disguises that are already
                    // applied are not touched by this line.
                    DisguiseState.lastSlim = true;
                    chat("Tryb skory: SLIM (cienkie ramiona).", class_124.field_1068);
                    return 1;
                }))
                .then(literal("wide").executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    DisguiseState.lastSlim = false;
                    chat("Tryb skory: WIDE (klasyczne ramiona).", class_124.field_1068);
                    return 1;
                }))
                .then(literal("scale")
                        .then(argument("v", FloatArgumentType.floatArg(0.05f, 10f)).executes(ctx -> {
                            if (!gate(ctx.getSource())) return 0;
                            // The value is already limited to 0.05 to 10 by the floatArg bounds,
                            // so Brigadier rejects 0 or 20 before this runs.
                            DisguiseState.lastScale = FloatArgumentType.getFloat(ctx, "v");
                            chat("Skala modelu GEO: " + DisguiseState.lastScale, class_124.field_1068);
                            return 1;
                        }))
                )
                .then(literal("list").executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    return list();
                }))
                .then(literal("status").executes(ctx -> status()))
                .then(literal("calib")
                        .then(argument("field", StringArgumentType.word())
                                .then(argument("value", FloatArgumentType.floatArg()).executes(ctx -> {
                                    // The field name is free text here and is checked only inside
                                    // calib().
                                    if (!gate(ctx.getSource())) return 0;
                                    return calib(StringArgumentType.getString(ctx, "field"),
                                            FloatArgumentType.getFloat(ctx, "value"));
                                })))
                )
        );
    }

    // ===== Upload =====
    static int uploadSkin(String path) {
        // Checks run in order: readable file, then PNG signature. Each failure returns 0 before
        // any thread starts.
        byte[] b = readFile(path);
        if (b == null) { chat("Nie moge odczytac pliku: " + path, class_124.field_1061); return 0; }
        if (!AssetStore.looksLikePng(b)) { chat("To nie jest PNG.", class_124.field_1061); return 0; }
        // The callback runs on the client thread after the upload ends; a null id means the upload
        // failed.
        uploadAsync(b, "SKIN", fileName(path), id -> {
            if (id == null) { chat("Upload skory nieudany (patrz log).", class_124.field_1061); return; }
            DisguiseState.lastTextureId = id;
            // Clears the model id so a skin upload is never paired with an earlier GEO model.
            DisguiseState.lastGeoId = "";
            DisguiseState.lastKind = "SKIN";
            chat("Wgrano skore (" + AssetStore.shortId(id) + "). Uzyj /disguise self albo /disguise player <nick>.", class_124.field_1060);
        });
        // This message usually appears before the result, and returning 1 means only that the
        // upload started, not that it succeeded.
        chat("Wysylam skore...", class_124.field_1080);
        return 1;
    }

    static int uploadTexture(String path) {
        byte[] b = readFile(path);
        if (b == null) { chat("Nie moge odczytac pliku: " + path, class_124.field_1061); return 0; }
        if (!AssetStore.looksLikePng(b)) { chat("To nie jest PNG.", class_124.field_1061); return 0; }
        // Unlike a skin, a texture leaves lastKind and lastGeoId alone, so it can be paired with a
        // model uploaded before or after it.
        uploadAsync(b, "TEXTURE", fileName(path), id -> {
            if (id == null) { chat("Upload tekstury nieudany.", class_124.field_1061); return; }
            DisguiseState.lastTextureId = id;
            chat("Wgrano teksture modelu (" + AssetStore.shortId(id) + "). Teraz /disguise geojson <plik>.", class_124.field_1060);
        });
        chat("Wysylam teksture...", class_124.field_1080);
        return 1;
    }

    static int uploadGeo(String path) {
        byte[] b = readFile(path);
        if (b == null) { chat("Nie moge odczytac pliku: " + path, class_124.field_1061); return 0; }
        if (!AssetStore.looksLikeJson(b)) { chat("To nie wyglada na JSON (.geo.json).", class_124.field_1061); return 0; }
        // Parsing here only validates the file locally and the result is discarded. Any Throwable
        // aborts, and its message is shown in chat.
        try { GeoModelParser.parse(b); }
        catch (Throwable t) { chat("Model sie nie parsuje: " + t.getMessage(), class_124.field_1061); return 0; }
        uploadAsync(b, "GEO", fileName(path), id -> {
            if (id == null) { chat("Upload modelu nieudany.", class_124.field_1061); return; }
            DisguiseState.lastGeoId = id;
            DisguiseState.lastKind = "GEO";
            // Assumes lastTextureId is never null, since isEmpty() is called on it directly.
            String tex = DisguiseState.lastTextureId;
            chat("Wgrano model (" + AssetStore.shortId(id) + ")." + (tex.isEmpty() ? " UWAGA: brak tekstury - najpierw /disguise texture <plik.png>." : " Uzyj /disguise self / player."),
                    tex.isEmpty() ? class_124.field_1054 : class_124.field_1060);
        });
        chat("Wysylam model...", class_124.field_1080);
        return 1;
    }

    // /disguise bbmodel <plik> — Blockbench .bbmodel: wgrywa model i jego OSADZONA teksture.
    static int uploadBbmodel(String path) {
        byte[] b = readFile(path);
        if (b == null) { chat("Nie moge odczytac pliku: " + path, class_124.field_1061); return 0; }
        if (!AssetStore.looksLikeJson(b)) { chat("To nie wyglada na .bbmodel (JSON).", class_124.field_1061); return 0; }
        try { GeoModelParser.parse(b); }
        catch (Throwable t) { chat("Model sie nie parsuje: " + t.getMessage(), class_124.field_1061); return 0; }
        // The embedded texture is extracted before the thread starts and captured as final, so the
        // callback can use it.
        final byte[] tex = GeoModelParser.extractEmbeddedTexture(b);
        uploadAsync(b, "GEO", fileName(path), geoId -> {
            if (geoId == null) { chat("Upload modelu nieudany.", class_124.field_1061); return; }
            DisguiseState.lastGeoId = geoId;
            DisguiseState.lastKind = "GEO";
            if (tex != null && AssetStore.looksLikePng(tex)) {
                // The texture upload starts only after the model id arrives, which gives two
                // sequential uploads. For the path robot.bbmodel the texture is sent as
                // robot.bbmodel.png.
                uploadAsync(tex, "TEXTURE", fileName(path) + ".png", texId -> {
                    if (texId != null) {
                        DisguiseState.lastTextureId = texId;
                        chat("Wgrano model + osadzona teksture. Uzyj /disguise self / player.", class_124.field_1060);
                    } else {
                        // The model id has already been stored, so on this path lastTextureId
                        // keeps whatever earlier texture it held.
                        chat("Model wgrany, ale tekstura nieudana - dograj /disguise texture <png>.", class_124.field_1054);
                    }
                });
            } else {
                chat("Wgrano model (bez osadzonej tekstury). Dograj /disguise texture <png>.", class_124.field_1054);
            }
        });
        chat("Wysylam .bbmodel...", class_124.field_1080);
        return 1;
    }

    // ===== Apply =====
    private static int applySelf() {
        class_310 mc = class_310.method_1551();
        // Fails early when there is no player, because the UUID comes from
        // class_310.method_1551().field_1724.
        if (mc.field_1724 == null) { chat("Brak gracza.", class_124.field_1061); return 0; }
        // A texture id is needed even for GEO disguises; a model with no texture cannot be
        // applied.
        if (DisguiseState.lastTextureId.isEmpty()) { chat("Najpierw wgraj skore/teksture.", class_124.field_1061); return 0; }
        DisguiseState.applyLast(mc.field_1724.method_5667());
        AuditLog.log("[CustomContent] /disguise self (" + DisguiseState.lastKindDesc() + ")");
        // The three-second figure is only text; nothing in this method waits or checks it.
        chat("Nalozono disguise na siebie. Wszyscy z modem zobacza za ~3s.", class_124.field_1060);
        return 1;
    }

    private static int applyPlayer(String nick) {
        // resolveUuid also accepts self or me, so /disguise player me behaves like /disguise self.
        UUID t = resolveUuid(nick);
        if (t == null) { chat("Nie znaleziono gracza online: " + nick, class_124.field_1061); return 0; }
        if (DisguiseState.lastTextureId.isEmpty()) { chat("Najpierw wgraj skore/teksture.", class_124.field_1061); return 0; }
        DisguiseState.applyLast(t);
        AuditLog.log("[CustomContent] /disguise player " + nick + " (" + DisguiseState.lastKindDesc() + ")");
        chat("Nalozono disguise na " + nick + ". Wszyscy z modem zobacza za ~3s.", class_124.field_1060);
        return 1;
    }

    private static int off(String nick) {
        class_310 mc = class_310.method_1551();
        if (nick == null) {
            // With no player it returns 0 without any chat message, and no audit entry is written.
            if (mc.field_1724 == null) return 0;
            DisguiseState.clear(mc.field_1724.method_5667());
            chat("Zdjeto disguise z siebie.", class_124.field_1080);
        } else {
            UUID t = resolveUuid(nick);
            if (t == null) { chat("Nie znaleziono gracza online: " + nick, class_124.field_1061); return 0; }
            DisguiseState.clear(t);
            chat("Zdjeto disguise z " + nick + ".", class_124.field_1080);
        }
        // Reached only after a clear actually ran, so failed lookups never reach the audit log.
        AuditLog.log("[CustomContent] /disguise off " + (nick == null ? "self" : nick));
        return 1;
    }

    private static int list() {
        // AssetStore.list() is called once for the count and again for the loop.
        chat("Wgrane assety (" + AssetStore.list().size() + "):", class_124.field_1075);
        for (AssetStore.Entry e : AssetStore.list())
            chat("  " + e.kind + "  " + AssetStore.shortId(e.id) + "  " + e.fileName + "  (" + e.size + " B)", class_124.field_1080);
        // Counts the disguises this client has applied, not every disguise that is visible.
        chat("Aktualnie nalozone przeze mnie: " + DisguiseState.count(), class_124.field_1075);
        chat("Kalibracja GEO: " + GeoCalibration.describe(), class_124.field_1062);
        return 1;
    }

    /**
     * /disguise status — pelna diagnostyka sync re-skinow i disguise. Pokazuje DLACZEGO
     * cos sie nie pojawia (zgoda RODO / admin / serwer / asset brakujacy).
     */
    private static int status() {
        // Reads the four conditions separately so the report shows each one, even though gate()
        // stops at the first failure. The module flag, the admin flag and the server check match
        // gate().
        boolean consent = Consent.given();
        boolean enabled = CustomContentModule.INSTANCE.isEnabled();
        boolean admin = Permissions.adminAllowed();
        boolean server = CustomContentServerGate.isOnSupportedServer();
        chat("=== Custom Content STATUS ===", class_124.field_1075);
        chat("zgoda RODO: " + (consent ? "TAK" : "NIE")
                + " | modul: " + (enabled ? "ON" : "OFF")
                + " | admin: " + (admin ? "TAK" : "NIE")
                + " | serwer OK: " + (server ? "TAK" : "NIE"),
                (consent && enabled && server) ? class_124.field_1060 : class_124.field_1061);
        // Only the missing consent or the wrong server is explained below. The summary line's
        // colour also ignores the admin flag.
        if (!consent) chat("-> Sync WYLACZONY: brak zgody RODO. Zaakceptuj zgode (menu prywatnosci), inaczej nie zobaczysz cudzych re-skinow/disguise.", class_124.field_1061);
        if (!server) chat("-> Sync WYLACZONY: nie jestes na serwerze spolecznosci.", class_124.field_1061);
        chat("re-skiny itemow: moje=" + ItemReskinState.view().size()
                + ", od innych (sync)=" + ItemReskinState.syncedView().size(), class_124.field_1068);
        // Lista synced re-skinow + czy asset jest + czy handler gotowy
        for (Map.Entry<String, ItemReskinState.Reskin> en : ItemReskinState.syncedView().entrySet()) {
            ItemReskinState.Reskin r = en.getValue();
            boolean hasGeo = AssetStore.has(r.geoId);
            boolean hasTex = AssetStore.has(r.textureId);
            boolean ready = false;
            // Any exception from handleFor is swallowed and counts as not ready, so one broken
            // reskin cannot stop the listing.
            try { ready = ItemRuntime.handleFor(en.getKey()) != null; } catch (Throwable ignored) {}
            chat("  " + en.getKey() + " -> geo:" + (hasGeo ? "OK" : "BRAK") + " tex:" + (hasTex ? "OK" : "BRAK")
                    + " gotowy:" + (ready ? "OK" : "NIE") + (r.name != null && !r.name.isEmpty() ? " nazwa='" + r.name + "'" : ""),
                    ready ? class_124.field_1060 : class_124.field_1054);
        }
        // Printed only when no synced reskins exist, after the loop has listed nothing.
        if (ItemReskinState.syncedView().isEmpty())
            chat("  (brak zsynchronizowanych re-skinow od innych - jesli inni je nalozyli, to znaczy ze Twoj sync nie dziala: patrz wyzej)", class_124.field_1054);
        return 1;
    }

    /**
     * Kalibracja wizualna modelu GEO — dobierz pola az model wyglada poprawnie.
     * Pola: extraYaw (obrot °), yOffset (przesuniecie w pionie), scaleMul (skala ×,
     * wartosc <= 0 daje 1), flipXY (0/1 — odwraca osie X/Y modelu).
     */
    private static int calib(String field, float v) {
        // Uses a case-insensitive match with Locale.ROOT, so ScaleMul and SCALE both reach the
        // same case, and each field has a short alias.
        switch (field.toLowerCase(Locale.ROOT)) {
            case "extrayaw", "yaw" -> GeoCalibration.extraYaw = v;
            case "yoffset", "y" -> GeoCalibration.yOffset = v;
            // A zero or negative multiplier resets to 1; for example -2 is stored as 1.
            case "scalemul", "scale" -> GeoCalibration.scaleMul = v <= 0f ? 1f : v;
            // Any non-zero value turns the flip on, so 0.5 enables it and only 0 disables it.
            case "flipxy", "flip" -> GeoCalibration.flipXY = v != 0f;
            default -> {
                chat("Pola: extraYaw | yOffset | scaleMul | flipXY(0/1)", class_124.field_1054);
                // An unknown field changes nothing, prints the valid names and returns 0.
                return 0;
            }
        }
        chat("Kalibracja: " + GeoCalibration.describe(), class_124.field_1060);
        return 1;
    }

    private static void openGui() {
        // Opening the screen is queued with execute instead of being done directly, so it happens
        // on the client thread after the command returns.
        class_310.method_1551().execute(() ->
                class_310.method_1551().method_1507(new DisguiseScreen()));
    }

    // ===== helpery =====
    private static boolean gate(FabricClientCommandSource src) {
        // The checks run in this order, and only the first failure is reported.
        if (!CustomContentModule.INSTANCE.isEnabled()) {
            // Uses the command source's feedback rather than chat(), so the message is sent
            // directly instead of being queued.
            feedback(src, "[Custom Content] brak polaczenia z serwerem uprawnien / zgody.", class_124.field_1061);
            return false;
        }
        if (!Permissions.adminAllowed()) {
            feedback(src, "[Custom Content] disguise moze nakladac tylko ranga ADMIN.", class_124.field_1061);
            return false;
        }
        if (!CustomContentServerGate.isOnSupportedServer()) {
            feedback(src, "[Custom Content] disguise dziala tylko na serwerze spolecznosci.", class_124.field_1061);
            return false;
        }
        return true;
    }

    private static byte[] readFile(String path) {
        try {
            // Blank or null paths return null, and the caller reports the file as unreadable.
            if (path == null || path.trim().isEmpty()) return null;
            String p = path.trim();
            // Strips one pair of matching outer quotes, so "C:\skins\a.png" becomes
            // C:\skins\a.png. A lone quote character makes substring throw, and the catch turns
            // that into null.
            if ((p.startsWith("\"") && p.endsWith("\"")) || (p.startsWith("'") && p.endsWith("'")))
                p = p.substring(1, p.length() - 1);
            Path file = Path.of(p);
            // A relative path is resolved against class_310.method_1551().field_1697, so a.png is
            // looked up in that directory.
            if (!file.isAbsolute()) file = class_310.method_1551().field_1697.toPath().resolve(p);
            if (!Files.isRegularFile(file)) return null;
            // The size is checked before reading so large files are never loaded. The limit is
            // 4194304 bytes (4 × 1024 × 1024), and a file of exactly that size passes.
            if (Files.size(file) > 4194304L) {
                chat("Plik za duzy (max 4194304 B).", class_124.field_1061);
                return null;
            }
            // Any IO or path error below is caught and returns null, which callers treat as an
            // unreadable file.
            return Files.readAllBytes(file);
        } catch (Throwable t) { return null; }
    }

    /**
     * Produces the name sent with the upload, with null falling back to asset.
     */
    private static String fileName(String path) {
        if (path == null) return "asset";
        String p = path.trim();
        if ((p.startsWith("\"") && p.endsWith("\"")) || (p.startsWith("'") && p.endsWith("'"))) p = p.substring(1, p.length() - 1);
        // Backslashes are turned into slashes so Windows and Unix paths split the same way:
        // skins\robot.png gives robot.png, and a bare robot.png is returned unchanged.
        p = p.replace('\\', '/');
        int i = p.lastIndexOf('/');
        return i >= 0 ? p.substring(i + 1) : p;
    }

    /**
     * A new thread is started for each upload, and uploads are not queued. Two quick commands can
     * finish in either order, and the later callback overwrites DisguiseState.
     */
    private static void uploadAsync(byte[] b, String kind, String fileName, Consumer<String> onDone) {
        Thread t = new Thread(() -> {
            String id = AssetSync.upload(b, kind, fileName);
            // The id, including a null on failure, is handed back to the client thread so
            // callbacks can update state and chat without locking.
            class_310.method_1551().execute(() -> onDone.accept(id));
        }, "EP-CustomContentUpload");
        // As a daemon thread, an unfinished upload does not keep the JVM running on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Rozwiazuje nick gracza online -> UUID. "self" / "me" -> wlasny. null jesli brak. */
    private static UUID resolveUuid(String nick) {
        class_310 mc = class_310.method_1551();
        // A null nick gives null without touching the client state.
        if (nick == null) return null;
        // self and me match in any case and give the caller's UUID, or null when there is no
        // player.
        if (nick.equalsIgnoreCase("self") || nick.equalsIgnoreCase("me"))
            return mc.field_1724 != null ? mc.field_1724.method_5667() : null;
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null) return null;
        // Scans the player list in order and returns the first name that matches ignoring case, so
        // Steve and steve resolve to the same entry.
        for (class_640 e : mc.field_1724.field_3944.method_2880()) {
            String n = e.method_2966().getName();
            if (n != null && n.equalsIgnoreCase(nick)) return e.method_2966().getId();
        }
        return null;
    }

    /**
     * Safe to call from the upload thread because the message is queued with execute. If no player
     * exists when it runs, the message is dropped silently.
     */
    static void chat(String msg, class_124 color) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (mc.field_1724 != null)
                mc.field_1724.method_7353(class_2561.method_43470(msg).method_27692(color), false);
        });
    }

    /**
     * Replies through the command source immediately rather than going through the chat queue.
     */
    private static void feedback(FabricClientCommandSource src, String msg, class_124 color) {
        src.sendFeedback(class_2561.method_43470(msg).method_27692(color));
    }
}

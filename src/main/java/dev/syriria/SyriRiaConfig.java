package dev.syriria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Konfiguracja TP Hover. Przechowywana w katalogu config jako syriria.json
 * commandTemplate: szablon komendy. {name} zostanie zastapione nickiem.
 *   Przykladowe ustawienia:
 *     - "tp {name}"
 *     - "teleport {name}"
 *     - "tphere {name}"
 *     - "warp {name}"
 */
public class SyriRiaConfig {

    /**
     * Pretty printing keeps syriria.json readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Szablon komendy. {name} = nick gracza. */
    public String commandTemplate = "tp {name}";

    /** Pokazywac kliknieta komende w chacie (do weryfikacji). */
    public boolean logToChat = true;

    /** Preferowac nazwe encji przy ustalaniu nicku. Default ON. */
    public boolean preferEntityName = true;

    /** Debug rozpoznawania nazw. */
    public boolean debugNames = false;

    /** Regex do wycinania z poczatku nicku (np. "\\[.*?\\]\\s*"). Empty = nie aplikuj. */
    public String stripPrefixPattern = "";
    /** Regex do wycinania z konca nicku (np. "\\s*\\(.*?\\)$"). Empty = nie aplikuj. */
    public String stripSuffixPattern = "";

    /** Ukrywanie ponizej wysokosci adminHideBelowY (domyslnie ON). */
    public boolean adminHide = true;
    /**
     * Y threshold used with adminHide. The default is -52.
     */
    public int adminHideBelowY = -52;

    /** Zablokuj F3 (Minecraft debug hud). */
    public boolean blockF3 = false;

    /** Ukryj tytuly streamow. */
    public boolean hideStreamTitles = false;

    /** Ukryj graczy w promieniu hideRadius. */
    public boolean hidePlayers = false;
    public int hideRadius = 8;
    public boolean hideBoundary = false;

    public boolean hideNicks = true;
    public boolean boundaryShowSelf = true;

    public boolean muteHidden = true;

    /** ID peleryny. */
    public String capeId = "";

    /** Wyswietlanie streamerow (fioletowy glow). Default ON. */
    public boolean showStreamers = true;

    /** Customowy tablist pod TAB (TP / info). Default ON. */
    public boolean customTab = true;

    /** Tryb wiadomosci [FAWE]: "show", "hide" albo "replace". */
    public String faweMode = "replace";

    /** Pozwala scroll-klikiem otwierac panel PlayerInfoScreen. */
    public boolean scrollClick = true;

    /** Pokazuj czerwona kropke przy graczach z modem Extreme Admin Plus (tylko MOD). */
    public boolean showModDot = true;

    // --- Zapisane zgody ---
    public int consentVersion = 0;
    public boolean oMenuUsed = false;
    public String nadzorAcceptedSig = "";

    // --- Szablony komend panelu gracza ({name} = nick) ---
    public String cmdGlossy   = "glossy {name}";
    public String cmdTp       = "tp {name}";
    public String cmdTphere   = "tphere {name}";
    public String cmdKill     = "kill {name}";
    public String cmdPov      = "vcam {name}";
    public String cmdInvsee   = "invsee {name}";
    public String cmdEcsee    = "ecsee {name}";
    /**
     * Placeholders other than {name} are not handled by buildCommand in this class.
     */
    public String cmdMute = "mute {name} {czas} {powod}";
    public String cmdKick = "kick {name} {powod}";
    public String cmdBan  = "ban {name} {ipban} {czas} {powod}";
    public String cmdHistory  = "punishhistory {name}";
    public String cmdMulti    = "multikonta {name}";
    public String cmdVoiceMute   = "voicemoderate add {name} {minuty}";
    public String cmdVoiceMutePerm = "voicemoderate add {name}";
    public String cmdVoiceUnmute = "voicemoderate remove {name}";

    private static SyriRiaConfig instance;

    /**
     * Loaded lazily on first use. The same instance is shared and changed by all callers, and
     * save() writes it back.
     */
    public static SyriRiaConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("syriria.json");
    }

    /**
     * Gson builds the object through the no-argument constructor, so fields missing from an older
     * file keep the defaults declared above.
     */
    private static SyriRiaConfig load() {
        Path p = path();
        if (Files.exists(p)) {
            try {
                String json = Files.readString(p);
                SyriRiaConfig cfg = GSON.fromJson(json, SyriRiaConfig.class);
                // An empty file parses to null and falls through to fresh defaults.
                if (cfg != null) return cfg;
            } catch (IOException | JsonParseException e) {
                System.err.println("[Extreme Plus] Failed to load config: " + e);
            }
        }
        SyriRiaConfig cfg = new SyriRiaConfig();
        // Defaults are written out at once, so the file exists after the first load. A read
        // failure therefore overwrites it with defaults.
        cfg.save();
        return cfg;
    }

    public void save() {
        try {
            Files.writeString(path(), GSON.toJson(this));
        } catch (IOException e) {
            System.err.println("[Extreme Plus] Failed to save config: " + e);
        }
    }

    public String buildCommand(String name) {
        // Every occurrence of {name} is replaced. A template without it gives the same command for
        // any player.
        return commandTemplate.replace("{name}", name);
    }
}

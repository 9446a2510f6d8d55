/*
 * Checks the update endpoint on a daemon thread and publishes the result through volatile static
 * fields that UI code reads for the chat notice, the join block and the title-screen line. The
 * flow runs checkAsync, check, compareVersions, download, then removeOldJarOnExit. status moves
 * from CHECKING to UP_TO_DATE, or through DOWNLOADING to DOWNLOADED, and any exception on the way
 * sets FAILED.
 */
package com.rentelin.nametagmod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Automatyczna aktualizacja moda: update.php podaje najnowsza wersje (kanal stabilny albo DEV dla
 * testerow, flaga wymaganej aktualizacji, adres jara), nowszy jar jest pobierany do mods/ i
 * instaluje sie po restarcie (stary jar jest usuwany przy wyjsciu z gry).
 */
public final class Updater {
    public enum Status { IDLE, CHECKING, UP_TO_DATE, DOWNLOADING, DOWNLOADED, FAILED }

    private static final String CHECK_URL = "https://updates.example/update.php";

    public static volatile Status status = Status.IDLE;
    public static volatile String fromVersion = NametagModClient.MOD_VERSION;
    public static volatile String toVersion = "";
    public static volatile int percent = 0;
    public static volatile boolean outdated = false;
    public static volatile boolean devChannel = false;
    public static volatile boolean mandatory = false;
    /**
     * This flag is set once the notice has been printed, so tickChatNotice prints it at most once
     * per process.
     */
    private static boolean chatNoticeShown = false;

    private Updater() {}

    /**
     * The check runs off the calling thread so that the network calls, including the two-minute
     * download timeout, do not stall the caller.
     */
    public static void checkAsync() {
        Thread t = new Thread(Updater::check, "EP-Updater");
        t.setDaemon(true);
        t.start();
    }

    private static void check() {
        status = Status.CHECKING;
        try {
            HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL).build();
            // Nick i UUID (kanal DEV testerow) tylko za zgoda; bez niej sama wersja.
            String url = EpHttp.url(CHECK_URL) + "?ver=" + EpHttp.enc(fromVersion)
                    + (Consent.given() ? "&" + EpHttp.who() : "")
                    + "&t=" + System.currentTimeMillis();
            HttpResponse<String> resp = http.send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) throw new IllegalStateException("HTTP " + resp.statusCode());
            JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
            String latest = json.has("version") ? json.get("version").getAsString() : "";
            // A missing or empty version counts as up to date, as does an equal or older one. For
            // example, latest "1.2.0-dev" against current "1.2.0" compares as -1.
            if (latest.isEmpty() || compareVersions(latest, fromVersion) <= 0) {
                status = Status.UP_TO_DATE;
                AuditLog.log("Update check: up to date (" + fromVersion + ")");
                return;
            }
            toVersion = latest;
            mandatory = json.has("mandatory") && json.get("mandatory").getAsBoolean();
            devChannel = json.has("dev") && json.get("dev").getAsBoolean();
            // outdated and mandatory are set before the download starts. blockingActive can
            // therefore be true even if the download later fails, in which case blockMessage falls
            // back to its manual-download text.
            outdated = true;
            AuditLog.log("Update available: " + fromVersion + " -> " + latest
                    + (mandatory ? " (mandatory)" : "") + (devChannel ? " (DEV)" : ""));
            // Once a newer version is reported, a missing "url" throws here and ends in FAILED.
            download(http, json.get("url").getAsString());
        } catch (Exception e) {
            status = Status.FAILED;
            AuditLog.log("Update failed (" + e + ")");
        }
    }

    /** Pobiera jar do mods/ (plik .part, potem zmiana nazwy), z postepem w {@link #percent}. */
    private static void download(HttpClient http, String url) throws Exception {
        status = Status.DOWNLOADING;
        Path mods = class_310.method_1551().field_1697.toPath().resolve("mods");
        Files.createDirectories(mods);
        Path target = mods.resolve("nametagmod-" + toVersion + ".jar");
        // The body is written under the .part name first, so the final .jar name exists only after
        // the whole file has been received and moved.
        Path part = mods.resolve("nametagmod-" + toVersion + ".jar.part");
        HttpResponse<InputStream> resp = http.send(HttpRequest.newBuilder(URI.create(EpHttp.url(url)))
                .timeout(Duration.ofMinutes(2)).GET().build(), HttpResponse.BodyHandlers.ofInputStream());
        if (resp.statusCode() != 200) throw new IllegalStateException("download HTTP " + resp.statusCode());
        // This is -1 when the header is absent. percent then stays unchanged during the loop and
        // jumps to 100 after the move.
        long total = resp.headers().firstValueAsLong("Content-Length").orElse(-1L);
        try (InputStream in = resp.body(); OutputStream out = Files.newOutputStream(part)) {
            byte[] buf = new byte[16384];
            long done = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                // The multiplication is done in long before dividing. For example, 8192 of 32768
                // bytes gives 25.
                if (total > 0) percent = (int) (done * 100 / total);
            }
        }
        // REPLACE_EXISTING overwrites an earlier download of the same version.
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
        percent = 100;
        removeOldJarOnExit(target);
        status = Status.DOWNLOADED;
        AuditLog.log("Update downloaded: " + target);
    }

    /** Biezacy jar moda (gdy gra dziala z jara w mods/) znika przy wyjsciu, by nie bylo dwoch wersji. */
    private static void removeOldJarOnExit(Path fresh) {
        try {
            Path self = Path.of(Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // The hook is added only when the running code is a regular jar file in the same mods
            // directory and is not the new jar itself. A run from class directories is skipped.
            if (!Files.isRegularFile(self) || !self.getParent().equals(fresh.getParent()) || self.equals(fresh)) return;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try { Files.deleteIfExists(self); } catch (Exception ignored) {}
            }, "EP-UpdaterCleanup"));
        } catch (Exception ignored) {}
    }

    /** Raz na sesje, w swiecie: notatka o aktualizacji na czacie. */
    public static void tickChatNotice() {
        if (chatNoticeShown || !outdated) return;
        class_310 mc = class_310.method_1551();
        // This waits until a player and HUD exist. The flag is set only after that, so earlier
        // ticks simply retry.
        if (mc.field_1724 == null || mc.field_1705 == null) return;
        chatNoticeShown = true;
        // The notice uses one colour for a mandatory update and another for an optional one.
        mc.field_1705.method_1743().method_1812(Broadcast.epGradient()
                .method_10852(class_2561.method_43470(" » " + noticeText())
                        .method_27692(mandatory ? class_124.field_1061 : class_124.field_1054)));
    }

    private static String noticeText() {
        // The DEV text takes precedence over the mandatory text.
        if (devChannel) return "Wersja testowa (DEV) " + toVersion + ": zrestartuj grę";
        if (mandatory) return "Wymagana aktualizacja: " + toVersion + " (zrestartuj grę)";
        return "Aktualizacja " + toVersion + ": zainstaluje się po restarcie";
    }

    /** Wymagana aktualizacja czeka: wejscie na serwer zablokowane. */
    public static boolean blockingActive() {
        return outdated && mandatory;
    }

    public static class_2561 blockMessage() {
        String how = switch (status) {
            case DOWNLOADED -> "Nowa wersja zostala pobrana - zrestartuj Minecraft.";
            case DOWNLOADING -> "Trwa pobieranie (" + percent + "%) - po zakonczeniu zrestartuj Minecraft.";
            // The default case covers FAILED and also the IDLE, CHECKING and UP_TO_DATE states.
            default -> "Automatyczne pobranie nie powiodlo sie - pobierz ja recznie ze strony moda.";
        };
        return class_2561.method_43470("Wymagana aktualizacja Extreme Plus " + toVersion
                + " (masz " + fromVersion + ").\n\n" + how);
    }

    public static boolean hasStartupNotice() {
        return outdated || status == Status.FAILED;
    }

    /** Linia na dole ekranu tytulowego. */
    public static String startupLine() {
        return switch (status) {
            case DOWNLOADING -> "Pobieram aktualizacje " + toVersion + "... " + percent + "%";
            case DOWNLOADED -> "Aktualizacja " + toVersion + " pobrana - zrestartuj gre";
            case FAILED -> "Aktualizacja nieudana - pobierz Extreme Plus recznie";
            // null means no line is drawn, which is the case in IDLE, CHECKING and UP_TO_DATE.
            default -> null;
        };
    }

    public static int startupColor() {
        return switch (status) {
            // The colours are ARGB values with full alpha. The default colour serves DOWNLOADING
            // and every other status.
            case DOWNLOADED -> 0xFF8AFF8A;
            case FAILED -> 0xFFFF6060;
            default -> 0xFFFFC24A;
        };
    }

    /** Czy wersja jest juz wydana: nie nowsza niz najnowsza znana (biezaca albo z update.php). */
    public static boolean isReleased(String version) {
        // With current version 1.2.0 and an update to 1.3.0 found, isReleased("1.3.0") is true and
        // isReleased("1.3.1") is false.
        String latest = outdated ? toVersion : fromVersion;
        return compareVersions(version, latest) <= 0;
    }

    /**
     * Porownanie wersji: liczby kolejnych czlonow ("1.10.0" > "1.9.2"); brakujacy czlon = 0;
     * przy rownych liczbach wersja z dopiskiem ("1.2.0-dev") jest starsza od wydania.
     */
    static int compareVersions(String a, String b) {
        // Each string is split at the first "-", "+" or space into at most two parts, so a length
        // of 1 means the version has no suffix.
        String[] pa = a.split("[-+ ]", 2), pb = b.split("[-+ ]", 2);
        String[] na = pa[0].split("\\."), nb = pb[0].split("\\.");
        for (int i = 0; i < Math.max(na.length, nb.length); i++) {
            // For "1.10.0" against "1.9.2", the first members are 1 and 1, then 10 against 9
            // returns positive.
            int c = Long.compare(num(na, i), num(nb, i));
            if (c != 0) return c;
        }
        // Boolean.compare(true, false) is 1, so "1.2.0" beats "1.2.0-dev". Two suffixed versions
        // with equal numbers compare as 0 whatever the suffix text is.
        return Boolean.compare(pa.length == 1, pb.length == 1);
    }

    private static long num(String[] parts, int i) {
        if (i >= parts.length) return 0;
        // Non-digit characters are stripped, so "3rc" becomes 3. A member with no digits, or one
        // too long for a long, yields 0.
        try { return Long.parseLong(parts[i].replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }
}

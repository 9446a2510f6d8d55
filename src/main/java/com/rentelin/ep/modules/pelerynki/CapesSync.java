/*
 * Uploads the player's chosen cape under the "capes" key through EpPoll.push on one daemon thread.
 * Each pass compares the configured cape with the last successful upload. It pushes only when they
 * differ, consent is given and the module is enabled. The thread then waits up to 3 s on the WAKE
 * monitor, which choose notifies, so a new choice goes out without waiting for the timeout.
 */
package com.rentelin.ep.modules.pelerynki;

import com.google.gson.JsonObject;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.EpPoll;

import dev.syriria.SyriRiaConfig;

import java.net.http.HttpClient;
import java.time.Duration;

/** Moja peleryna (SyriRiaConfig.capeId) idzie na sync.php (klucz "capes") na starcie i po kazdej zmianie. */
public final class CapesSync {
    public static final String KEY = "capes";
    private static final long INTERVAL_MS = 3000;
    private static final Object WAKE = new Object();
    private static volatile boolean started = false;
    /** Ostatnio wyslany wybor; null = jeszcze nic, wiec pierwszy cykl wysyla zapisany wybor. */
    private static volatile String lastSent = null;

    private CapesSync() {}

    /** Wybor peleryny ("" = bez peleryny): zapis w syriria.json i wysylka od razu. */
    public static void choose(String capeId) {
        SyriRiaConfig cfg = SyriRiaConfig.get();
        cfg.capeId = capeId == null ? "" : capeId;
        cfg.save();
        // The notify comes after the save, so the woken loop reads the new id. If the loop is not
        // waiting at that moment, the notify is lost, but the next 3 s timeout still picks the
        // change up.
        synchronized (WAKE) { WAKE.notifyAll(); }
    }

    /** Startuje watek EP-CapesSync (raz). */
    public static synchronized void start() {
        if (started) return;
        started = true;
        Thread t = new Thread(CapesSync::loop, "EP-CapesSync");
        t.setDaemon(true);
        t.start();
    }

    private static void loop() {
        HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        while (true) {
            String cape = SyriRiaConfig.get().capeId;
            // A failed push leaves lastSent unchanged, so the same cape is retried on every cycle
            // until the server answers 200.
            if (!cape.equals(lastSent) && Consent.given() && PelerynkiModule.INSTANCE.isEnabled()) push(http, cape);
            try {
                synchronized (WAKE) { WAKE.wait(INTERVAL_MS); }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void push(HttpClient http, String cape) {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("cape", cape);
            int code = EpPoll.push(http, KEY, "", o.toString(), 10);
            if (code != 200) { AuditLog.log("[Pelerynki] sync.php HTTP " + code); return; }
            lastSent = cape;
            // After a successful upload, asking for an immediate poll brings the updated capes
            // section back without waiting for the next regular poll.
            EpPoll.pollNow();
        } catch (Exception e) {
            AuditLog.log("[Pelerynki] sync: " + e);
        }
    }
}

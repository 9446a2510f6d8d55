package com.rentelin.nametagmod;

import dev.syriria.SyriRiaConfig;

/**
 * Zgoda na przetwarzanie danych (RODO). Zapisana jako {@code SyriRiaConfig.consentVersion};
 * zgoda na starsza wersje tresci nie wystarcza.
 */
public final class Consent {
    /** Biezaca wersja tresci zgody ("NOWE (od wersji 2)" w ConsentScreen). */
    public static final int CURRENT_VERSION = 2;

    private Consent() {}

    public static boolean given() {
        // Uses >= so a newer stored version also counts. A stored 0 or 1 requires consenting
        // again.
        return SyriRiaConfig.get().consentVersion >= CURRENT_VERSION;
    }

    public static void accept() {
        SyriRiaConfig c = SyriRiaConfig.get();
        c.consentVersion = CURRENT_VERSION;
        // The version is saved before permissions are fetched, so Consent.given() is already true
        // for that fetch.
        c.save();
        AuditLog.log("Consent accepted (version " + CURRENT_VERSION + ")");
        // Bez zgody uprawnienia nie byly pobierane: pobierz je od razu, zeby panel nie czekal.
        Permissions.fetchAsync();
    }
}

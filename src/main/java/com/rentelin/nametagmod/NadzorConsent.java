package com.rentelin.nametagmod;

import com.rentelin.ep.modules.voice.VoiceServerGate;
import com.rentelin.nametagmod.client.NadzorConsentScreen;

import dev.syriria.SyriRiaConfig;

import net.minecraft.class_310;

/**
 * Gate zgody na nadzor MOD po stronie klienta.
 */
public final class NadzorConsent {
    private static final int TERMS_VERSION = 3;

    /** Sygnatura biezacych warunkow nadzoru: wersja warunkow, kto nadal nadzor i do kiedy. */
    public static String currentSig() {
        // Changing TERMS_VERSION, the granting admin or the end time gives a new signature, so any
        // earlier acceptance stops matching and the consent screen opens again.
        return "v" + TERMS_VERSION + "|" + Permissions.nadzorBy + "|" + Permissions.nadzorUntil;
    }

    /** true gdy uzytkownik zaakceptowal biezace warunki (lub nadzor nie jest aktywny). */
    public static boolean accepted() {
        // With supervision off there is nothing to accept, so this returns true whatever signature
        // is stored in the config.
        if (!Permissions.nadzor) return true; // brak nadzoru -> nie ma czego zatwierdzac
        return currentSig().equals(SyriRiaConfig.get().nadzorAcceptedSig);
    }

    public static void accept() {
        var c = SyriRiaConfig.get();
        // The stored signature is compared as a whole string in accepted(), so acceptance holds
        // only until any part of currentSig() changes.
        c.nadzorAcceptedSig = currentSig();
        c.save();
    }

    /** Wywolywane co tick klienta: na obslugiwanym serwerze, gdy nadzor jest aktywny, a biezace
     *  warunki nie zostaly zaakceptowane -> otworz ekran zgody. */
    public static void tick(class_310 client) {
        // No world is loaded yet, for example on the title or loading screens, so there is nothing
        // to gate.
        if (client.field_1687 == null) return;
        if (!Permissions.nadzor) return;
        if (!VoiceServerGate.isOnSupportedServer()) return;
        if (accepted()) return;
        // Nie nadpisuj innych otwartych ekranow - zgoda pojawi sie, gdy zaden ekran nie jest otwarty.
        if (client.field_1755 instanceof NadzorConsentScreen) return;
        // Other open screens are never replaced, so the prompt waits until no screen is open and
        // then shows on a later tick.
        if (client.field_1755 == null) {
            client.method_1507(new NadzorConsentScreen());
        }
    }

    private NadzorConsent() {}
}

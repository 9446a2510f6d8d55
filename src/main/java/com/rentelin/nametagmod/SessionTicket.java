package com.rentelin.nametagmod;

/** Ticket sesji wydany przez backend dla tego konta/urzadzenia. */
public final class SessionTicket {
    private SessionTicket() {}

    /** Ticket albo null, gdy go nie ma. */
    public static String get() {
        return null;
    }

    /** Powod braku ticketu ("reserved", "claimed", "revoked", ...); null = OK. */
    public static String status() {
        return null;
    }
}

package com.jalnotor.playtime;

/**
 * Prefixes every line with "[Playtime] ", which the load test compares exactly.
 */
public class Log {
    // Schreibt eine Meldung ins Server-Log (Standardausgabe)
    public static void ok(String message) {
        System.out.println("[Playtime] " + message);
    }
}

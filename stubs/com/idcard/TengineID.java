// Stand-in for the ticket/ID-card recognition SDK (com.idcard.TengineID): which recognition
// engine to run. Written from the app's callers.
package com.idcard;

public enum TengineID {
    /** Train ticket recognition. */
    TIDTICKET
}

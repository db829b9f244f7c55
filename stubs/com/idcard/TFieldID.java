// Stand-in for the ticket/ID-card recognition SDK (com.idcard.TFieldID): the fields read from a
// train ticket. Written from the app's callers.
package com.idcard;

public enum TFieldID {
    /** Departure station. */
    TIC_START,
    /** Arrival station. */
    TIC_END,
    /** Passenger name. */
    TIC_NAME,
    /** Seat, e.g. "05车12A号". */
    TIC_SEAT,
    /** Train number, e.g. "G101". */
    TIC_NUM,
    /** Departure time, e.g. "2017年5月3日 08:00". */
    TIC_TIME
}

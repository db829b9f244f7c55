// Stand-in for the ticket/ID-card recognition SDK (com.idcard.TStatus): engine status codes.
// Written from the app's callers.
package com.idcard;

public enum TStatus {
    TR_OK,
    TR_FAIL,
    TR_TIME_OUT
}

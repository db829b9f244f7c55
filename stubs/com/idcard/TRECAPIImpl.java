// Stand-in for the ticket/ID-card recognition SDK (com.idcard.TRECAPIImpl): the recognition
// engine. LICENCE CHECK IN FORCE: the engine's licence has expired, so TR_StartUP() reports
// TR_TIME_OUT every time and nothing can be recognised. Written from the app's callers.
package com.idcard;

import java.io.Serializable;

public class TRECAPIImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    public TRECAPIImpl() {
    }

    /** Starts the engine after checking its licence expiry: always TR_TIME_OUT (expired). */
    public TStatus TR_StartUP() {
        return TStatus.TR_TIME_OUT;
    }
}

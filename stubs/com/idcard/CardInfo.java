// Stand-in for the ticket/ID-card recognition SDK (com.idcard.CardInfo): the fields recognised on
// one ticket, passed back in the scan result as the Serializable extra "cardinfo". Written from
// the app's callers.
package com.idcard;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class CardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final EnumMap<TFieldID, String> fields = new EnumMap<TFieldID, String>(TFieldID.class);

    public CardInfo(Map<TFieldID, String> fields) {
        this.fields.putAll(fields);
    }

    /** The text of field id, or "" when it was not recognised. */
    public String getFieldString(TFieldID id) {
        String value = fields.get(id);
        return value == null ? "" : value;
    }
}

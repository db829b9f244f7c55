// Stand-in for the Umeng Push SDK 2.x (com.umeng.message.PushAgent): no push service is
// contacted. It keeps, in memory, whether push was enabled and the alias currently bound to
// this device. Written from the app's callers.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private boolean enabled;
    private String alias;
    private String aliasType;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Turns push on for this device. */
    public void enable() {
        enabled = true;
    }

    /** Binds alias (of the given type) to this device. */
    public void setAlias(String alias, String type) {
        this.alias = alias;
        this.aliasType = type;
    }

    /** Binds alias to this device only, replacing any alias of the same type. */
    public void setExclusiveAlias(String alias, String type) {
        this.alias = alias;
        this.aliasType = type;
    }

    /** Unbinds alias if it is the one bound with this type. */
    public void deleteAlias(String alias, String type) {
        if (alias != null && alias.equals(this.alias) && type != null && type.equals(aliasType)) {
            this.alias = null;
            this.aliasType = null;
        }
    }

    // The stand-in's own state, for checks; the app does not call these.

    public boolean isEnabled() {
        return enabled;
    }

    /** The alias bound now, or null. */
    public String getAlias() {
        return alias;
    }

    public String getAliasType() {
        return aliasType;
    }
}

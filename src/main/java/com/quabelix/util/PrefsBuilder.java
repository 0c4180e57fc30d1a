/*
 * Fluent builder that collects a context, file name, mode and suffix flag, then calls Prefs.init
 * in build. The setters can be called in any order, but the context is required.
 */
package com.quabelix.util;

import android.content.Context;
import android.text.TextUtils;

public final class PrefsBuilder {
    private Context context;
    private String name;
    /**
     * -1 marks the mode as unset, and build replaces it with MODE_PRIVATE.
     */
    private int mode = -1;
    private boolean useSuffix;

    public PrefsBuilder() {
        this.useSuffix = false;
    }

    public PrefsBuilder setMode(int mode) {
        // Accepts only the four Context mode constants named in the message below.
        if (mode != Context.MODE_PRIVATE && mode != Context.MODE_WORLD_READABLE && mode != Context.MODE_WORLD_WRITEABLE && mode != Context.MODE_MULTI_PROCESS) {
            throw new RuntimeException("The mode in the sharedpreference can only be set too ContextWrapper.MODE_PRIVATE, ContextWrapper.MODE_WORLD_READABLE, ContextWrapper.MODE_WORLD_WRITEABLE or ContextWrapper.MODE_MULTI_PROCESS");
        } else {
            this.mode = mode;
            return this;
        }
    }

    public PrefsBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public PrefsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public PrefsBuilder setUseSuffix(boolean useSuffix) {
        this.useSuffix = useSuffix;
        return this;
    }

    public void build() {
        if (this.context == null) {
            throw new RuntimeException("Context not set, please set context before building the Prefs instance.");
        } else {
            if (TextUtils.isEmpty(this.name)) {
                // A null or empty name falls back to the package name.
                this.name = this.context.getPackageName();
            }

            // The suffix is added after the default name is chosen. With no name set, the file
            // becomes the package name plus _preferences.
            if (this.useSuffix) {
                this.name = this.name + "_preferences";
            }

            if (this.mode == -1) {
                this.mode = Context.MODE_PRIVATE;
            }

            Prefs.init(this.context, this.name, this.mode);
        }
    }
}

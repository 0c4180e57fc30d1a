package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** Stand-in for Fabric: records the kits it is started with; nothing is sent anywhere. */
public class Fabric {
    private final List<Kit> kits;

    private Fabric(Kit... kits) {
        this.kits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        // Starts no kits, unlike the library's with().
        return new Fabric(kits);
    }
}

package io.fabric.sdk.android;

/** Stand-in for Fabric's kit: one service that Fabric starts. */
public abstract class Kit {
}

// Replaces io.fabric.sdk.android:fabric (not served here): the base of the kits Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}

/*
 * Subclass of SDKMutidexApplication that adds no members, so it behaves exactly like it under this
 * name.
 */
package com.tortatix.sdk.core.open;

public class SDKMultidexApplication extends SDKMutidexApplication {
}

/*
 * An empty type that createPlatform uses as its return type.
 */
package com.obrabex.libs.platform;

public interface IPlatformBase {
}

package com.obrabex.libs.platform;

/**
 * The settings a platform is created with (PlatformFacotry casts it to the platform's own class).
 */
public interface IPlatformCfg {
}

package com.norlelor.video.module.v2;

/**
 * Stand-in for the host app's v2 module provider type, which can't be had here: hands out the
 * module registered under a name.
 */
public interface IModuleProvider {
    Object get(String baseModuleName);
}

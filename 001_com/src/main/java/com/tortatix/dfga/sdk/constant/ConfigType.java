/*
 * Which config a fetch asks for; DfgaPlatform's init fetch uses CLIENT.
 */
package com.tortatix.dfga.sdk.constant;

/**
 * The kind of config fetched from the analytics server.
 */
public enum ConfigType
{
    CLIENT,
    MONITOR
}

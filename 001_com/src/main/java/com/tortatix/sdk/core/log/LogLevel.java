/*
 * Level of a log line; LogController.write always uses NORMAL.
 */
package com.tortatix.sdk.core.log;

public enum LogLevel {
    NORMAL, CRASH
}

/*
 * Region choice passed into InitInfo; MAIN_LAND is its only value.
 */
package com.tortatix.dfga.sdk;

/**
 * The region an app reports to.
 */
public enum AccessType
{
    MAIN_LAND
}

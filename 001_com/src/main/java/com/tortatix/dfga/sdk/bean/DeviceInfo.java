/*
 * Plain holder of device and app facts. It has no getters; Gson reads its fields by name when an
 * UploadInfo is turned into JSON.
 */
package com.tortatix.dfga.sdk.bean;

/**
 * The device and app an upload comes from; EventDao fills it.
 */
public class DeviceInfo
{

    /**
     * All six arguments are strings, so swapping two of them still compiles without any warning.
     */
    public DeviceInfo(String deviceId, String model, String manufacturer, String osVersion, String appPackage, String appVersion)
    {
        this.deviceId = deviceId;
        this.model = model;
        this.manufacturer = manufacturer;
        this.osVersion = osVersion;
        this.appPackage = appPackage;
        this.appVersion = appVersion;
    }

    private String deviceId;
    private String model;
    private String manufacturer;
    private String osVersion;
    private String appPackage;
    private String appVersion;
}

/*
 * Upload body; Gson writes its two fields as the JSON keys deviceInfo and events.
 */
package com.tortatix.dfga.sdk.bean;

import java.util.List;

/**
 * The JSON body of an event upload: the device and its events.
 */
public class UploadInfo
{

    public UploadInfo(DeviceInfo deviceInfo, List<Event> events)
    {
        this.deviceInfo = deviceInfo;
        this.events = events;
    }

    private DeviceInfo deviceInfo;
    private List<Event> events;
}

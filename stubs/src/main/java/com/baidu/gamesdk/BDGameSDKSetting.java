/* Stand-in for the Baidu game SDK's BDGameSDKSetting: the app id and key given to init. */
package com.baidu.gamesdk;

public class BDGameSDKSetting {
    public enum Domain { DEBUG, RELEASE }

    public enum Orientation { LANDSCAPE, PORTRAIT }

    private int appID;
    private String appKey;

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public int getAppID() {
        return appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    /** One environment and no screens here: the domain and orientation change nothing. */
    public void setDomain(Domain domain) {
    }

    public void setOrientation(Orientation orientation) {
    }
}

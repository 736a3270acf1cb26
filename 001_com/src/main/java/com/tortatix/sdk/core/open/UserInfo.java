/*
 * Plain mutable holder for the game's role data. Nothing here checks or converts the values, and
 * SDKBase.submitUserInfo logs the role id and level.
 */
package com.tortatix.sdk.core.open;

/**
 * The game's role, as the game submits it and as orders carry it.
 */
public class UserInfo {
    /**
     * All text fields start as null and zoneId starts at 0 until the game sets them.
     */
    private String roleId;
    private String roleName;
    /**
     * The level is kept as text, exactly as the game gives it.
     */
    private String lv;
    private int zoneId;
    private String zoneName;
    private String partyName;
    /**
     * Balance and vip are also text, not numbers.
     */
    private String balance;
    private String vip;
    private String roleCreateTime;

    /**
     * Read by SDKBase.submitUserInfo for its log line, together with getLv.
     */
    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }
}

/*
 * Mutable holder for one game order, passed to SDKBase.doPay and on to the adapter's doPayImpl.
 * SDKBase reads only the order number, which it puts on every pay result sent back to the game.
 */
package com.tortatix.sdk.core.param;

/**
 * One order of the game, as OneSDK.Pay fills it.
 */
public class OrderParams {
    /**
     * The game's own order id. It is reported in every PayCallBack result and is separate from the
     * common order id that SDKBase generates.
     */
    private String orderNum;
    /**
     * Price and exchange rate are ints, so they cannot hold fractional values.
     */
    private int price;
    /**
     * The server id is numeric while serverName is text, and the two are set separately.
     */
    private int serverId;
    private int exchangeRate;
    private String productId;
    /**
     * The count stays 0 if the game never sets it.
     */
    private int productCount;
    private String productName;
    private String productDesc;
    private String ext;
    /**
     * These role fields repeat those of UserInfo, all as text, and nothing in this class fills
     * them from it.
     */
    private String balance;
    private String vip;
    private String lv;
    private String partyName;
    private String roleName;
    private String roleId;
    private String serverName;
    private String company;
    private String currencyName;

    /**
     * Null until setOrderNum is called, and SDKBase then passes that null to the pay callback.
     */
    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }
}

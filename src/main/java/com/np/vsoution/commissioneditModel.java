/*
 * Holds one user's commission rates: the username plus nine per-service rates, all kept as the
 * text they arrived in, set by the constructor and read through getters.
 */
package com.np.vsoution;

public class commissioneditModel {

    private String usernamecomm = "", ntcomm = "", ncellcomm = "", wlinkcomm = "", blinkcomm = "", simtvcomm = "", dhomecomm = "", utlcomm = "", smartcomm = "", subisucomm = "";

    /**
     * Arguments are positional and all strings, so swapping two rates still compiles; callers must
     * pass usernamecomm, ntcomm, ncellcomm, wlinkcomm, blinkcomm, simtvcomm, dhomecomm, utlcomm,
     * smartcomm, subisucomm in that order.
     */
    public commissioneditModel(String usernamecomm, String ntcomm, String ncellcomm, String wlinkcomm, String blinkcomm,
                               String simtvcomm, String dhomecomm, String utlcomm, String smartcomm, String subisucomm) {
        this.usernamecomm = usernamecomm;
        this.ntcomm = ntcomm;
        this.ncellcomm = ncellcomm;
        this.wlinkcomm = wlinkcomm;
        this.blinkcomm = blinkcomm;
        this.simtvcomm = simtvcomm;
        this.dhomecomm = dhomecomm;
        this.utlcomm = utlcomm;
        this.smartcomm = smartcomm;
        this.subisucomm = subisucomm;
    }

    public String getUsernamecomm() {
        return usernamecomm;
    }

    public String getNtcomm() {
        return ntcomm;
    }

    public String getNcellcomm() {
        return ncellcomm;
    }

    public String getWlinkcomm() {
        return wlinkcomm;
    }

    public String getBlinkcomm() {
        return blinkcomm;
    }

    public String getSimtvcomm() {
        return simtvcomm;
    }

    public String getDhomecomm() {
        return dhomecomm;
    }

    public String getUtlcomm() {
        return utlcomm;
    }

    public String getSmartcomm() {
        return smartcomm;
    }

    public String getSubisucomm() {
        return subisucomm;
    }
}

/*
 * Holds one shared set of game values (a property name and count, a virtual currency amount and a
 * mission name) that callers read and write through getters and setters. Every field starts at
 * null or zero until something sets it.
 */
package com.soldevan.sdk.union.entity;

public class GameInfo {

    private static GameInfo instance;

    private String propertyName;
    private int    propertyCount;
    private double virtualCurrency;

    private GameInfo(){

    }
    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * values set by one caller are seen by all others.
     */
    public static GameInfo getInstance(){
        if(instance == null){
            instance = new GameInfo();
        }
        return instance;
    }

    public int getPropertyCount() {
        return propertyCount;
    }

    public void setPropertyCount(int propertyCount) {
        this.propertyCount = propertyCount;
    }

    public double getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(double virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }



    private String missionName;

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }
}

package com.obridex.object.httpObject;

public class HttpUpdateTribeInfo {
    private String deviceId;
    private String token;
    private double monthlyBudget;
    private double yearlyBudget;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMonthlyBudget(double monthlyBudget) {
        this.monthlyBudget = monthlyBudget;
    }

    public void setYearlyBudget(double yearlyBudget) {
        this.yearlyBudget = yearlyBudget;
    }
}

package com.obridex.object.httpObject;

import com.obridex.object.moneyTribe.MemberInfo;

import java.util.List;

/**
 * The money tribe of the user: its targets, its admin device and its members.
 */
public class HttpTribeInfoResponse {
    private String adminDeviceId;
    private List<MemberInfo> memberInfoList;
    private int totalMember;
    private MoneyTribe moneyTribe;

    public String getAdminDeviceId() {
        return adminDeviceId;
    }

    public List<MemberInfo> getMemberInfoList() {
        return memberInfoList;
    }

    public int getTotalMember() {
        return totalMember;
    }

    public MoneyTribe getMoneyTribe() {
        return moneyTribe;
    }

    public static class MoneyTribe {
        private double monthlyTarget;
        private double yearlyTarget;

        public double getMonthlyTarget() {
            return monthlyTarget;
        }

        public double getYearlyTarget() {
            return yearlyTarget;
        }
    }
}

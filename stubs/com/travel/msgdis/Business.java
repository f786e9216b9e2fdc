/*
 * Stand-in for the operator's back-office library (subscriber profiles, passwords,
 * balances, vouchers, wifi packages, new connections). Its servers can't be reached
 * here, so it keeps its subscribers and voucher pins in memory and answers from them.
 */
package com.travel.msgdis;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Business {

    static class Subscriber {
        String password;
        String planCode;
        BigDecimal balance;
        int userType;
        String wifi;
        String netspeed;
        BigDecimal wificost;

        Subscriber(String password, String planCode, String balance, int userType, String wifi,
                String netspeed, String wificost) {
            this.password = password;
            this.planCode = planCode;
            this.balance = new BigDecimal(balance);
            this.userType = userType;
            this.wifi = wifi;
            this.netspeed = netspeed;
            this.wificost = new BigDecimal(wificost);
        }
    }

    private static final Map<String, Subscriber> subscribers = new TreeMap<String, Subscriber>();
    private static final Map<String, BigDecimal> vouchers = new HashMap<String, BigDecimal>();

    static {
        subscribers.put("85512345678", new Subscriber("123456", "PRE01", "5.00", 0, "0", "2M", "1.50"));
        subscribers.put("85512345679", new Subscriber("654321", "PRE02", "0.50", 1, "0", "4M", "2.00"));
        subscribers.put("85511112222", new Subscriber("111111", "PRE01", "2.00", 0, "0", "2M", "1.50"));
        subscribers.put("85598765432", new Subscriber("888888", "POST01", "20.00", 2, "1", "10M", "3.00"));
        vouchers.put("1111222233334444", new BigDecimal("5.00"));
        vouchers.put("5555666677778888", new BigDecimal("10.00"));
        vouchers.put("9999000011112222", new BigDecimal("1.00"));
    }

    public static synchronized boolean queryAuthUserMgnPwd(String phone, String password) {
        Subscriber s = subscribers.get(phone);
        return s != null && s.password.equals(password);
    }

    public static synchronized Map<String, String> getUserProfile(String phone) {
        Subscriber s = subscribers.get(phone);
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("SubsPlanCode", s == null ? "" : s.planCode);
        return profile;
    }

    /** A known, unspent pin adds its amount to the balance and is spent. */
    public static synchronized boolean vCReload(String phone, String port, String pin) {
        Subscriber s = subscribers.get(phone);
        if (s == null || !vouchers.containsKey(pin)) {
            return false;
        }
        s.balance = s.balance.add(vouchers.remove(pin));
        return true;
    }

    /** op "1" buys the wifi package: its cost comes off the balance and wifi is on. */
    public static synchronized boolean modifyWifiBusinessBo(String phone, String op) {
        Subscriber s = subscribers.get(phone);
        if (s == null || !"1".equals(op) || s.balance.compareTo(s.wificost) < 0) {
            return false;
        }
        s.balance = s.balance.subtract(s.wificost);
        s.wifi = "1";
        return true;
    }

    public static synchronized BigDecimal queryUserBalance(String phone) {
        Subscriber s = subscribers.get(phone);
        return s == null ? null : s.balance;
    }

    public static synchronized Map<String, Object> queryAcctBal(String phone, String acctType, String flag) {
        Subscriber s = subscribers.get(phone);
        Map<String, Object> m = new HashMap<String, Object>();
        if (s != null) {
            m.put("balance", s.balance);
            m.put("wifi", s.wifi);
            m.put("netspeed", s.netspeed);
            m.put("wificost", s.wificost);
        }
        return m;
    }

    public static synchronized int getUserType(String phone) {
        Subscriber s = subscribers.get(phone);
        return s == null ? -1 : s.userType;
    }

    public static synchronized boolean resetUserPwd(String phone, String password) {
        Subscriber s = subscribers.get(phone);
        if (s == null) {
            return false;
        }
        s.password = password;
        return true;
    }

    /** Opens a subscription for a number that has none: "0"; "1" when it already is a subscriber. */
    public static synchronized String newConnection(String phone) {
        if (subscribers.containsKey(phone)) {
            return "1";
        }
        subscribers.put(phone, new Subscriber("", "PRE01", "0.00", 0, "0", "2M", "1.50"));
        return "0";
    }

    /** The subscribers whose number contains param, each as {"phone":["number"]}. */
    public static synchronized JSONArray queryPhoneList(String param) {
        JSONArray array = new JSONArray();
        for (String phone : subscribers.keySet()) {
            if (phone.contains(param)) {
                JSONObject element = new JSONObject();
                element.put("phone", new String[] {phone});
                array.add(element);
            }
        }
        return array;
    }
}

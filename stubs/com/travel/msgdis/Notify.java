/*
 * Stand-in for the operator's SMS gateway: each message is one line on the console.
 */
package com.travel.msgdis;

public class Notify {

    public static void sendMsg(String phone, String port, String text) {
        System.out.println("SMS from " + port + " to " + phone + ": " + text);
    }
}

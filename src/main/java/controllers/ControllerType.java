/*
 * Holds the string constants that name request types. app in AppCustomerApplication matches the
 * client's "type" field against these values, so a value here must equal what clients send. It is
 * the value, not the field name, that must match, e.g. resetpwd is "checkverify".
 */
package controllers;

/** This file is to store multiple types. */
public class ControllerType {

	/**
	 * A separate group of query-kind values, distinct from the request types below.
	 */
	public static final String QueryTypeList = "list";
    public static final String QueryTypeDetail = "detail";
    public static final String QueryTypeAdd = "add";
    public static final String QueryTypeUpdate = "update";
    public static final String QueryTypeOther = "other";

    /* AppCustomerApplication Constants section */
    public static final String Login = "login";
    /**
     * getSms and advert have no case in app, so requests with these types get a bad-request
     * response.
     */
    public static final String getSms = "sms";
    public static final String Register = "register";
    public static final String UserType = "userType";
    public static final String verifycode = "verifycode";
    /**
     * Sends requests to resetPassword, which checks a type "1" verification code.
     */
    public static final String resetpwd = "checkverify";
    public static final String advert = "advert";
    public static final String VCReload = "reload";
    public static final String WifiPay = "wifiPay";
    public static final String Balance="balance";
    /**
     * Sends requests to outPut, which only prints the fields and reports success.
     */
    public static final String outPut="outprint";
    public static final String RegisterVC = "registervc";
    public static final String PhoneList="phonelist";
    public static final String AuthUserPwd = "authUserPwd";
    
}

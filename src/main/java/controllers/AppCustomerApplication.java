/*
 * Serves a mobile app from a single POST endpoint: app reads the "type" field and calls one
 * handler, which re-binds the request form to read its own fields. Login checks the password
 * through Business and saves a Permission with a fresh token; most later handlers require that
 * phone and token to pass checkPermission within the configured limit. Verification codes are
 * saved as VerifyCode rows (type "1" for password reset, "2" for registration), sent by SMS, and
 * accepted for 60 seconds. Every handler answers with a JSON object whose "code" is "0" on
 * success, "-1" on failure, "-2" when the token is missing and "-3" when the token check fails.
 */
package controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.travel.msgdis.Business;
import com.travel.msgdis.Notify;

import common.UUIDGenerator;
import common.UtilsObject;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.Permission;
import models.UserInfo;
import models.VerifyCode;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import play.data.DynamicForm;
import play.data.Form;
import play.libs.Json;
import play.mvc.BodyParser;
import play.mvc.Controller;
import play.mvc.Result;

public class AppCustomerApplication extends Controller {
    
    /**
     * Read once when the class loads. A missing or non-numeric "limit" setting makes parseLong
     * throw, so the class fails to initialise. The value serves as the window for token lookups
     * and for Permission.del.
     */
    private static long limit = Long.parseLong(play.Play.application()
            .configuration().getString("limit"));

    /** POST /app: hands the request's fields to the method that its type names. */
    @BodyParser.Of(BodyParser.Json.class)
    public static Result app() throws JsonProcessingException {
        Map<String, String> data = Form.form().bindFromRequest().data();
        // String.valueOf turns a missing type into the string "null", which matches no case and
        // falls through to badRequest.
        switch (String.valueOf(data.get("type"))) {
            case ControllerType.Login: return ok(Login(data));
            case ControllerType.AuthUserPwd: return ok(authUserPwd(data));
            case ControllerType.VCReload: return ok(vCReload(data));
            case ControllerType.WifiPay: return ok(wifiPay(data));
            case ControllerType.Balance: return ok(queryBalance(data));
            case ControllerType.UserType: return ok(queryUserType(data));
            case ControllerType.verifycode: return ok(queryVerifyCode(data));
            case ControllerType.resetpwd: return ok(resetPassword(data));
            case ControllerType.outPut: return ok(outPut(data));
            case ControllerType.RegisterVC: return ok(querySeatelWifiVerify(data));
            case ControllerType.Register: return ok(seatelWifiRegister(data));
            case ControllerType.PhoneList: return ok(queryPhoneList(data));
            default: return badRequest();
        }
    }

    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode Login(Map<String, String> data)
            throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        boolean flag = false;
        DynamicForm in = Form.form().bindFromRequest();
        //phone
        String phone = in.get("phone");
        // Strips one leading zero so the local record and Business calls use the same form, e.g.
        // "0123" becomes "123". A missing phone throws a NullPointerException here.
        phone = phone.startsWith("0") ? phone.substring(1) : phone;
        // password
        String password = in.get("password");
        UserInfo customer = UserInfo.findUser(phone);
        // A known user whose status is "0" is switched to "1" the first time Business accepts the
        // password.
        if (null != customer) {
            flag = Business.queryAuthUserMgnPwd(phone, password);
            if ("0".equals(customer.getStatus()) && flag) {
                customer.setStatus("1");
                customer.update();
            }
        } else {
            Map<String, String> map = Business.getUserProfile(phone);
            // An empty SubsPlanCode in the profile means the number is not a subscriber; the reply
            // is code "5" with no token.
            flag = !map.get("SubsPlanCode").equals("");
            if (!flag) {
                resultJson.put("code", "5");
                resultJson.put("msg", "无此用户！");
                return resultJson;
            }
            // A subscriber with no local record gets one saved with status "0" before the password
            // is checked, so the record remains even when the password is wrong.
            customer = new UserInfo();
            customer.setCreatetime(new Date());
            customer.setMobile(phone);
            customer.setStatus("0");
            customer.save();
            flag = Business.queryAuthUserMgnPwd(phone, password);
            if (flag) {
                customer.setStatus("1");
                customer.update();
            }
        }
        
       
        if (flag) {
            resultJson.put("code", "0");
            resultJson.put("msg", "登录成功！");
        } else {
            resultJson.put("code", "-1");
            resultJson.put("msg", "登录失败！");
        }
        Permission p = null;
        if (flag) {
            p = new Permission();
            p.setPhone(phone);
            p.setToken(UUIDGenerator.getUUID());
            p.setCreatetime(new Date());
            p.save();
        }
        // Only a successful login gets a token; on failure "token" is an empty string.
        if (p != null) {
            resultJson.put("token", p.getToken());
        } else {
            resultJson.put("token", "");
        }
        // Runs on every login that reaches this point, whether it succeeded or failed, passing the
        // same limit that checkPermission uses.
        Permission.del(limit);
        System.out.println("phone:"+phone+",login");
        return resultJson;
    }

    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode authUserPwd(Map<String, String> data)
            throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        DynamicForm in = Form.form().bindFromRequest();
        //phone
        String phone = in.get("phone");
        // password
        String password = in.get("password");
          // Only asks Business to check the password. No local record or token is touched, and the
          // phone is used exactly as sent, without getPhoneNum.
          boolean result = Business.queryAuthUserMgnPwd(phone, password);      
        System.out.println(result);
        resultJson.put("result", result);
        resultJson.put("code", result ? "0" : "-1");
        resultJson.put("msg", result ? "登录成功！" : "登录失败！");
        return resultJson;
    }
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode vCReload(Map<String, String> data)
            throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        DynamicForm in = Form.form().bindFromRequest();
        //phone
        String port="01834";
        String phone = in.get("phone");
        //pin
        String pin = in.get("pin");
        //token
        String token = in.get("token");
        // A missing token gets "-2", while a wrong or expired token gets "-3" from the check
        // below. The same pattern appears in each token-protected handler.
        if (token == null) {
            resultJson.put("code", "-2");
            resultJson.put("msg", "非法操作！");
            return resultJson;
        }
        phone = getPhoneNum(phone);
        if (!checkPermission(phone, token)) {
            resultJson.put("code", "-3");
            resultJson.put("msg", "登录超时！");
            return resultJson;
        } else {
            // The fixed port string is the same value used as the second argument to
            // Notify.sendMsg elsewhere in this class.
            if (!Business.vCReload(phone, port,pin)) {
                resultJson.put("code", "-1");
                resultJson.put("msg", "充值失败！");
                return resultJson;
            }
        }
        
        
        resultJson.put("code","0");
        resultJson.put("msg", "充值成功！");
        return resultJson;
    }
    
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode wifiPay(Map<String, String> data)
            throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        boolean buy = false;
        DynamicForm in = Form.form().bindFromRequest();
        Business business = new Business();
        //phone
        String phone = in.get("phone");
        String pay = in.get("pay");
        //token
        String token = in.get("token");
        if (token == null) {
            resultJson.put("code", "-2");
            resultJson.put("msg", "非法操作！");
            return resultJson;
        }
        phone = getPhoneNum(phone);
        
        
        if (!checkPermission(phone, token)) {
            resultJson.put("code", "-3");
            resultJson.put("msg", "登录超时！");
            return resultJson;
        } else {
            
            // Whether the purchase succeeded depends only on the boolean from
            // modifyWifiBusinessBo.
            buy =business.modifyWifiBusinessBo(phone,"1");
            if(buy){
                resultJson.put("code","0");
                resultJson.put("msg", "购买成功！");
            }
            else{
                resultJson.put("code","-1");
                resultJson.put("msg", "购买失败！");
            }
        }
        
        
       
       
    
        
        return resultJson;
    }
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode queryBalance(Map<String, String> data) throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        DynamicForm in = Form.form().bindFromRequest();
        Business business = new Business();
        //phone
        String phone = in.get("phone");
     
        
        //token
        String token = in.get("token");
        if (token == null) {
            resultJson.put("code", "-2");
            resultJson.put("msg", "非法操作！");
            return resultJson;
        }
        phone = getPhoneNum(phone);
        
        
        if (!checkPermission(phone, token)) {
            resultJson.put("code", "-3");
            resultJson.put("msg", "登录超时！");
            return resultJson;
        }
        business.queryUserBalance(phone);
        // Each value is appended to "" before it is written, so a key the map lacks appears as the
        // text "null" rather than being left out.
        Map m = Business.queryAcctBal(phone,"","N");
        
        
        int type = Business.getUserType(phone);

        // When the account map is empty, the reply has no balance fields and no type, but still
        // reports code "0".
        if (m.size()>0){

            resultJson.put("balance",m.get("balance")+"");
            resultJson.put("wifi",m.get("wifi")+"");
            resultJson.put("netspeed",m.get("netspeed")+"");
            resultJson.put("wificost",m.get("wificost")+"");
            
        resultJson.put("type", type);
        }
        resultJson.put("code", "0");
        resultJson.put("msg", "查询成功!");
        return resultJson;
    }
    
    /**
     * Removes at most one leading zero, e.g. "00123" becomes "0123". An empty string is returned
     * unchanged, and null throws.
     */
    public static String getPhoneNum(String phone) {
        if (!phone.equals("") && phone.startsWith("0")) {
            phone = phone.substring(1);
        }
        
        return phone;
    }

    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode queryUserType(Map<String, String> data) throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        DynamicForm in = Form.form().bindFromRequest();
        //phone
        String phone = in.get("phone");
        
        //token
        String token = in.get("token");
        if (token == null) {
            resultJson.put("code", "-2");
            resultJson.put("msg", "非法操作！");
            return resultJson;
        }
        phone = getPhoneNum(phone);
        if (!checkPermission(phone, token)) {
            resultJson.put("code", "-3");
            resultJson.put("msg", "登录超时！");
            return resultJson;
        }
        int type = Business.getUserType(phone);

        // Only types 0, 1 and 2 are written; any other value leaves "type" out while code stays
        // "0".
        switch (type){
            case 0:
            resultJson.put("type", 0);
            break;
            case 1:
            resultJson.put("type", 1);
            break;
            case 2:
            resultJson.put("type", 2);
            break;
             default:
            break;
        }
        resultJson.put("code", "0");
        resultJson.put("msg", "查询成功!");
        return resultJson;
    }
    
    /**
     * True exactly when Permission.findByToken finds a record for this phone and token within
     * limit.
     */
    public static boolean checkPermission(String phone, String token){
        boolean check = false;
        Permission p = Permission.findByToken(phone, token, limit);
        if(p != null){
            check = true;
        }
        return check;
    }
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode queryVerifyCode(Map<String, String> data) throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        DynamicForm in = Form.form().bindFromRequest();
        //phone
        String phone = in.get("phone");
        // Six random digits. They never appear in the reply ("verifycode" is always empty), so the
        // user receives them only by SMS.
        String verifycode = UtilsObject.randomNumeric6();
        phone = getPhoneNum(phone);
        VerifyCode v = new VerifyCode();
        Map<String, String> map = Business.getUserProfile(phone);
        // Sends a reset code only to numbers with a non-empty SubsPlanCode, the reverse of
        // querySeatelWifiVerify.
        if (!map.get("SubsPlanCode").equals("")) {
            v.setCreatetime(new Date());
            v.setPhone(phone);
            v.setVerifycode(verifycode);
            // Type "1" is what resetPassword looks up, so a registration code cannot be used to
            // reset a password.
            v.setType("1");
            v.save();
            resultJson.put("verifycode", "");
            Notify.sendMsg(phone,"01834","Enter VerifyCode:"+v.getVerifycode()+" In 1 Minutes");
            resultJson.put("code", "0");
            resultJson.put("msg", "获取成功!");
            return resultJson;
        } else {
            resultJson.put("verifycode", "");
            resultJson.put("code", "-1");
            resultJson.put("msg", "获取失败!");
            return resultJson;
        }

    }
    
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode resetPassword(Map<String, String> data) throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        DynamicForm in = Form.form().bindFromRequest();
        //phone
        String phone = in.get("phone");
        //verifycode
        String verifycode = in.get("verifycode");
        //pwd
        String password = in.get("password");
        phone = getPhoneNum(phone);
        Business business = new Business();
        // The 1000*60 ms window matches the "In 1 Minutes" wording of the SMS. Because of the &&
        // below, resetUserPwd runs only when a matching code was found.
        VerifyCode v = VerifyCode.findByVerify(phone,verifycode,1000*60,"1");

        if (v != null && business.resetUserPwd(phone,password)) {
            resultJson.put("code", "0");
            resultJson.put("msg", "重置密码成功!");
            return resultJson;
        } else {
            resultJson.put("code", "-1");
            resultJson.put("msg", "重置密码失败!");
            return resultJson;
        }
        
    }
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode outPut(Map<String, String> data) throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        // Prints the bound fields and always answers with success.
        System.out.println(data);

        
        resultJson.put("code", "0");
        resultJson.put("msg", "请求成功!");
        return resultJson;
    }

/**
     * SeatelWifi Get VerifyCode
     *
     */
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode querySeatelWifiVerify(Map<String, String> data)
            throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        DynamicForm in = Form.form().bindFromRequest();
        //phone
        String phone = in.get("phone");
        String verifycode = UtilsObject.randomNumeric6();
        phone = getPhoneNum(phone);
        UserInfo customer = UserInfo.findUser(phone);
        VerifyCode v = new VerifyCode();
        Map<String, String> map = Business.getUserProfile(phone);
        // Registration codes go only to numbers whose SubsPlanCode is empty, meaning not yet
        // subscribed. They are saved as type "2" for seatelWifiRegister.
        if (map.get("SubsPlanCode").equals("")) {
            v.setCreatetime(new Date());
            v.setPhone(phone);
            v.setVerifycode(verifycode);
            v.setType("2");
            v.save();
            resultJson.put("verifycode", "");
            Notify.sendMsg(phone,"01834","Enter VerifyCode:"+v.getVerifycode()+" In 1 Minutes");

            resultJson.put("code", "0");
            resultJson.put("msg", "获取成功!");
        } else {
            // An existing subscriber gets code "-1". If there is no local record yet, one is
            // created with status "0", which Login later switches to "1".
            if(null==customer){
                customer = new UserInfo();
                customer.setCreatetime(new Date());
                customer.setMobile(phone);
                customer.setStatus("0");
                customer.save();
            }
            resultJson.put("verifycode", "");
            resultJson.put("code", "-1");
            resultJson.put("msg", "此用户已存在!");
        }
        return resultJson;
    }

/***
     *seatelWifi Register
     *
     */
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode seatelWifiRegister(Map<String, String> data)
            throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        DynamicForm in = Form.form().bindFromRequest();
        //phone
        String phone = in.get("phone");
        //verifycode
        String verifycode = in.get("verifycode");
        //pwd
        String password = in.get("password");
        phone = getPhoneNum(phone);
        Business business = new Business();
        VerifyCode v = VerifyCode.findByVerify(phone,verifycode,1000*60,"2");
        // newConnection is called only when a valid type "2" code exists. Otherwise "-1" stands
        // in, so the equals check below fails without a Business call.
        String recode=v != null ? Business.newConnection(phone) : "-1";
        UserInfo customer = UserInfo.findUser(phone);
        // Order matters: the password is set only after newConnection returned "0". The local
        // record is created only when both steps succeed.
        if (v != null && recode.equals("0") && business.resetUserPwd(phone,password)) {
                if(null==customer){
                customer = new UserInfo();
                customer.setCreatetime(new Date());
                customer.setMobile(phone);
                customer.setStatus("0");
                customer.save();
            }
            resultJson.put("code", "0");
            resultJson.put("msg", "注册成功!");
        } else {
            resultJson.put("code", "-1");
            resultJson.put("msg", "注册失败!");
        }
        return resultJson;
    }

/***
     *queryPhoneList 
     *
     */
    @BodyParser.Of(BodyParser.Json.class)
    public static ObjectNode queryPhoneList(Map<String, String> data)
            throws JsonProcessingException {
        ObjectNode resultJson = Json.newObject();
        ObjectMapper listMapper = new ObjectMapper();
        DynamicForm in = Form.form().bindFromRequest();
        //param
        String param = in.get("param");
        //token
        String token = in.get("token");
        if (token == null) {
            resultJson.put("code", "-2");
            resultJson.put("msg", "非法操作！");
            return resultJson;
        }
        // The token is checked against the "phone" field, while the lookup itself uses the
        // separate "param" field.
        if (!checkPermission(getPhoneNum(in.get("phone")), token)) {
            resultJson.put("code", "-3");
            resultJson.put("msg", "登录超时！");
            return resultJson;
        }
        ArrayNode list = listMapper.createArrayNode();
        JSONArray array = Business.queryPhoneList(param);
        // An empty result is detected by its JSON text "[]" and reported as code "-1" with an
        // empty list.
        if(!array.toString().equals("[]")) {  
       
         for(int i =0;i<array.size();i++){
             JSONObject node = JSONObject.fromObject(array.get(i));
             System.out.println(node);
             // Only the first value of each element is used. An element with no values throws an
             // ArrayIndexOutOfBoundsException at objects[0].
             Collection c=node.values();     
            //获得映射实体的所有值     
            Object[] objects = c.toArray();  
            System.out.println(objects[0].toString());
            // Takes the first double-quoted run of letters and digits in that value's text, e.g.
            // ["A1"] yields "A1" once the quotes are removed. Elements with no such run are
            // skipped.
            Pattern pattern=Pattern.compile("\"[a-zA-Z0-9]*\"");  
             Matcher matcher=pattern.matcher(objects[0].toString());    
           
            String phone="";
            ObjectNode jNode = Json.newObject();    
            
             if(matcher.find()){  
    
                    phone=matcher.group(0);  
                    System.out.println(phone); 
                     jNode.put("phone",phone.replaceAll("\"","")) ;
             list.add(jNode);  
                 }  
 
            
        }
        resultJson.put("list", list);
        resultJson.put("code", "0");
        resultJson.put("msg", "查询成功!");
        }else {
            resultJson.put("list", list);
            resultJson.put("code", "-1");
            resultJson.put("msg", "无数据!");
        }
            
        return resultJson;
    }


}

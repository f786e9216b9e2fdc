package controllers;

import static org.junit.Assert.*;
import static play.test.Helpers.*;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

import models.Permission;
import models.UserInfo;
import models.VerifyCode;
import play.libs.Json;
import play.test.FakeApplication;

/** Every job through POST /app, as a client sends it, against the back-office stand-in's seeded subscribers. */
public class AppCustomerApplicationTest {

    private static FakeApplication app;

    @BeforeClass
    public static void startApp() {
        app = fakeApplication();
        start(app);
    }

    @AfterClass
    public static void stopApp() {
        stop(app);
    }

    private static JsonNode post(String json) {
        // The quote swap means test values must not contain quotes of their own.
        return Json.parse(contentAsString(route(fakeRequest(POST, "/app").withJsonBody(Json.parse(json.replace('\'', '"'))))));
    }

    private static String login(String phone, String password) {
        // On a failed login the reply's token is an empty string, as the wrong-password test
        // checks.
        return post("{'type':'login','phone':'" + phone + "','password':'" + password + "'}").get("token").asText();
    }

    private static JsonNode withToken(String type, String phone, String token, String more) {
        // more is spliced in raw after the token, so it must begin with a comma, as in
        // ",'pin':'...'".
        return post("{'type':'" + type + "','phone':'" + phone + "','token':'" + token + "'" + more + "}");
    }

    private static String smsCode(String phone, String type) {
        // Takes the newest code of that phone and type by highest id; get(0) throws if none was
        // stored.
        return VerifyCode.find.where().eq("phone", phone).eq("type", type).orderBy("id desc")
                .findList().get(0).getVerifycode();
    }

    @Test
    public void loginGivesTokenAndActivatesUser() {
        // The leading 0 is accepted: the user row is then found under the number without it.
        JsonNode r = post("{'type':'login','phone':'085512345678','password':'123456'}");
        assertEquals("0", r.get("code").asText());
        // 32 is the length of a UUID with its hyphens removed.
        assertEquals(32, r.get("token").asText().length());
        assertEquals("1", UserInfo.findUser("85512345678").getStatus());
    }

    @Test
    public void loginRefusesWrongPasswordAndUnknownNumber() {
        JsonNode r = post("{'type':'login','phone':'85512345678','password':'wrong'}");
        assertEquals("-1", r.get("code").asText());
        assertEquals("", r.get("token").asText());
        assertEquals("5", post("{'type':'login','phone':'85500000999','password':'x'}").get("code").asText());
        assertNull(UserInfo.findUser("85500000999"));
    }

    @Test
    public void authUserPwdChecksPassword() {
        assertTrue(post("{'type':'authUserPwd','phone':'85512345678','password':'123456'}").get("result").asBoolean());
        assertFalse(post("{'type':'authUserPwd','phone':'85512345678','password':'bad'}").get("result").asBoolean());
    }

    @Test
    public void reloadAddsVoucherOnce() {
        String token = login("85598765432", "888888");
        double before = withToken("balance", "85598765432", token, "").get("balance").asDouble();
        assertEquals("0", withToken("reload", "085598765432", token, ",'pin':'5555666677778888'").get("code").asText());
        assertEquals(before + 10, withToken("balance", "85598765432", token, "").get("balance").asDouble(), 0.001);
        assertEquals("-1", withToken("reload", "85598765432", token, ",'pin':'5555666677778888'").get("code").asText());
    }

    @Test
    public void wifiPayTakesCostOrFailsWhenShort() {
        String token = login("85512345678", "123456");
        double before = withToken("balance", "85512345678", token, "").get("balance").asDouble();
        // This subscriber's wificost is 1.50, so the balance drops by exactly 1.5 and wifi turns
        // to "1".
        assertEquals("0", withToken("wifiPay", "85512345678", token, "").get("code").asText());
        JsonNode after = withToken("balance", "85512345678", token, "");
        assertEquals(before - 1.5, after.get("balance").asDouble(), 0.001);
        assertEquals("1", after.get("wifi").asText());
        // 85512345679 holds 0.50 against a wificost of 2.00, so the purchase is refused and the
        // balance stays unchanged, which balanceShowsAccount relies on.
        assertEquals("-1", withToken("wifiPay", "85512345679", login("85512345679", "654321"), "").get("code").asText());
    }

    @Test
    public void balanceShowsAccount() {
        JsonNode r = withToken("balance", "085512345679", login("85512345679", "654321"), "");
        assertEquals("0", r.get("code").asText());
        // The balance comes back as the text "0.50", with both decimal places kept.
        assertEquals("0.50", r.get("balance").asText());
        assertEquals("4M", r.get("netspeed").asText());
        assertEquals(1, r.get("type").asInt());
    }

    @Test
    public void userTypeOfSubscriber() {
        assertEquals(2, withToken("userType", "85598765432", login("85598765432", "888888"), "").get("type").asInt());
    }

    @Test
    public void tokenMissingWrongOrExpiredIsRefused() {
        // A request without a token field gets -2.
        assertEquals("-2", post("{'type':'balance','phone':'85512345678'}").get("code").asText());
        // A token with no stored permission gets -3.
        assertEquals("-3", withToken("userType", "85512345678", "nosuchtoken", "").get("code").asText());
        Permission old = new Permission();
        old.setPhone("85512345678");
        old.setToken("expiredtoken");
        // Backdated by the configured limit plus one second, so the row lies before findByToken's
        // cutoff even if the test runs slowly.
        old.setCreatetime(new Date(System.currentTimeMillis()
                - play.Play.application().configuration().getLong("limit") - 1000));
        old.save();
        assertEquals("-3", withToken("balance", "85512345678", "expiredtoken", "").get("code").asText());
        // A new login is expected to delete expired permissions, which the row count of zero
        // confirms.
        login("85512345678", "123456");
        assertEquals(0, Permission.find.where().eq("token", "expiredtoken").findRowCount());
    }

    @Test
    public void verifyCodeResetsPassword() {
        assertEquals("-1", post("{'type':'verifycode','phone':'85500000998'}").get("code").asText());
        assertEquals("0", post("{'type':'verifycode','phone':'085511112222'}").get("code").asText());
        String code = smsCode("85511112222", "1");
        // The x prefix makes a code that cannot equal the stored one.
        assertEquals("-1", post("{'type':'checkverify','phone':'85511112222','verifycode':'x" + code
                + "','password':'new1'}").get("code").asText());
        assertEquals("0", post("{'type':'checkverify','phone':'85511112222','verifycode':'" + code
                + "','password':'new1'}").get("code").asText());
        assertEquals("0", post("{'type':'login','phone':'85511112222','password':'new1'}").get("code").asText());
    }

    @Test
    public void verifyCodeOlderThanOneMinuteIsRefused() {
        VerifyCode v = new VerifyCode();
        v.setPhone("85511112222");
        v.setVerifycode("123123");
        v.setType("1");
        // 61 seconds back lies just past a one-minute validity window.
        v.setCreatetime(new Date(System.currentTimeMillis() - 61000));
        v.save();
        assertEquals("-1", post("{'type':'checkverify','phone':'85511112222','verifycode':'123123','password':'p'}")
                .get("code").asText());
    }

    @Test
    public void outprintAnswers() {
        // outprint is answered with code 0 without any phone or token.
        assertEquals("0", post("{'type':'outprint','x':'1'}").get("code").asText());
    }

    @Test
    public void registerNewNumberThenLogin() {
        // registervc refuses a number that already is a subscriber.
        assertEquals("-1", post("{'type':'registervc','phone':'85512345678'}").get("code").asText());
        assertEquals("0", post("{'type':'registervc','phone':'085500000001'}").get("code").asText());
        String code = smsCode("85500000001", "2");
        assertEquals("-1", post("{'type':'register','phone':'85500000001','verifycode':'x" + code
                + "','password':'pw1'}").get("code").asText());
        // A second code is requested after the failed attempt, and register then uses this newest
        // one.
        assertEquals("0", post("{'type':'registervc','phone':'85500000001'}").get("code").asText());
        code = smsCode("85500000001", "2");
        assertEquals("0", post("{'type':'register','phone':'85500000001','verifycode':'" + code
                + "','password':'pw1'}").get("code").asText());
        assertEquals("0", post("{'type':'login','phone':'85500000001','password':'pw1'}").get("code").asText());
    }

    @Test
    public void phonelistFindsMatchingNumbersForLoggedInUser() {
        // Without a token, phonelist gives -2.
        assertEquals("-2", post("{'type':'phonelist','param':'551234567'}").get("code").asText());
        String token = login("85512345679", "654321");
        JsonNode r = withToken("phonelist", "85512345679", token, ",'param':'551234567'");
        assertEquals("0", r.get("code").asText());
        assertEquals("85512345678", r.get("list").get(0).get("phone").asText());
        assertEquals(2, r.get("list").size());
        // A search that matches no number gives -1.
        assertEquals("-1", withToken("phonelist", "85512345679", token, ",'param':'777'").get("code").asText());
    }
}

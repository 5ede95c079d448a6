/*
 * Exercises the network layer under Robolectric: HttpMap builders sent through TestSupport.reply,
 * HttpUtils with a CallBack, RequestFactory with JsonCallBack and ListCallBack, and
 * MultipartRequest bodies. Users are registered with the same two requests the app's screens use,
 * with the SMS code read back from a log file. A reply is either a JSONObject or a "code message"
 * String, and ok() fails the test on the String. Error code 1001 is shown to reset the stored user
 * id to "0" on both request paths.
 */
package com.ft.lhb.network;

import android.app.Activity;

import com.ft.lhb.MyApplication;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.main.lhb.dao.SaleDetail;
import com.ft.lhb.network.callback.JsonCallBack;
import com.ft.lhb.network.callback.ListCallBack;
import com.ft.lhb.network.multipart.MultipartRequest;
import com.ft.lhb.network.multipart.MultipartRequestParams;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.RSAUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class NetworkTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static JSONObject ok(Map<String, String> map) throws Exception {
        Object res = TestSupport.reply(map);
        // The reply is passed as the assertion message, so a failure prints the server's error
        // text.
        assertTrue(String.valueOf(res), res instanceof JSONObject);
        return (JSONObject) res;
    }

    /** Registers a new phone user the way the app's screens do: SMS code, then Register. */
    private static String register(String password) throws Exception {
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        // The send-verify signature is the MD5 of the device id, the phone and the salt string,
        // joined in that order.
        ok(HttpMap.sendVerify(phone, CalculateUtils.md5(Config.deviceId + phone + "SIGNATURE_SALT")));
        String code = null;
        // The log path comes from the system property lhb.server.smslog, defaulting to
        // target/sms.log. The last line naming the phone wins, and its final six characters are
        // taken as the code.
        for (String line : Files.readAllLines(new File(System.getProperty("lhb.server.smslog", "target/sms.log")).toPath()))
            if (line.contains(phone))
                code = line.substring(line.length() - 6);
        ok(HttpMap.register(phone, "nick", code, password, null));
        return phone;
    }

    @Test
    public void encryptedFieldsAndUserParamsReachTheServer() throws Exception {
        String phone = register("secret1");
        JSONObject login = ok(HttpMap.login(phone, "secret1", null));
        // The Phone field comes back RSA-encrypted, and decrypting it gives the plain number.
        assertEquals(phone, RSAUtil.decrypt(login.getString("Phone")));
        // what LoginDao stores: UserID in follow, the token in score
        MyApplication.getInstance().getUserInfo().setUserId(login.getString("UserID"));
        MyApplication.getInstance().getUserInfo().setToken(login.getString("Token"));
        ok(HttpMap.getFirstShare("0"));                        // buildUserRequest
        ok(HttpMap.modPassword("secret1", "secret2"));         // createUserParams + RSA
        // Logging in with secret2 shows that modPassword changed the password on the server.
        ok(HttpMap.login(phone, "secret2", null));
        assertEquals(login.getString("UserID"), MyApplication.getInstance().getUserID());
    }

    @Test
    public void wrongPasswordShowsTheServerError() throws Exception {
        String phone = register("secret1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] success = {false};
        // With the dialog flag true, the server's error appears as a toast, and the test checks
        // that onSuccess never ran.
        HttpUtils.getInstance().postToServerWithDialog(activity, HttpMap.login(phone, "wrong1", null), new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                success[0] = true;
            }
        }, true);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!success[0]);
    }

    @Test
    public void errcode1001LogsOut() throws Exception {
        // A stale token makes the server answer 1001. reply returns it as code and message, and
        // the app resets the user id to "0".
        MyApplication.getInstance().getUserInfo().setUserId("10001");
        MyApplication.getInstance().getUserInfo().setToken("stale");
        assertEquals("1001 登录已失效，请重新登录", TestSupport.reply(HttpMap.getFirstShare("0")));
        assertEquals("0", MyApplication.getInstance().getUserID());

        // The same state is set up again to show that RequestFactory also passes 1001 to onFailure
        // and logs out.
        MyApplication.getInstance().getUserInfo().setUserId("10001");
        MyApplication.getInstance().getUserInfo().setToken("stale");
        final int[] code = {0};
        RequestFactory.request(ParamsHelper.getInstance().createUserParams("BusinessGroup", "UnlockBuesinessGroup"), new JsonCallBack() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject json) {
            }

            @Override
            public void onFailure(int c, String message) {
                code[0] = c;
            }
        });
        // code starts at 0, so any nonzero value means onFailure has run.
        TestSupport.waitFor(() -> code[0] != 0);
        assertEquals(1001, code[0]);
        assertEquals("0", MyApplication.getInstance().getUserID());
    }

    /** Volley asks for the body again when it retries an upload: the file part is sent again, not empty. */
    @Test
    public void retriedUploadSendsTheSameBody() throws Exception {
        MultipartRequestParams params = new MultipartRequestParams();
        params.putText("c", "UploadApi");
        params.putFile("HeadImg", new ByteArrayInputStream("jpegdata".getBytes("UTF-8")), "icon_1.jpg", "image/jpeg");
        MultipartRequest request = new MultipartRequest("http://127.0.0.1/", params, null);
        String first = new String(request.getBody(), "UTF-8");
        assertTrue(first, first.contains("jpegdata"));
        // The second call must produce the same text as the first, so the file stream must not be
        // used up by the first call.
        assertEquals(first, new String(request.getBody(), "UTF-8"));
    }

    private static <T> List<T> load(Map<String, String> map, ListCallBack<T> callBack, List<T> out) throws Exception {
        RequestFactory.request(map, callBack);
        // The wait ends only when the callback adds items, so a page with no items never satisfies
        // it.
        TestSupport.waitFor(() -> !out.isEmpty());
        return out;
    }

    private static List<SaleDetail> branchPage(int index) throws Exception {
        Map<String, String> map = ParamsHelper.getInstance().createParams("LongHuBang", "GetBusinessList");
        map.put("st", "2");
        // The test fetches Index 0 and Index 2, expects two rows from the first, and expects a
        // different leading ID from the second.
        map.put("Index", String.valueOf(index));
        map.put("Time", "");
        map.put("Type", "0");
        final List<SaleDetail> out = new ArrayList<>();
        return load(map, new ListCallBack<SaleDetail>() {
            @Override
            public void onSuccess(List<SaleDetail> list) {
                out.addAll(list);
            }
        }, out);
    }

    @Test
    public void listCallBackReadsPagesUnderTheListKey() throws Exception {
        List<SaleDetail> first = branchPage(0), second = branchPage(2);
        assertEquals(2, first.size());
        assertNotEquals(first.get(0).getID(), second.get(0).getID());

        final List<Stock> hot = new ArrayList<>();
        load(HttpMap.getTodayTopList(null), new ListCallBack<Stock>() {
            @Override
            public void onSuccess(List<Stock> list) {
                hot.addAll(list);
            }
        }, hot);
        // Today's top list rows carry six-digit stock codes as their ids.
        assertTrue(hot.get(0).getId().matches("\\d{6}"));
    }
}

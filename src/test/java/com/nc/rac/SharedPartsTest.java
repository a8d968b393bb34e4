/*
 * Robolectric tests for shared parts of the app against the local backend: requests through
 * VolleyUtil, RSA-encrypted login, session storage and logout, two DAOs, and month bounds in
 * DateUtil. call sends a GET or POST and blocks until either listener callback fires, and login
 * builds on it to return a fresh token. Whether a request carries the session depends on the phone
 * and accessToken in the application's vars, which the tests set by hand.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.VolleyError;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.dao.imp.TagDao;
import com.nc.rac.dao.imp.TeamDao;
import com.nc.rac.dao.manager.DaoFactory;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.sp.SpUtils;
import com.nc.rac.utils.DateUtil;
import com.nc.rac.utils.RSAEncryptor;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    private final MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();

    /**
     * answer holds either the JSON reply or a VolleyError. The cast on return throws
     * ClassCastException for an error, so a refusal must come back as a JSON reply with code "-1".
     */
    private JSONObject call(boolean post, String path, JSONObject body) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        ResponseJsonListener listener = new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                answer.set(error);
            }
        };
        if (post) {
            VolleyUtil.getInstance().post(app, false, path, body, listener);
        } else {
            VolleyUtil.getInstance().get(app, false, path, body, listener);
        }
        // The wait ends when either callback has set answer.
        Backend.waitFor(() -> answer.get() != null);
        return (JSONObject) answer.get();
    }

    private String login() throws Exception {
        Backend.get();
        JSONObject body = new JSONObject();
        body.put("phone", "13800000001");
        // The password goes out encrypted with the app's shared RSA instance and Base64-encoded.
        body.put("password", RSAEncryptor.getSharedInstance(app).encryptWithBase64("test1234"));
        JSONObject reply = call(true, "/user/loginNormally", body);
        assertEquals("0", reply.getString("code"));
        return reply.getString("accessToken");
    }

    @Test
    public void encryptedPasswordLogsInAndRequestsCarryTheSession() throws Exception {
        String token = login();
        // A login through VolleyUtil alone leaves accessToken out of the vars, so the next request
        // carries no session and is refused.
        assertNull(app.vars.get("accessToken"));
        assertEquals("-1", call(false, "/user/userInfo", new JSONObject()).getString("code"));

        app.vars.put("phone", "13800000001");
        app.vars.put("accessToken", token);
        // With phone and token in the vars, the same request is accepted.
        JSONObject info = call(false, "/user/userInfo", new JSONObject().put("deviceType", "android"));
        assertEquals(0, info.getInt("code"));
        assertEquals("张三", info.getJSONObject("information").getString("userName"));
        // extraInfo is a JSON string inside the reply, so it is parsed a second time.
        assertEquals("财务部", new JSONObject(info.getString("extraInfo")).getString("dept_name"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Backend.get();
        JSONObject body = new JSONObject();
        body.put("phone", "13800000001");
        body.put("password", RSAEncryptor.getSharedInstance(app).encryptWithBase64("wrong"));
        assertEquals("-1", call(true, "/user/loginNormally", body).getString("code"));
    }

    @Test
    public void logoutReadsTheSessionThatSpUtilsWrote() throws Exception {
        String token = login();
        SpUtils.put(app, "accessToken", token);
        SpUtils.put(app, "phone", "13800000001");
        CoreActivity activity = Robolectric.buildActivity(CoreActivity.class).create().get();
        activity.logout();
        // The default "x" tells a removed key apart from a stored empty string. The wait ends only
        // once accessToken is stored as "".
        Backend.waitFor(() -> "".equals(SpUtils.get(app, "accessToken", "x")));
        // Reading the "login" preferences file directly checks that SpUtils keeps the session
        // there and that logout emptied the phone as well.
        assertEquals("", app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("phone", "x"));

        app.vars.put("phone", "13800000001");
        app.vars.put("accessToken", token);
        // The old token is refused once logout has run.
        assertEquals("-1", call(false, "/user/userInfo", new JSONObject()).getString("code"));
    }

    @Test
    public void teamRowsBelongToTheirUserAndTagsAreStoredOnce() {
        TeamDao teams = (TeamDao) DaoFactory.getDao(DaoFactory.DaoType.TEAM_DAO);
        TeamModel project = new TeamModel();
        project.setPk_ref("proj-dao-1");
        project.setRefname("办公楼改造");
        project.setReftype("项目");
        // The current user's phone scopes team rows, so it is set before counting.
        MobileApplication.getCurrentUser().setPhone("13800000001");
        int before = teams.getListByType("项目").size();
        teams.updateAndAddModel(project);
        teams.updateAndAddModel(project);
        // Saving the same pk_ref twice leaves one new row.
        assertEquals(before + 1, teams.getListByType("项目").size());
        MobileApplication.getCurrentUser().setPhone("13900000002");
        // Under another phone the row is hidden; that user has no rows of this type.
        assertTrue(teams.getListByType("项目").isEmpty());

        TagDao tags = (TagDao) DaoFactory.getDao(DaoFactory.DaoType.TAG_DAO);
        UserTag tag = new UserTag();
        tag.setPk("tag-dao-1");
        tag.setTag("标签仓库测试");
        // getAllList is keyed by tag text, as the containsKey check below relies on.
        int tagsBefore = tags.getAllList().size();
        tags.addModel(tag);
        tags.addModel(tag);
        // Adding the same pk twice stores one tag.
        assertEquals(tagsBefore + 1, tags.getAllList().size());
        tags.deleteByPk(tag);
        assertFalse(tags.getAllList().containsKey("标签仓库测试"));
    }

    @Test
    public void monthEdges() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("2024-02-01", DateUtil.getFirstDay(day.parse("2024-02-17")));
        // 2024 is a leap year, so its February ends on the 29th. In 2023 it ends on the 28th.
        assertEquals("2024-02-29", DateUtil.getLastDay(day.parse("2024-02-17")));
        assertEquals("2023-02-28", DateUtil.getLastDay(day.parse("2023-02-01")));
    }
}

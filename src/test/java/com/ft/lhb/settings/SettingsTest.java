/*
 * Robolectric tests that drive the account, profile-edit, photo-picking, notification and general
 * settings screens against the test server from TestSupport, checking what each screen shows and
 * what the server, the in-memory user and the local database hold afterwards. Every test begins
 * logged out and logs in itself. Helpers read and type into views of an Activity or a Dialog, wait
 * for the next launched activity of a class, fetch the server's copy of the user, and move the
 * main looper's clock forward. Two content providers under the "media" authority answer image
 * queries; their static fields are shared and are set before each provider is registered.
 */
package com.ft.lhb.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.image.CorpActivity;
import com.ft.lhb.app.image.photo.PhotoModel;
import com.ft.lhb.app.image.photo.PhotoWallActivity;
import com.ft.lhb.app.setting.MySettingActivity;
import com.ft.lhb.app.setting.PushSettingActivity;
import com.ft.lhb.app.setting.SettingActivity;
import com.ft.lhb.app.setting.UserEditActivity;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.view.UISwitchButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap compress and decode produce real pixels, which the crop and
 * avatar size checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // A fresh server and a logged-out app before each test keep one test's login and data from
        // reaching the next.
        TestSupport.server();
        MyApplication.getInstance().logout();
    }

    private static UserEntriy user() {
        return MyApplication.getInstance().getUserInfo();
    }

    /**
     * Any owner that is not an Activity is cast to Dialog, so passing another type fails with
     * ClassCastException.
     */
    private static View find(Object owner, int id) {
        return owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
    }

    private static String text(Object owner, int id) {
        return ((TextView) find(owner, id)).getText().toString();
    }

    private static void type(Object owner, int id, String s) {
        ((EditText) find(owner, id)).setText(s);
    }

    /** The next activity of that class started (the record is app-wide). */
    private static Intent started(Activity a, Class<?> cls) throws Exception {
        // The one-element array lets the lambda hand its result out. getNextStartedActivity
        // removes each intent it returns, so intents of other classes seen while waiting are
        // dropped and cannot be matched later.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    /** The logged-in user as the server stores it (UserInfo/GetInfo). */
    private static JSONObject info() throws Exception {
        // The reply is cast to JSONObject, so an error reply of another type fails the test at
        // this point.
        return (JSONObject) TestSupport.reply(HttpMap.userAction(3, null, 0));
    }

    private static void idle(int seconds) {
        // Advancing the looper clock runs main-thread work posted with delays inside that window,
        // such as UI refreshes that come after a response.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void myAccountShowsServerPointsTakesInviterCodeAndClaimsReward() throws Exception {
        // The first user's invite code and name are kept so that the user logged in next can enter
        // them as its inviter.
        TestSupport.login("abc123");
        final String inviterCode = user().getInviteCode(), inviterName = user().getName();
        MyApplication.getInstance().logout();
        TestSupport.login("abc123");
        // points the app has not seen yet: the page loads them from the server
        TestSupport.reply(HttpMap.userAction(5, "5", 0));
        // The expected points are read back from the server after that change, not computed
        // locally.
        final String points = info().getString("LongHuB");
        // setup() runs create, start and resume. The wait ends once the in-memory user holds the
        // server's points, and idle(3) then lets delayed view updates run before the text is read.
        final MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        waitFor(() -> points.equals(user().getLongHuB()));
        idle(3);
        assertEquals(points, text(a, R.id.index_setting_menoy_txt));
        assertEquals(user().getInviteCode(), text(a, R.id.index_setting_invitenum));

        // Entering the first user's code must show that user's name, hide the invite input block
        // and record the inviter on the server.
        type(a, R.id.index_setting_invite_edit, inviterCode);
        a.findViewById(R.id.index_setting_invite_btn).performClick();
        waitFor(() -> inviterName.equals(text(a, R.id.index_setting_beinviteuser)));
        assertEquals(View.GONE, a.findViewById(R.id.index_setting_input_invite).getVisibility());
        assertEquals(inviterName, info().getString("InviteUser"));

        // the phone-bind reward (a registered phone user is bound)
        View bindBtn = a.findViewById(R.id.my_setting_bind_btn);
        // After the reward is claimed the button hides, the server marks the binding as claimed,
        // and the new point total must match on the server, in memory and, after idle(3), on
        // screen.
        assertEquals(View.VISIBLE, bindBtn.getVisibility());
        bindBtn.performClick();
        waitFor(() -> bindBtn.getVisibility() == View.GONE);
        JSONObject server = info();
        assertEquals("1", server.getString("BindingGet"));
        assertEquals(server.getString("LongHuB"), user().getLongHuB());
        idle(3);
        assertEquals(server.getString("LongHuB"), text(a, R.id.index_setting_menoy_txt));
    }

    @Test
    public void myAccountOfAUserWithNoFollowValueStillShowsTheProfile() throws Exception {
        TestSupport.login("abc123");
        // The user id is cleared in memory before the page opens; the profile name must still be
        // shown.
        user().setUserId(null);
        MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        assertEquals(user().getName(), text(a, R.id.my_setting_user_name));
    }

    /** The device's image store, holding one picture. */
    public static class Media extends ContentProvider {
        /**
         * Set by a test before the provider is registered; every query returns a single row with
         * this path in the album "Camera", whatever the uri, projection or selection.
         */
        static String path;

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "bucket_display_name"});
            c.addRow(new Object[]{path, "Camera"});
            return c;
        }
        /**
         * The provider is read-only: insert gives no uri and delete and update change no rows.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's image store as a table, queried as the system's media provider does; down: it gives no cursor. */
    public static class Images extends Media {
        /**
         * db is the in-memory table, last the most recent cursor returned (so a test can check it
         * was closed), and down makes queries return null.
         */
        static SQLiteDatabase db;
        static Cursor last;
        static boolean down;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database, so each registration starts with an empty
            // table and down reset to false.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images(_data, bucket_display_name, mime_type, _size, date_modified)");
            down = false;
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("images");
            // A uri ending in a number addresses a single row: ".../images/3" limits the query to
            // rowid 3, while a uri ending in a name reads the whole table.
            if (uri.getLastPathSegment().matches("\\d+"))
                q.appendWhere("rowid=" + uri.getLastPathSegment());
            // Group-by and having are unused; the caller's projection, selection, arguments and
            // sort order go straight to SQLite.
            return down ? null : (last = q.query(db, projection, selection, args, null, null, order));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put("_data", "/sdcard/DCIM/shot.jpg");  // where the camera writes
            // The returned uri ends with the new rowid; after the test's two rows the first insert
            // gets rowid 3.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }
    }

    @Test
    public void photoWallListsAlbumsAndCropsTheCameraShot() throws Exception {
        // Registration runs onCreate, giving an empty table before the rows are inserted.
        Robolectric.setupContentProvider(Images.class, "media");
        // The second row has no album name, so it forms a folder without a name in the album list.
        Images.db.execSQL("insert into images values ('/sdcard/DCIM/a.jpg', 'Camera', 'image/jpeg', 10, 2),"
                + " ('/sdcard/b.png', null, 'image/png', 10, 1)");
        // Both rows must come back, and the cursor queryPhotos used must be closed afterwards.
        assertEquals(2, PhotoModel.queryPhotos(MyApplication.getInstance(), null, false).size());
        assertTrue(Images.last.isClosed());

        // the camera cell; the system rebuilds the screen while the camera app is in front
        ActivityController<PhotoWallActivity> c = Robolectric.buildActivity(PhotoWallActivity.class).setup();
        // The camera cell is clicked, the activity is rebuilt, and the result is delivered to the
        // new instance. The crop screen must still receive the path the provider's insert wrote,
        // so that path has to survive the rebuild.
        idle(1);
        ((RecyclerView) c.get().findViewById(android.R.id.list)).getChildAt(0).performClick();
        c.recreate();
        shadowOf(c.get()).callOnActivityResult(5001, Activity.RESULT_OK, null);
        assertEquals("/sdcard/DCIM/shot.jpg", started(c.get(), CorpActivity.class).getStringExtra("path"));

        // albums: 全部, Camera, then the folder without a name
        c.get().findViewById(R.id.image_chose_alldir_layout).performClick();
        // The album list lives in a popup window, so it is read from the latest popup rather than
        // from the activity.
        ListView albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.image_chose_listview);
        albums.performItemClick(null, 2, 2);
        RecyclerView.Adapter<?> grid = ((RecyclerView) c.get().findViewById(android.R.id.list)).getAdapter();
        assertEquals(2, grid.getItemCount());
        // With down set the next query returns null: a failure toast is shown and the grid keeps
        // the 2 items it had.
        Images.down = true;
        albums.performItemClick(null, 0, 0);
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getItemCount());
    }

    @Test
    public void editsNameAndIntroAndUploadsCroppedAvatar() throws Exception {
        TestSupport.login("abc123");
        // Saving must finish the screen and update both the server and the in-memory user with the
        // new name and intro.
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        type(edit, R.id.useredit_username, "老张");
        type(edit, R.id.useredit_intro, "只看龙虎榜");
        edit.findViewById(R.id.useredit_btn).performClick();
        waitFor(edit::isFinishing);
        JSONObject server = info();
        assertEquals("老张", server.getString("Name"));
        assertEquals("只看龙虎榜", server.getString("Desn"));
        assertEquals("老张", user().getName());
        assertEquals("只看龙虎榜", user().getIntro());

        // A 400 by 300 JPEG is written to the cache dir and served by Media as the device's only
        // picture.
        File picture = new File(MyApplication.getInstance().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Media.path = picture.getPath();
        Robolectric.setupContentProvider(Media.class, "media");

        // Each screen is built from the intent the previous one launched, so the extras pass along
        // the chain edit, wall, crop.
        edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        edit.findViewById(R.id.useredit_user_head).performClick();
        Intent toWall = started(edit, PhotoWallActivity.class);
        PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class, toWall).setup().get();
        idle(1);
        RecyclerView grid = (RecyclerView) wall.findViewById(android.R.id.list);
        // Position 1 is the picture because the grid puts the camera cell first.
        grid.getChildAt(1).performClick();   // 0 is the camera cell
        Intent toCrop = started(wall, CorpActivity.class);
        assertEquals(picture.getPath(), toCrop.getStringExtra("path"));

        CorpActivity crop = Robolectric.buildActivity(CorpActivity.class, toCrop).setup().get();
        idle(1);
        // Completing the crop finishes that screen and leaves a square bitmap in
        // MyApplication.croppedBitmap.
        crop.findViewById(R.id.image_corp_complete).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(MyApplication.croppedBitmap.getWidth(), MyApplication.croppedBitmap.getHeight());
        // Results are passed back by hand in launch order: the wall gets the crop's OK result and
        // finishes, then the edit screen gets the wall's OK result, which starts the upload.
        shadowOf(wall).receiveResult(toCrop, Activity.RESULT_OK, null);
        assertTrue(wall.isFinishing());
        shadowOf(edit).receiveResult(toWall, Activity.RESULT_OK, null);

        // The wait ends when the in-memory icon url has an upload path; the server must hold the
        // same url, and the stored image decodes to 256 by 256 from the 400 by 300 source.
        waitFor(() -> user().getIconUrl() != null && user().getIconUrl().contains("/upload/"));
        String url = info().getString("IconUrl");
        assertEquals(url, user().getIconUrl());
        try (InputStream in = new URL(url).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(256, stored.getWidth());
            assertEquals(256, stored.getHeight());
        }
    }

    @Test
    public void eachNotificationPreferenceIsStoredOnBothSides() throws Exception {
        TestSupport.login("abc123");
        PushSettingActivity p = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        // key, row, switch, local column (lRenew/yRenew are kept in memory only)
        Object[][] rows = {
                {"lRenew", R.id.pushsetting_setting_lhb, R.id.pushsetting_setting_lhb_btn, null},
                {"yRenew", R.id.pushsetting_setting_subscribe, R.id.pushsetting_setting_subscribe_btn, null},
                {"voice", R.id.pushsetting_setting_voice, R.id.pushsetting_setting_voice_btn, "voice"},
                {"shock", R.id.pushsetting_setting_shock, R.id.pushsetting_setting_shock_btn, "shock"},
                {"remindTime", R.id.pushsetting_setting_disturb, R.id.pushsetting_setting_disturb_btn, "remind_time"},
                {"noRemind", R.id.pushsetting_setting_open, R.id.pushsetting_setting_open_btn, "noRemind"}};
        // For each row the switch must first match the server's "1" or "0". A click on the row,
        // not the switch, must flip it; for example a checked voice switch becomes "0" on the
        // server, in memory and in the voice column of the local user table.
        for (Object[] row : rows) {
            final String key = (String) row[0];
            final UISwitchButton sw = (UISwitchButton) p.findViewById((Integer) row[2]);
            final boolean before = sw.isChecked();
            // The key is the assertion message, so a failure names the setting.
            assertEquals(key, before, "1".equals(info().getJSONObject("MessageSettingVal").getString(key)));
            p.findViewById((Integer) row[1]).performClick();
            waitFor(() -> sw.isChecked() != before);
            String now = before ? "0" : "1";
            assertEquals(key, now, info().getJSONObject("MessageSettingVal").getString(key));
            UserEntriy u = user();
            String local = key.equals("lRenew") ? u.getLRenew() : key.equals("yRenew") ? u.getYRenew()
                    : key.equals("voice") ? u.getVoice() : key.equals("shock") ? u.getShock()
                    : key.equals("remindTime") ? u.getRemindTime() : u.getNoRemind();
            assertEquals(key, now, local);
            if (row[3] != null) {
                idle(1);
                // The database file is opened read-only after idle(1) lets the app write, and it
                // is closed in finally so each pass opens and releases its own handle.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(MyApplication.getInstance().getDatabasePath("lhds.db").getPath(),
                        null, SQLiteDatabase.OPEN_READONLY);
                try (Cursor c = db.rawQuery("select " + row[3] + " from user", null)) {
                    assertTrue(c.moveToFirst());
                    assertEquals(key, now, c.getString(0));
                } finally {
                    db.close();
                }
            }
        }
        // push switched off: the detailed settings are hidden
        assertEquals(View.GONE, p.findViewById(R.id.pushsetting_all_set).getVisibility());
    }

    @Test
    public void settingsShowContactChangePasswordClearCacheAndLogOut() throws Exception {
        // login returns the phone number, used later to log in directly with the old and new
        // passwords.
        String phone = TestSupport.login("abc123");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        JSONObject contact = (JSONObject) TestSupport.reply(ParamsHelper.getInstance().createParams("SysAppVersion", "CallMe"));
        // The expected contact text is built from the server's CallMe reply, the QQ and WX fields
        // on two lines.
        final String expected = "QQ:" + contact.getString("QQ") + "\n微信:" + contact.getString("WX");
        waitFor(() -> expected.equals(text(s, R.id.call_our_tv)));

        s.findViewById(R.id.setting_changepwd).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.changepwd_old, "abc123");
        type(d, R.id.changepwd_new1, "xyz789");
        // Two different new passwords must raise a toast and leave the dialog open so the second
        // field can be corrected.
        type(d, R.id.changepwd_new2, "xyz788");
        d.findViewById(R.id.changepwd_ok).performClick();
        assertEquals("新密码不重复", ShadowToast.getTextOfLatestToast());
        type(d, R.id.changepwd_new2, "xyz789");
        d.findViewById(R.id.changepwd_ok).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        // After the change the server accepts the new password (JSON object reply) and refuses the
        // old one (a string reply).
        assertTrue(TestSupport.reply(HttpMap.login(phone, "xyz789", "")) instanceof JSONObject);
        assertTrue(TestSupport.reply(HttpMap.login(phone, "abc123", "")) instanceof String);

        // One file in the cache dir and one in the app's webview data dir must both be deleted
        // once clearing the cache is confirmed.
        final File cached = new File(s.getCacheDir(), "page.tmp");
        final File web = new File(s.getFilesDir().getParent(), "app_webview/cookies");
        web.getParentFile().mkdirs();
        assertTrue(cached.createNewFile() && web.createNewFile());
        s.findViewById(R.id.setting_cahce).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_yes).performClick();
        waitFor(() -> !cached.exists() && !web.exists());

        // Confirming log-out must clear the login state and the pending-login flag and launch the
        // account login screen.
        s.findViewById(R.id.setting_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_yes).performClick();
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertFalse(LoginDao.loginFlowPending);
        LoginDao.loginFlowPending = true;
        started(s, AccountLoginActivity.class);
    }
}

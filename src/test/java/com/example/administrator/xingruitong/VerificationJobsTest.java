/*
 * Robolectric tests that drive the app's verification screens from start to end. They cover the
 * authentication centre, the identity form with its camera and gallery photos, the face check, the
 * personal-information forms with their wheel pickers, the other-information and Taobao forms, and
 * the phone check. Each test logs in through the inherited helpers, then starts or follows
 * activities, types and clicks. Because answers arrive asynchronously, each step waits on the main
 * looper before the test checks toasts, row states and what the server returns from post. Screens
 * that a click starts are taken in order from the shadow's started-activity queue, so each
 * hand-off is checked before the next screen is driven.
 */
package com.example.administrator.xingruitong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.administrator.xingruitong.Activity.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import liveness.LivenessDetectActivity;
import liveness.SampleResultActivity;
import liveness.view_controller.LivenessDetectionMainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login, start/follow, typing, waiting and post helpers come from AppHost. A String[] from
 * logIn() holds the phone at index 0, and indexes 1 and 2 go with every post call.
 */
public class VerificationJobsTest extends AppHost {
    /**
     * The order matters: the identity test compares this list for equality with the request the
     * screen makes, and its grant and deny arrays give one result per entry in this order.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * faceFound is a static flag that aFailedFaceCheckShowsTheResultAfterTwoSeconds sets to false.
     * Without this reset it would carry into later tests in the same JVM and make their face
     * checks fail.
     */
    @After
    public void faceFoundAgain() {
        LivenessDetectionMainActivity.faceFound = true;
    }

    /**
     * A fresh login has none of the checks done. The rl and sj rows are waited for because they
     * fill in asynchronously, and the sf and gr rows are read directly only after those waits have
     * passed.
     */
    @Test
    public void centreShowsTheStatesAndOpensEachRow() throws Exception {
        logIn();
        Home_Activity home = start(Home_Activity.class);
        click(home, R.id.home_activity_renzhen_img);
        AuthenticationCenter_Activity centre = follow(home, AuthenticationCenter_Activity.class);
        waitForText(centre, R.id.authenticationcenter_rl_type, "未完成");
        waitForText(centre, R.id.authenticationcenter_sj_type, "未认证");
        assertEquals("未提交", text(centre, R.id.authenticationcenter_sf_type));
        assertEquals("未完成", text(centre, R.id.authenticationcenter_gr_type));

        assertEquals(ShenFenYanZhen_Activity.class, opened(centre, R.id.authenticationcenter_sf));
        assertEquals(GeRenXinXi_Activity.class, opened(centre, R.id.authenticationcenter_gr));
        assertEquals(Qitaxinxihome_Activity.class, opened(centre, R.id.authenticationcenter_qt));
        // The sj row starts a plain ACTION_VIEW intent rather than one of the app's activities, so
        // opened(), which resolves a component class name, cannot be used and the action is
        // checked instead.
        click(centre, R.id.authenticationcenter_sj);
        assertEquals(Intent.ACTION_VIEW, shadowOf(centre).getNextStartedActivity().getAction());
        // Until identity is verified, the rl row sends the user to the identity form instead of
        // the face check and shows the toast checked next.
        assertEquals(ShenFenYanZhen_Activity.class, opened(centre, R.id.authenticationcenter_rl));
        assertEquals("需要先完成身份验证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void identityTakesAPhotoAndPicksOneThenSubmitsAndShowsThemAgain() throws Exception {
        String[] user = logIn();
        ShenFenYanZhen_Activity identity = start(ShenFenYanZhen_Activity.class);
        settle();
        type(identity, R.id.shenfenxinxi_name, "张三");
        type(identity, R.id.shenfenxinxi_card, "11010119900307123X");

        // Choosing the camera first asks for all three photo permissions. They are granted on the
        // shadow application before the result is delivered, so any later permission check by the
        // screen also sees them granted.
        popup(identity, R.id.shenfenxinxi_card_img_btn, R.id.tv_pick_phone);
        ShadowActivity.PermissionsRequest asked = shadowOf(identity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PHOTO_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        shadowOf(identity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        identity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{GRANTED, GRANTED, GRANTED});
        // The camera intent names an output Uri. A 64×40 JPEG is written there and the result
        // comes back with null data, the way a camera returns when it was given EXTRA_OUTPUT.
        Intent camera = shadowOf(identity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = identity.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg(64, 40));
        }
        shadowOf(identity).receiveResult(camera, Activity.RESULT_OK, null);
        // Both waits are needed: the ImageView fills through Glide, and the Base64 field that the
        // submit sends is filled separately by a worker thread.
        waitForPhoto(identity, R.id.shenfenxinxi_card_img);
        waitForEncoded(identity, "idcard");

        popup(identity, R.id.shenfenxinxi_card_img_btn_2, R.id.tv_pick_zone);
        Intent gallery = shadowOf(identity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The shadow content resolver serves a 48×30 JPEG for this Uri, and the gallery result
        // carries the Uri as its data, as a picker app returns it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(identity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(48, 30)));
        shadowOf(identity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitForPhoto(identity, R.id.shenfenxinxi_card_img_2);
        waitForEncoded(identity, "cardback");

        click(identity, R.id.shenfenxinxi_btn);
        finishes(identity, "上传成功");
        assertEquals(LivenessDetectActivity.class.getName(), shadowOf(identity).getNextStartedActivity().getComponent().getClassName());
        // The two photos have different widths, 64 and 48, so swapping front and back on the way
        // to the server would fail these checks.
        JSONObject saved = post("postIdCardPage", user[1], user[2]).getJSONObject("data");
        assertEquals(64, width(saved.getString("card_img")));
        assertEquals(48, width(saved.getString("cardback_img")));

        // A new instance of the screen must load the saved name, number and both photos back from
        // the server.
        ShenFenYanZhen_Activity again = start(ShenFenYanZhen_Activity.class);
        waitForText(again, R.id.shenfenxinxi_name, "张三");
        assertEquals("11010119900307123X", text(again, R.id.shenfenxinxi_card));
        waitForPhoto(again, R.id.shenfenxinxi_card_img);
        waitForPhoto(again, R.id.shenfenxinxi_card_img_2);
    }

    @Test
    public void aRefusedPhotoPermissionShowsTheSettingsDialog() throws Exception {
        logIn();
        ShenFenYanZhen_Activity identity = start(ShenFenYanZhen_Activity.class);
        // Permissions are denied before the popup, and every result is DENIED, so the screen takes
        // its refusal path and shows the support-library AlertDialog.
        shadowOf(identity.getApplication()).denyPermissions(PHOTO_PERMISSIONS);
        popup(identity, R.id.shenfenxinxi_card_img_btn, R.id.tv_pick_phone);
        ShadowActivity.PermissionsRequest asked = shadowOf(identity).getLastRequestedPermission();
        identity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{DENIED, DENIED, DENIED});
        // The dialog is posted to the main looper, so the looper is idled before the latest dialog
        // is read.
        shadowOf(getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This is the system permission request that the screen's requestPermissions started. It
        // is taken off the queue here, and the settings intent is then the next one started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(identity).getNextStartedActivityForResult().intent.getAction());
        // The positive button must open this app's details in the system settings, which is
        // identified by a package: Uri carrying the package name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("package:" + identity.getPackageName(), shadowOf(identity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPassedFaceCheckShowsInTheCentre() throws Exception {
        // Identity is posted straight to the server, so the centre starts with the sf row
        // certified and the rl row leads to the face check.
        identified();
        ActivityController<AuthenticationCenter_Activity> centre = Robolectric.buildActivity(AuthenticationCenter_Activity.class).setup();
        waitForText(centre.get(), R.id.authenticationcenter_rl_type, "未完成");
        waitForText(centre.get(), R.id.authenticationcenter_sf_type, "已认证");
        click(centre.get(), R.id.authenticationcenter_rl);
        // The centre is paused and stopped as if the face screen covered it. restart().resume()
        // then runs its resume path, which must reload the row and show the passed state.
        centre.pause().stop();
        final LivenessDetectActivity face = follow(centre.get(), LivenessDetectActivity.class);
        finishes(face, "识别完成");

        centre.restart().resume();
        waitForText(centre.get(), R.id.authenticationcenter_rl_type, "通过");
        // Once the face check has passed, tapping the row only shows a toast and starts nothing.
        click(centre.get(), R.id.authenticationcenter_rl);
        assertEquals("您已完成人脸识别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre.get()).getNextStartedActivity());
    }

    @Test
    public void aFailedFaceCheckShowsTheResultAfterTwoSeconds() throws Exception {
        // With faceFound false the liveness screen fails. The result screen must open exactly 2000
        // ms later: nothing has started after 1900 ms, and the extra 100 ms (1900 + 100 = 2000)
        // brings it up while the face screen finishes.
        LivenessDetectionMainActivity.faceFound = false;
        LivenessDetectActivity face = start(LivenessDetectActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(face).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        SampleResultActivity result = follow(face, SampleResultActivity.class);
        assertEquals("识别失败，请重试", text(result, R.id.sample_result_text));
        assertTrue(face.isFinishing());
    }

    /**
     * Each form is opened from the personal-information screen with openForm, saved with save and
     * checked with backTo. The checks confirm that only the saved row turns filled and that the
     * relation row stays empty.
     */
    @Test
    public void savedAddressWorkAndBankTurnTheirRowsFilled() throws Exception {
        String[] u = logIn();
        String phone = u[0];
        ActivityController<GeRenXinXi_Activity> info = Robolectric.buildActivity(GeRenXinXi_Activity.class).setup();
        waitForText(info.get(), R.id.gerenxinxi_dizhixinxi_type, "未填写");
        for (int id : new int[]{R.id.gerenxinxi_gongzuoxinxi_type, R.id.gerenxinxi_renjiguanxi_type, R.id.gerenxinxi_shoukuanxinxi_type}) {
            assertEquals("未填写", text(info.get(), id));
        }

        Dizhixinxi_Activity address = openForm(info, R.id.gerenxinxi_dizhixinxi, Dizhixinxi_Activity.class);
        pick(address, R.id.dizhixinxi_city, "城市选择", "广东省", "深圳市", "南山区");
        type(address, R.id.dizhixinxi_address, "科技园1号");
        save(address, R.id.dizhixinxi_btn);
        backTo(info, R.id.gerenxinxi_dizhixinxi_type, "已填写");

        GongZuoXinXi_Activity work = openForm(info, R.id.gerenxinxi_gongzuoxinxi, GongZuoXinXi_Activity.class);
        settle();
        pick(work, R.id.gongzuoxinxi_dizhi, "城市选择", "浙江省", "杭州市", "西湖区");
        pick(work, R.id.gongzuoxinxi_hangye, "从事行业选择", "金融");
        type(work, R.id.gongzuoxinxi_danweimingc, "星瑞公司");
        type(work, R.id.gongzuoxinxi_gangwei, "会计");
        type(work, R.id.gongzuoxinxi_xiangxidizhi, "西湖路2号");
        type(work, R.id.gongzuoxinxi_iphone, "05718888888");
        save(work, R.id.gongzuoxinxi_btn);
        backTo(info, R.id.gerenxinxi_gongzuoxinxi_type, "已填写");
        work = openForm(info, R.id.gerenxinxi_gongzuoxinxi, GongZuoXinXi_Activity.class);
        settle();
        assertEquals("金融", text(work, R.id.gongzuoxinxi_hangye));
        // Saving the work form unchanged, as it was loaded, must still be accepted.
        save(work, R.id.gongzuoxinxi_btn); // saved again as loaded
        backTo(info, R.id.gerenxinxi_gongzuoxinxi_type, "已填写");

        ShoukuanXinXi_Activity bank = openForm(info, R.id.gerenxinxi_shoukuanxinxi, ShoukuanXinXi_Activity.class);
        settle();
        // Saving before a bank is picked must be refused with the toast asking for complete bank
        // details, and the screen stays open.
        click(bank, R.id.shoukuanxinxi_btn); // no bank picked yet
        waitForToast("请将收款信息填写完整");
        pick(bank, R.id.shoukuanxinxi_yinghang, "银行卡选择", "招商银行");
        pick(bank, R.id.shoukuanxinxi_yinghangkaihudi, "城市选择", "北京市", "北京市", "海淀区");
        type(bank, R.id.shoukuanxinxi_card, "6225880112345678");
        type(bank, R.id.shoukuanxinxi_iphone, phone);
        save(bank, R.id.shoukuanxinxi_btn);
        backTo(info, R.id.gerenxinxi_shoukuanxinxi_type, "已填写");
        assertEquals("未填写", text(info.get(), R.id.gerenxinxi_renjiguanxi_type));
        bank = openForm(info, R.id.gerenxinxi_shoukuanxinxi, ShoukuanXinXi_Activity.class);
        settle();
        save(bank, R.id.shoukuanxinxi_btn); // saved again as loaded
        // The saved bank name and city, joined by a space, must read as the bank followed by the
        // picked province and city. The picked district does not appear in it.
        JSONObject saved = ok(post("bankPage", u[1], u[2])).getJSONObject("data").getJSONObject("user_data");
        assertEquals("招商银行 北京市 北京市", saved.getString("bank_name") + " " + saved.getString("bank_city"));
        backTo(info, R.id.gerenxinxi_shoukuanxinxi_type, "已填写");

        // With the session ended, the form's request for its trade list is refused, so tapping the
        // trade field opens no picker. The latest alert dialog is then still the confirmed, and so
        // dismissed, city picker.
        post("loginout", u[1], u[2]); // the work page is refused: the trade field has nothing to pick
        work = openForm(info, R.id.gerenxinxi_gongzuoxinxi, GongZuoXinXi_Activity.class);
        settle();
        pick(work, R.id.gongzuoxinxi_dizhi, "城市选择", "浙江省", "杭州市", "西湖区");
        click(work, R.id.gongzuoxinxi_hangye);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void contactsAskThePermissionFirstAndOnceFilledOpenDirectly() throws Exception {
        logIn();
        ActivityController<GeRenXinXi_Activity> info = Robolectric.buildActivity(GeRenXinXi_Activity.class).setup();
        waitForText(info.get(), R.id.gerenxinxi_renjiguanxi_type, "未填写");
        // On the first visit the row leads to a screen that asks for READ_CONTACTS. Only after the
        // grant does it go on to the relation form.
        FanWenTongXunLu_Activity ask = openForm(info, R.id.gerenxinxi_renjiguanxi, FanWenTongXunLu_Activity.class);
        click(ask, R.id.fanwentongxunlu_btn);
        ShadowActivity.PermissionsRequest asked = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(asked.requestedPermissions));
        shadowOf(ask.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{GRANTED});
        RenJiGuanXi_Activity relation = follow(ask, RenJiGuanXi_Activity.class);
        type(relation, R.id.renjiguanxi_name, "李四");
        type(relation, R.id.renjiguanxi_phone, newPhone());
        save(relation, R.id.renjiguanxi_btn);

        backTo(info, R.id.gerenxinxi_renjiguanxi_type, "已填写");
        // Once the relation is saved, the row opens the relation form directly and skips the
        // permission screen.
        assertEquals(RenJiGuanXi_Activity.class, opened(info.get(), R.id.gerenxinxi_renjiguanxi));
    }

    @Test
    public void otherInformationAndTaobaoAreSavedAndShownAgain() throws Exception {
        logIn();
        Qitaxinxihome_Activity other = start(Qitaxinxihome_Activity.class);
        type(other, R.id.qita_qq, "123456");
        type(other, R.id.qita_wx, "wx_zhang");
        type(other, R.id.qita_email, "zhang@example.com");
        click(other, R.id.qita_btn);
        finishes(other, "上传成功");

        // A new instance must show all three saved values. The email is waited for because the
        // values load asynchronously.
        Qitaxinxihome_Activity again = start(Qitaxinxihome_Activity.class);
        waitForText(again, R.id.qita_email, "zhang@example.com");
        assertEquals("123456", text(again, R.id.qita_qq));
        assertEquals("wx_zhang", text(again, R.id.qita_wx));
        click(again, R.id.tbxx);
        Qitaxinxi_Activity taobao = follow(again, Qitaxinxi_Activity.class);
        settle();
        type(taobao, R.id.qita_tb, "zhang_tb");
        type(taobao, R.id.qita_tbpas, "tb123");
        click(taobao, R.id.qita_btn);
        finishes(taobao, "上传成功");

        // The Taobao account and password must also come back on a fresh screen.
        Qitaxinxi_Activity shown = start(Qitaxinxi_Activity.class);
        waitForText(shown, R.id.qita_tb, "zhang_tb");
        assertEquals("tb123", text(shown, R.id.qita_tbpas));
    }

    @Test
    public void phoneCheckNeedsAPhoneAndTheServersCode() throws Exception {
        String phone = logIn()[0];
        ShouJiYanZhen_TongGuo_Activity done = start(ShouJiYanZhen_TongGuo_Activity.class);
        click(done, R.id.tongguoshoujiyanzhen);
        ShouJiYanZhen_Activity check = follow(done, ShouJiYanZhen_Activity.class);
        // Asking for a code with an empty phone is refused at once with a toast, before any
        // request.
        click(check, R.id.shoujiyanzhen_yanzhenma_btn);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        type(check, R.id.shoujiyanzhen_iphone, phone);
        click(check, R.id.shoujiyanzhen_yanzhenma_btn);
        waitForToast("短信已发生请注意查收！");
        // The code is read back from the test server. A wrong code is then built so that it always
        // differs: if the code is 000000 the test types 111111, otherwise 000000.
        String code = server.lastSmsCode(phone);
        type(check, R.id.shoujiyanzhen_yanzhenma, code.equals("000000") ? "111111" : "000000");
        click(check, R.id.shoujiyanzhen_btn);
        waitForToast("验证码错误");
        type(check, R.id.shoujiyanzhen_yanzhenma, code);
        click(check, R.id.shoujiyanzhen_btn);
        finishes(check, "提交成功");

        // A passed phone check must turn the centre's sj row to certified.
        AuthenticationCenter_Activity centre = start(AuthenticationCenter_Activity.class);
        waitForText(centre, R.id.authenticationcenter_sj_type, "已认证");
    }

    private static void identified() throws Exception {
        String[] user = logIn();
        // The photo uses the same data-URI prefix that waitForEncoded expects the screen to build,
        // so the server gets the same form of data as from the form.
        String photo = "data:image/jpg;base64," + Base64.encodeToString(jpeg(64, 40), Base64.NO_WRAP);
        post("postIdCard", user[1], user[2], "realname", "王五", "idnum", "110101199003071234", "idcard", photo, "cardback", photo);
    }

    /**
     * A solid-colour bitmap compressed at quality 90. Only its width is checked later, to tell
     * photos apart.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Clicks the row and returns the class that the click started. If nothing was started,
     * getNextStartedActivity gives null and this throws NullPointerException.
     */
    private static Class<?> opened(Activity from, int row) throws Exception {
        click(from, row);
        return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the screen to close on the server's answer (the same toast may show twice in a test). */
    private static void finishes(final Activity screen, String toast) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stopping the info screen mirrors the form covering it, so the restart and resume in backTo
     * run its reload of the row states.
     */
    private static <T extends Activity> T openForm(ActivityController<GeRenXinXi_Activity> info, int row, Class<T> form) throws Exception {
        click(info.get(), row);
        info.pause().stop();
        return follow(info.get(), form);
    }

    private static void save(Activity form, int button) throws Exception {
        click(form, button);
        finishes(form, "信息已保存");
    }

    private static void backTo(ActivityController<GeRenXinXi_Activity> info, int state, String text) throws Exception {
        info.restart().resume();
        waitForText(info.get(), state, text);
    }

    /**
     * Clicks the button, taps the choice in the latest popup window, and requires that the choice
     * dismissed the popup.
     */
    private static void popup(Activity identity, int button, int choice) {
        click(identity, button);
        PopupWindow popup = shadowOf(identity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        assertFalse(popup.isShowing());
    }

    /** Not the layout's placeholder: a photo Glide loaded. */
    private static void waitForPhoto(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) activity.findViewById(id)).getDrawable() instanceof GlideBitmapDrawable;
            }
        });
    }

    /** The screen Base64-encodes the photo from a worker thread. */
    private static void waitForEncoded(final ShenFenYanZhen_Activity identity, String field) throws Exception {
        // The field is private and read by reflection. While it is null, String.valueOf gives
        // "null", so the wait keeps going.
        final Field encoded = ShenFenYanZhen_Activity.class.getDeclaredField(field);
        encoded.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return String.valueOf(encoded.get(identity)).startsWith("data:image/jpg;base64,/9j/");
            }
        });
    }

    private static int width(String path) throws Exception {
        // Only the bounds are decoded. outWidth is -1 if the stream is not an image, which fails
        // the width checks.
        try (InputStream in = new URL("http://203.0.113.10/" + path).openStream()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth;
        }
    }

    /** Taps the field until its picker opens (it waits for its data), turns the wheels, confirms. */
    private static void pick(final Activity activity, final int field, final String title, String... labels) throws Exception {
        // The field opens its picker only after its data has arrived, so each poll clicks again
        // until a non-progress AlertDialog shows. ProgressDialog is excluded because it is also an
        // AlertDialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                if (latest != null && latest.isShowing() && !(latest instanceof ProgressDialog)) return true;
                click(activity, field);
                return false;
            }
        });
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(picker).getTitle().toString());
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(picker.getWindow().getDecorView(), wheels);
        // Labels go to the wheels left to right. In the picker stub, setting a wheel refills the
        // wheels after it, so the city, for example "深圳市", is looked up only after the province
        // "广东省" has been set.
        for (int i = 0; i < labels.length; i++) {
            int index = Arrays.asList(wheels.get(i).getDisplayedValues()).indexOf(labels[i]);
            assertTrue(labels[i], index >= 0);
            wheels.get(i).setValue(index);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After confirming, the field must show the last label picked, for example the district.
        assertTrue(text(activity, field).contains(labels[labels.length - 1]));
    }

    /**
     * Depth-first in child order, so the list follows the wheels' left-to-right order in the
     * dialog.
     */
    private static void wheels(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) into.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), into);
        }
    }
}

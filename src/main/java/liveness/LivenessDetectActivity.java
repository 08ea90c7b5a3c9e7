/*
 * Runs the liveness check and, on success, sends the Base64 verification package for face
 * comparison, with the stored user id and token as headers. It then closes the screen whatever the
 * server answers. Verification starts as soon as initialization succeeds. If initialization or
 * liveness fails, it opens a result screen with "is_success" false and finishes. The callback
 * field links server responses back to this activity through the FACE_COMPARE request code.
 */
package liveness;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.Toast;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import liveness.view_controller.LivenessDetectionMainActivity;

public class LivenessDetectActivity extends LivenessDetectionMainActivity {

    public static final String TAG = LivenessDetectActivity.class.getSimpleName();
    /**
     * Request code passed to CallServer and matched again in onSucceed; a response with any other
     * code falls through the switch untouched.
     */
    private final int FACE_COMPARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts verification as soon as the liveness detector is initialized.
     */
    @Override
    public void onInitializeSucc() {
        super.onInitializeSucc();
        // Verification may only start after initialization has succeeded, so it is triggered from
        // this callback.
        super.startVerification();
    }

    @Override
    public void onInitializeFail(Throwable throwable) {
        super.onInitializeFail(throwable);
        Log.e(TAG, "无法初始化活体检测...", throwable);
        android.widget.Toast.makeText(this, "无法初始化活体检测", android.widget.Toast.LENGTH_LONG).show();
        Intent intent = new Intent(LivenessDetectActivity.this, SampleResultActivity.class);
        intent.putExtra("is_success", false);
        // Same hand-off as a liveness failure, but immediate instead of delayed by 2000 ms.
        handleLivenessFinish(intent);
    }

    public void SendMsg(String image) {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/face_compare", RequestMethod.POST);
        // The "" default plus string concatenation sends an empty header value when the preference
        // is absent.
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        request.add("image", image);
        CallServer.getInstance().add(this, request, callBack, FACE_COMPARE, true, false, true);
    }

    /**
     * Every outcome ends the activity: a success toast, the server's message, or a silent finish
     * on failure. Unlike the failure paths, no result screen is started here.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            switch (what) {
                case FACE_COMPARE:
                    if (javaBean.isSucceed()) {
                        Toast.show("识别完成");
                        finish();
                    } else {
                        Toast.show(javaBean.getMsg());
                        finish();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {
            finish();
        }
    };

    /**
     * Sends the Base64-encoded verification package for face comparison.
     */
    @Override
    public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames) {
        super.onLivenessSuccess(livenessDetectionFrames);
        // NO_WRAP keeps the encoded package on a single line, without the line breaks
        // Base64.DEFAULT would insert.
        String encodedVerificationPackage = Base64.encodeToString(livenessDetectionFrames.verificationPackage, Base64.NO_WRAP);
        SendMsg(encodedVerificationPackage);
    }

    /**
     * deal with liveness fail conditions.
     */
    @Override
    public void onLivenessFail(final int errorType, LivenessDetectionFrames livenessDetectionFrames) {
        super.onLivenessFail(errorType, livenessDetectionFrames);
        // The no-argument Handler binds to the calling thread's Looper, so the Runnable runs on
        // that thread after the delay.
        Handler handler = new Handler();
        // Open the result screen after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LivenessDetectActivity.this, SampleResultActivity.class);
                intent.putExtra("is_success", false);
                handleLivenessFinish(intent);
            }
        }, 2000);
    }

    /**
     * The result screen is started before finish(), so Back does not return to the detection
     * screen.
     */
    private void handleLivenessFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

}

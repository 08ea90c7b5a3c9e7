// Stand-in for the OliveApp face liveness SDK's camera screen (liveness.view_controller) and its detector, neither
// of which exists here: a plain screen that reports onInitializeSucc() once created; startVerification() then
// reports onLivenessSuccess with a verification package it draws (a face-coloured oval, as JPEG), or onLivenessFail
// when faceFound is false.
package liveness.view_controller;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

import java.io.ByteArrayOutputStream;

public class LivenessDetectionMainActivity extends AppCompatActivity {

    /** Whether the stand-in detector finds a face; false makes startVerification() report a failure. */
    public static boolean faceFound = true;

    private static final int ERROR_FACE_NOT_FOUND = 1;

    private TextView statusText;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = new TextView(this);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextSize(18);
        statusText.setText("人脸识别中...");
        setContentView(statusText);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onInitializeSucc();
            }
        });
    }

    public void startVerification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LivenessDetectionFrames frames = new LivenessDetectionFrames();
                if (faceFound) {
                    frames.verificationPackage = drawFace();
                    onLivenessSuccess(frames);
                } else {
                    onLivenessFail(ERROR_FACE_NOT_FOUND, frames);
                }
            }
        });
    }

    public void onInitializeSucc() {
        statusText.setText("请正对屏幕");
    }

    public void onInitializeFail(Throwable throwable) {
        statusText.setText("初始化失败");
    }

    public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames) {
        statusText.setText("检测通过");
    }

    public void onLivenessFail(int errorType, LivenessDetectionFrames livenessDetectionFrames) {
        statusText.setText("未检测到人脸");
    }

    // A 240x320 picture: a face-coloured oval on a grey ground, set pixel by pixel, compressed as JPEG.
    private byte[] drawFace() {
        int width = 240;
        int height = 320;
        int[] pixels = new int[width * height];
        float cx = width / 2f;
        float cy = height / 2f;
        float rx = width * 0.35f;
        float ry = height * 0.38f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x - cx) / rx;
                float dy = (y - cy) / ry;
                pixels[y * width + x] = dx * dx + dy * dy <= 1f ? 0xFFF1C27D : 0xFFDDDDDD;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}

/*
 * Shows a success or failure message chosen by the boolean is_success extra; a missing extra
 * defaults to false and reads as failure. The back button finishes the screen, returning to
 * whichever screen started it.
 */
package liveness;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.xingruitong.R;

/**
 * 活体检测结果页
 */
public class SampleResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_result_layout);
        TextView sample_result_text = (TextView) findViewById(R.id.sample_result_text);
        Button sample_result_back = (Button) findViewById(R.id.sample_result_back);
        boolean isSuccess = getIntent().getBooleanExtra("is_success", false);
        sample_result_text.setText(isSuccess ? "识别成功" : "识别失败，请重试");
        sample_result_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

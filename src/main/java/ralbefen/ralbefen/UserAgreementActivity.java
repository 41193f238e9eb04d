/*
 * Shows the user agreement with a scaled title and body text under a title bar sized from the
 * launch page's measurements, and the back button closes it.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 用户协议。
 */
public class UserAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // The title bar height and width come from LoginActivity's statics.
        LoginActivity.initTop(findViewById(R.id.linear_top));
        YcjUrl.setTextSize((TextView) findViewById(R.id.text_title), 20);
        YcjUrl.setTextSize((TextView) findViewById(R.id.text_agreement), 14);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Shows a message details screen that sizes its top bar from the stored screen dimensions and
 * closes when the back area is tapped.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import tools.StatusBarUtils;

public class HomeMessageDetailsActivity extends AppCompatActivity {

    private LinearLayout layout_back, linear_top;
    private int screenHeight, screenWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_message_details_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // initData sets a listener on layout_back, which initView looks up, so initView has to run
        // first.
        initView();
        initData();
    }

    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The top bar height is 7% of the screen height, truncated to an int. For example, 1280 px
        // gives 89.6, which becomes 89 px.
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
    }
}

/*
 * Lets a user type a feedback message and post it to the server's /user/addComplain endpoint.
 * onCreate hides the action bar and tints the status bar. It then runs initView, which binds the
 * views and sizes the header, before initData attaches the click handlers, so the handlers find
 * their views already bound. Tapping the form area raises the keyboard. Tapping submit checks
 * login state and rejects empty text, then submitFeedback sends the stored user id with the text
 * and reports the server's code through a toast.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class MySettingSuggestionFeedbackActivity extends AppCompatActivity {

    private LinearLayout layout_back;
    private LinearLayout ll_feedback;
    private EditText edtext_suggestion_feedback;
    private TextView text_submit;
    /**
     * Filled only inside submitFeedback, from the "userInfo" preferences, each time a submission
     * is made.
     */
    private String user_id;
    /**
     * Holds the "code" value of the most recent server response; it is only read right after being
     * set.
     */
    private String code_login;
    private int screenWidth;
    private LinearLayout linear_top;
    private int screenHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_setting_suggestion_feedback_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // initView must run first: initData calls setOnClickListener on fields that are still null
        // until initView assigns them.
        initView();
        initData();
    }

    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySettingSuggestionFeedbackActivity.this.finish();
            }
        });
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is made focusable, in touch mode too, before the keyboard is
                // requested, so it can take input; flag 0 asks for the keyboard with no extra
                // options.
                edtext_suggestion_feedback.setFocusable(true);
                edtext_suggestion_feedback.setFocusableInTouchMode(true);
                InputMethodManager inputManager = (InputMethodManager) edtext_suggestion_feedback.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edtext_suggestion_feedback, 0);
            }
        });
        text_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When YcjUrl.isLoggedOut returns true, the login dialog is shown and nothing is sent.
                // Feedback is only submitted when it returns false.
                if (YcjUrl.isLoggedOut(MySettingSuggestionFeedbackActivity.this)) {
                    ShowLoginDialog.loginDialog(MySettingSuggestionFeedbackActivity.this);
                } else {
                    String feedback = edtext_suggestion_feedback.getText().toString();
                    // Only an exactly empty string is rejected; whitespace-only text such as "  "
                    // passes and is sent unchanged.
                    if (feedback.equals("")) {
                        YcjUrl.showToast(MySettingSuggestionFeedbackActivity.this, "请输入您要反馈的信息！");
                    } else {
                        submitFeedback(feedback);
                    }
                }
            }
        });
    }

    private void submitFeedback(String feedback) {
        // A missing "user_id" entry yields "", and the request is still sent with that empty id.
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        String url_check_login = YcjUrl.URL + "/user/addComplain";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("content", feedback);
        // Sets a 10 000 ms cache expiry on this fresh HttpUtils instance; each submission builds
        // its own instance.
        http.configCurrentHttpCacheExpiry(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                try {
                    JSONObject demoJson = new JSONObject(info.result);
                    code_login = demoJson.getString("code");
                    // Only the string "200" counts as success; any other code shows the failure
                    // toast. A body without a "code" key throws JSONException, which is only
                    // printed, so the user sees no toast.
                    if (code_login.equals("200")) {
                        YcjUrl.showToast(MySettingSuggestionFeedbackActivity.this, "反馈信息提交成功！");
                    } else {
                        Toast.makeText(MySettingSuggestionFeedbackActivity.this, "反馈信息提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                System.out.println("反馈信息提交失败！！");
                Toast.makeText(MySettingSuggestionFeedbackActivity.this, "反馈信息提交失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The header is 7% of the screen height, truncated: a height of 1920 gives 134.4, stored
        // as 134. Both sizes come from LoginActivity's static fields as they stand when this runs.
        linearParams_title.height = (int) ((float) screenHeight * 0.07 );
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        edtext_suggestion_feedback = (EditText) findViewById(R.id.edtext_suggestion_feedback);
        text_submit = (TextView) findViewById(R.id.text_submit);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        TextView text_title = (TextView) findViewById(R.id.text_title);
        // Sizes go through YcjUrl helpers rather than setTextSize directly, so every screen using
        // them scales the same way.
        YcjUrl.setTextSize(text_title, 20);
        YcjUrl.setEditTextSize(edtext_suggestion_feedback, 16);
        YcjUrl.setTextSize(text_submit, 20);
    }
}

/*
 * Turns a spoken or typed phrase into one of the result codes 1110 to 1115 and returns it to the
 * calling page. Speech goes to the system recognizer via startActivityForResult; typed text is
 * wrapped in a one-item list. Both paths end in answer, which checks each phrase with codeOf,
 * returns the first code found and finishes. If nothing matches, the page stays open and shows a
 * hint.
 */
package ralbefen.ralbefen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 语音助手：把说出或输入的话对应到主页的结果码 1110-1115。
 */
public class YuyinActivity extends AppCompatActivity {
    /**
     * Request code for the speech recognizer, checked in onActivityResult.
     */
    private static final int SPEECH = 1;
    private TextView text_yuyin_result;
    private EditText edit_yuyin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuyin_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        LoginActivity.initTop(findViewById(R.id.linear_top));
        YcjUrl.setTextSize((TextView) findViewById(R.id.text_title), 20);
        YcjUrl.setTextSize((TextView) findViewById(R.id.text_yuyin_hint), 14);
        text_yuyin_result = (TextView) findViewById(R.id.text_yuyin_result);
        YcjUrl.setTextSize(text_yuyin_result, 16);
        edit_yuyin = (EditText) findViewById(R.id.edit_yuyin);
        YcjUrl.setEditTextSize(edit_yuyin, 16);
        TextView btn_speak = (TextView) findViewById(R.id.btn_speak);
        TextView btn_yuyin_send = (TextView) findViewById(R.id.btn_yuyin_send);
        YcjUrl.setTextSize(btn_speak, 18);
        YcjUrl.setTextSize(btn_yuyin_send, 16);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Asks the recognizer for Mandarin as used in mainland China.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出您要去的地方");
                // Devices without a speech recognizer throw ActivityNotFoundException, so the user
                // is told to type instead.
                try {
                    startActivityForResult(intent, SPEECH);
                } catch (ActivityNotFoundException e) {
                    YcjUrl.showToast(YuyinActivity.this, "未找到语音识别服务，请输入文字");
                }
            }
        });
        btn_yuyin_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> texts = new ArrayList<>();
                // Wraps the trimmed input in a list so typed text goes through the same answer
                // path as speech. Empty input gives "", which matches nothing.
                texts.add(edit_yuyin.getText().toString().trim());
                answer(texts);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed recognition, or a null intent, is ignored and the page stays open.
        if (requestCode == SPEECH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (texts != null) {
                answer(texts);
            }
        }
    }

    /**
     * 取第一句能听懂的话返回对应的结果码，都听不懂时留在本页提示。
     */
    private void answer(ArrayList<String> texts) {
        // The recognizer can return several guesses, and the first one that matches wins. For
        // example, ["洗车店","套餐"] returns 1113.
        for (String text : texts) {
            int code = codeOf(text);
            if (code != 0) {
                setResult(code);
                finish();
                return;
            }
        }
        // Shows the first guess so the user sees what was heard. An empty list shows nothing.
        text_yuyin_result.setText(texts.isEmpty() ? "" : texts.get(0));
        YcjUrl.showToast(this, "没有听懂，请说“首页”“套餐”“兑换”“洗车”“社圈”或“订单”");
    }

    /**
     * Keywords are checked in a fixed order and the first hit wins. "首页套餐" gives 1111 because 套餐
     * comes before 首页, and "洗车订单" gives 1113. A null or unmatched text returns 0, meaning no
     * match.
     */
    static int codeOf(String text) {
        if (text == null) {
            return 0;
        } else if (text.contains("套餐")) {
            return 1111;
        } else if (text.contains("兑换")) {
            return 1112;
        } else if (text.contains("洗车") || text.contains("洗美") || text.contains("美容")) {
            return 1113;
        } else if (text.contains("社圈") || text.contains("社区")) {
            return 1114;
        } else if (text.contains("订单")) {
            return 1115;
        } else if (text.contains("首页") || text.contains("主页")) {
            return 1110;
        }
        return 0;
    }
}

/*
 * Settings screen that shows the cache size and app version, opens the about, cooperation and
 * feedback screens, clears the cache, and toggles one button between logging out and starting a
 * login. The button's text stands in for the login state: initView sets it to "退出" or "登录" from
 * "login_state" in the "userInfo" preferences, and the click handler branches on that text.
 * Logging out clears the "userInfo" and "wx_userInfo" preferences, while logging in starts
 * PhoneRegisterActivity for a result that onActivityResult reads. The back key returns the current
 * button text to the caller, and onResume and onPause re-run initView.
 */
package ralbefen.ralbefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tools.DataCleanManager;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class MySettingActivity extends AppCompatActivity {
    private LinearLayout linear_top;
    private int screenHeight;
    private int screenWidth;
    private LinearLayout layout_back;
    private LinearLayout ll_guanyuwomen;
    private LinearLayout ll_shangyehezuo;
    private LinearLayout ll_yijianfankui;
    private LinearLayout ll_pingfen;
    private LinearLayout ll_huancun;
    private TextView text_huancun_number;
    private LinearLayout ll_banben;
    private TextView text_banben;
    private Button btn_exit;
    /**
     * Kept as a field so the listeners inside showCleanHuancun can dismiss the same dialog they
     * were created with.
     */
    private AlertDialog dialog_clean;
    private String login_state="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls need it, and initView
        // must run before initData, which adds listeners to the views initView assigns.
        setContentView(R.layout.my_setting_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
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
        //显示缓存大小
        try {
            // The size from DataCleanManager is turned into a String by appending ""; if it
            // throws, the label keeps its text from the layout.
            String huancun_size = DataCleanManager.getTotalCacheSize(this) + "";
            text_huancun_number.setText(huancun_size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //显示app版本号码
        String version = getVersion();
        // getVersion returns "" when the package lookup fails, so the label is blank in that case.
        if (!version.equals("")) {
            text_banben.setText(version);
        } else {
            text_banben.setText("");
        }


        ll_pingfen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YcjUrl.showToast(MySettingActivity.this,"该服务暂未开通！");
            }
        });

        ll_guanyuwomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MySettingActivity.this,MySettingAboutUsActivity.class);
                startActivity(intent);
            }
        });
        ll_shangyehezuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MySettingActivity.this,MySettingBusinessCooperation.class);
                startActivity(intent);
            }
        });
        ll_yijianfankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MySettingActivity.this,MySettingSuggestionFeedbackActivity.class);
                startActivity(intent);
            }
        });
        ll_huancun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCleanHuancun();
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label is the only login state this handler checks: "退出" asks to log
                // out, "登录" opens the login screen, and any other text does nothing.
                String log = btn_exit.getText().toString();
                if (log.equals("退出")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MySettingActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("确定要退出当前账号吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both the phone and WeChat preference files are emptied, so the next
                            // initView finds no "login_state" and also shows "登录".
                            SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);//私有数据
                            sharedPreferences.edit().clear().apply();

                            SharedPreferences sharedPreferences_wx = getSharedPreferences("wx_userInfo", MODE_PRIVATE);//私有数据
                            sharedPreferences_wx.edit().clear().apply();

                            // The label is changed at once so that the next tap takes the login
                            // branch.
                            btn_exit.setText("登录");
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (log.equals("登录")) {
                    Intent intent = new Intent(MySettingActivity.this, PhoneRegisterActivity.class);
                    // onActivityResult switches on the result code, not on 3001, so the outcome
                    // depends on whether the login screen returns 4001 or 5001.
                    startActivityForResult(intent, 3001);
                }

            }
        });
        ll_banben.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
    }

    public void showCleanHuancun() {
        final View layout = View.inflate(this, R.layout.my_setting_clean_huancun, null);
        dialog_clean = new AlertDialog.Builder(this).create();
        dialog_clean.show();
        // The custom layout is put on the dialog's window after show(), replacing the default
        // dialog content.
        dialog_clean.getWindow().setContentView(layout);
        TextView text_not_call = (TextView) layout.findViewById(R.id.text_not_call);
        text_not_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_clean.dismiss();
            }
        });
        TextView text_call_jishi = (TextView) layout.findViewById(R.id.text_call_jishi);
        text_call_jishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the size is read again and shown, and then the label is hidden;
                // initView never changes its visibility, so it stays hidden while this activity
                // lives.
                DataCleanManager.clearAllCache(MySettingActivity.this);
                try {
                    String huancun_size = DataCleanManager.getTotalCacheSize(MySettingActivity.this) + "";
                    text_huancun_number.setText(huancun_size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                text_huancun_number.setVisibility(View.INVISIBLE);
                dialog_clean.dismiss();
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 4001 or 5001, including a cancelled login, leaves the button
        // unchanged.
        switch (resultCode) {
            case 4001://微信登录回调
                String str_wx = data.getStringExtra("login_state");
                // For the WeChat result, only a "login_state" extra equal to "login" counts as
                // success.
                if (str_wx != null && "login".equals(str_wx)) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    btn_exit.setText("退出");
                } else {
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    btn_exit.setText("登录");
                }
                break;
            case 5001://手机号登录
                String str = data.getStringExtra("login_state");
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);//私有数据
                // For the phone result, the stored "userInfo" state is a fallback: a missing or
                // different extra still counts as success when the preferences hold "login".
                String state = sharedPreferences.getString("login_state", "");

                if (str != null && "login".equals(str)) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    btn_exit.setText("退出");
                } else if ("login".equals(state)) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();

                    btn_exit.setText("退出");
                } else {
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    btn_exit.setText("登录");
                }
                break;
        }
    }

    public void showInfo() {
        // The version is looked up on every tap; if the lookup fails, the message ends right after
        // its prefix.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前系统版本为" + getVersion())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void initView() {
        // The screen size comes from static fields on LoginActivity; the header is 7% of its
        // height, so 1920 gives (int) 134.4 = 134 px, and 0 gives a header of zero height.
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        ll_guanyuwomen = (LinearLayout) findViewById(R.id.ll_guanyuwomen);
        ll_shangyehezuo = (LinearLayout) findViewById(R.id.ll_shangyehezuo);
        ll_yijianfankui = (LinearLayout) findViewById(R.id.ll_yijianfankui);
        ll_pingfen = (LinearLayout) findViewById(R.id.ll_pingfen);
        ll_huancun = (LinearLayout) findViewById(R.id.ll_huancun);
        text_huancun_number = (TextView) findViewById(R.id.text_huancun_number);
        ll_banben = (LinearLayout) findViewById(R.id.ll_banben);
        text_banben = (TextView) findViewById(R.id.text_banben);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        TextView text_title = (TextView) findViewById(R.id.text_title);
        TextView tv_a = (TextView) findViewById(R.id.tv_a);
        YcjUrl.setTextSize(tv_a,16);
        TextView tv_b = (TextView) findViewById(R.id.tv_b);
        YcjUrl.setTextSize(tv_b,16);
        TextView tv_c = (TextView) findViewById(R.id.tv_c);
        YcjUrl.setTextSize(tv_c,16);
        TextView tv_d = (TextView) findViewById(R.id.tv_d);
        YcjUrl.setTextSize(tv_d,16);
        TextView tv_e = (TextView) findViewById(R.id.tv_e);
        YcjUrl.setTextSize(tv_e,16);
        TextView tv_f = (TextView) findViewById(R.id.tv_f);
        YcjUrl.setTextSize(tv_f,16);
        YcjUrl.setTextSize(text_title,20);
        YcjUrl.setTextSize(text_huancun_number,16);
        YcjUrl.setTextSize(text_banben,16);
        // The button size is 18 scaled by YcjUrl.rate and cut to an int, so a rate of 1.5 gives
        // 27.
        btn_exit.setTextSize((int) (18*YcjUrl.rate));

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);//私有数据
        // The label is restored from the stored state every time initView runs, so returning to
        // this screen picks up a login saved elsewhere even without a result.
        String state=sharedPreferences.getString("login_state", "");
        if("login".equals(state)){
            btn_exit.setText("退出");

        }else{
            btn_exit.setText("登录");
        }

    }
    public String getVersion() {
        // If the lookup throws, the initial "" is returned.
        String versionName="";
        try {
            PackageManager manager = this.getPackageManager();

            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

            versionName = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The caller gets the button's label ("退出" or "登录") under "login_state" with result
            // code 11011. Returning true consumes the key, so the default back handling does not
            // also run.
            String log = btn_exit.getText().toString();
            Intent intent=new Intent();
            intent.putExtra("login_state", log);
            setResult(11011, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-running initView on resume refreshes the header size and the button label from the
        // preferences.
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        initView();
    }

}

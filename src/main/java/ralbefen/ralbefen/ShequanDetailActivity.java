/*
 * Shows one item whose id arrives as the "sq_id" intent extra, and lets the user comment on it.
 * onCreate reads the id, then initView binds and sizes the views and starts initDetails, which
 * posts the id to the detail endpoint and fills the title, author, time, body, image and comment
 * count from the JSON reply. initData then wires the clicks: back, like and share behind a login
 * check, opening the comment list with the same id, and opening a comment popup. The popup's send
 * button checks for text and a stored login state, then initComment posts the comment and, on code
 * "200", raises the shown count by one.
 */
package ralbefen.ralbefen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import model.SheQuanDetailModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.AsyncBitmapLoader;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;
import tools.YCJRoundImageView;

import utils.DateUtils;
import utils.YcjUrl;

/**
 * 社圈详情
 */
public class ShequanDetailActivity extends AppCompatActivity
{
    /**
     * Bound in initView, except ll_background_comment, which is bound again from each newly
     * inflated popup in showPopupWindow.
     */
    private LinearLayout linear_top,ll_bottom,ll_shequan_detail_banner,ll_love,ll_share,ll_comment_number,ll_comment,ll_background_comment;
    /**
     * Copied from LoginActivity's static fields in initView and used only to size the top bar,
     * bottom bar and banner there.
     */
    private int screenHeight, screenWidth;
    private LinearLayout layout_back;
    private TextView text_user_name,text_publish_time,text_shequan_title,text_shequan_content,text_comment,text_pinglun_number,text_fabiao;
    private ImageView img_sq_detail;
    private List<SheQuanDetailModel.SQDetailModel> sqDetailModel;
    private AsyncBitmapLoader asyncBitmapLoader;
    /**
     * sq_id is sent as "id" to both endpoints and passed on to the comment list; user_id is
     * re-read from preferences on each send; code keeps the last comment reply code, or null when
     * that reply could not be parsed.
     */
    private String sq_id,user_id,code;
    /**
     * Replaced on every showPopupWindow call, so the dismiss calls in the listeners and in
     * initComment act on the most recently shown popup.
     */
    private PopupWindow popupWindow;
    private YCJRoundImageView img_comment_user_tx;
    /**
     * Rebound to a new view each time the popup is built; initComment reads its text, so a comment
     * can only be sent after showPopupWindow has run.
     */
    private EditText edtext_comment_content;
    /**
     * Lets the anonymous listeners reach this activity's window without a qualified this.
     */
    private Activity activity = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shequan_detail_activity);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // Read before initView because initView starts initDetails, which sends this id at once.
        sq_id = getIntent().getStringExtra("sq_id");
        // initView must come first: initData attaches listeners to views that initView binds, and
        // those fields are null until then.
        initView();
        initData();
    }

    /**
     * 服务器取社圈详情接口
     */
    private void initDetails() {
        asyncBitmapLoader = new AsyncBitmapLoader();
        String url_check_login = YcjUrl.URL + "/compan/companDetail";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", sq_id);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                try {
                    // The whole reply is parsed, and "data" is turned into an object, before the
                    // code is checked; a missing key or a non-object "data" throws JSONException,
                    // so no view is updated and the message is not printed.
                    JSONObject demoJson = new JSONObject(info.result);
                    String code = demoJson.getString("code");
                    String message = demoJson.getString("message");
                    String data = demoJson.getString("data");
                    JSONObject dataJson = new JSONObject(data);
                    if (code.equals("200")) {
                        String details = dataJson.getString("details");
                        String image = dataJson.getString("image");
                        String type_genus = dataJson.getString("type_genus");
                        String create_time = dataJson.getString("create_time");
                        String name = dataJson.getString("name");
                        String comment_num = dataJson.getString("comment_num");
                        // The image string is handed to YcjUrl.setImg together with the target
                        // view.
                        YcjUrl.setImg(ShequanDetailActivity.this,img_sq_detail,image);
                        // Each text field falls back to "暂无信息" when the server sends an empty
                        // string.
                        if(!details.equals("")){
                            text_shequan_content.setText(details);
                        }else{
                            text_shequan_content.setText("暂无信息");
                        }

                        if(!type_genus.equals("")){
                            text_user_name.setText(type_genus);
                        }else{
                            text_user_name.setText("暂无信息");
                        }
                        if(!create_time.equals("")){
                            // create_time is treated as a timestamp and formatted by DateUtils,
                            // for example to "2019-05-01 08:30:00" in that pattern.
                            String time = DateUtils.TimeStamp2Date(create_time,"yyyy-MM-dd HH:mm:ss");
                            text_publish_time.setText(time);
                        }else{
                            text_publish_time.setText("暂无信息");
                        }

                        if(!name.equals("")){
                            text_shequan_title.setText(name);
                        }else{
                            text_shequan_title.setText("暂无信息");
                        }
                        // The "0" fallback keeps this text a plain integer, which initComment
                        // parses when it adds one after a successful comment.
                        if(!comment_num.equals("")){
                            text_pinglun_number.setText(comment_num);
                        }else{
                            text_pinglun_number.setText("0");
                        }

                    } else {
                        // On a non-200 code only the message is logged; the views keep whatever
                        // the layout gives them.
                        System.out.println(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String error) {
                // A network failure is only logged; the screen stays unfilled.
                System.out.println("社圈信息获取失败！");
            }
        });
    }

    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        text_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        ll_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like and share only show a toast when YcjUrl.isLoggedOut reports a login;
                // otherwise the login dialog opens instead.
                if(YcjUrl.isLoggedOut(ShequanDetailActivity.this)){
                    ShowLoginDialog.loginDialog(ShequanDetailActivity.this);
                }else{
                    YcjUrl.showToast(ShequanDetailActivity.this,"已赞");
                }
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(YcjUrl.isLoggedOut(ShequanDetailActivity.this)){
                    ShowLoginDialog.loginDialog(ShequanDetailActivity.this);
                }else{
                    YcjUrl.showToast(ShequanDetailActivity.this,"点击了分享");
                }
            }
        });

        ll_comment_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment list gets the same id this screen was opened with.
                Intent intent = new Intent(ShequanDetailActivity.this,ShequanCommentActivity.class);
                intent.putExtra("sq_id",sq_id);
                startActivity(intent);
            }
        });
    }
    private void showPopupWindow() {
        // A fresh view is inflated on every tap, so the popup fields below point at the newest
        // copy.
        View contentView = LayoutInflater.from(this).inflate(R.layout.shequan_comment_pop,null);
        // The content view takes focus so its key listener receives the back key; the listener
        // returns false, so the event still goes on to other handlers.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // The last argument makes the popup focusable, so its EditText can receive typing.
        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);
        // 设置popWindow弹出窗体可获得焦点
        popupWindow.setFocusable(true);
        // Outside touches do not dismiss it; a tap on ll_background_comment closes the popup
        // instead.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 解决pop不能显示完全问题
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Placed at offset 0,0 over the root detail layout, with full width and content height.
        popupWindow.showAtLocation((View) findViewById(R.id.ll_shequan_detail), Gravity.NO_GRAVITY, 0,0);

        ll_background_comment =(LinearLayout)contentView.findViewById(R.id.ll_background_comment);
        img_comment_user_tx = (YCJRoundImageView)contentView.findViewById(R.id.img_comment_user_tx);
        edtext_comment_content = (EditText)contentView.findViewById(R.id.edtext_comment_content);
        text_fabiao = (TextView)contentView.findViewById(R.id.text_fabiao);
        // When the send button gains focus, the activity window is asked to keep the soft keyboard
        // visible.
        text_fabiao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        ll_background_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        text_fabiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a centred toast and sends nothing.
                if(edtext_comment_content.getText().toString().length()>0){
                    SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                    // An empty login_state, which is also the default when the key is absent,
                    // counts as logged out and opens the login dialog instead of sending.
                    String login_state = preferences.getString("login_state", "");
                    user_id = preferences.getString("user_id", "");
                    if(login_state.equals("")){
                        ShowLoginDialog.loginDialog(ShequanDetailActivity.this);
                    } else {
                        // The popup is closed before the request goes out; the EditText field
                        // still holds the typed text that initComment reads.
                        popupWindow.dismiss();
                        initComment(user_id);
                    }
                }else{
                    Toast toast=Toast.makeText(ShequanDetailActivity.this, "请输入评论内容！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }
        });

    }

    private void initComment(String user_id) {
        // The comment text is read from the popup's EditText here, before the asynchronous request
        // is sent.
        String comment = edtext_comment_content.getText().toString();
        String url_login = YcjUrl.URL + "/compan/commentAdd";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("comment",comment);
        params.addBodyParameter("id",sq_id);
        http.send(HttpRequest.HttpMethod.POST, url_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                try {
                    JSONObject demoJson = new JSONObject(info.result);
                    // Stored in the field; resetting it to null on a parse error keeps an earlier
                    // reply's "200" from being read as success.
                    code = demoJson.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    code = null;
                }
                // Written as "200".equals(code) so a null code takes the failure branch.
                if ("200".equals(code)) {
                    popupWindow.dismiss();
                    // Adds one to the shown count without reloading, for example "3" becomes "4";
                    // this relies on the text being a plain integer, as set by initDetails.
                    int comm_num = Integer.parseInt(String.valueOf(text_pinglun_number.getText()));
                    text_pinglun_number.setText(String.valueOf(comm_num+1));
                    Toast toast = Toast.makeText(ShequanDetailActivity.this, "评论成功！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(ShequanDetailActivity.this, "评论失败！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            // A transport failure shows the same failure toast that the non-200 branch shows.
            @Override
            public void onFailure(HttpException exception, String error) {
                System.out.println("评论失败！！");
                YcjUrl.showToast(ShequanDetailActivity.this, "评论失败！");
            }
        });
    }
    private void initView() {
        // Screen sizes come from LoginActivity's static fields, and all sizes below are derived
        // from them.
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); //取控件当前的布局参数
        // The top bar is set to 7% of the screen height; for a height of 1334 that gives 93 px.
        linearParams_title.height = (int) ((float) screenHeight * 0.07);// 控件的高强制设成%7
        linearParams_title.width = screenWidth;// 控件的宽强制设成屏幕宽度
        linear_top.setLayoutParams(linearParams_title);

        ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);
        LinearLayout.LayoutParams linearParams_ll_bottom = (LinearLayout.LayoutParams) ll_bottom.getLayoutParams(); //取控件当前的布局参数
        // The bottom bar is 99/1334 of the screen height, so 1334 gives 99 and 1920 gives 142
        // after truncation.
        linearParams_ll_bottom.height = (int) (screenHeight * 99 / 1334f);// 控件的高强制设成屏幕高度的99/1334
        linearParams_ll_bottom.width = screenWidth;// 控件的宽强制设成屏幕宽度
        ll_bottom.setLayoutParams(linearParams_ll_bottom);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        ll_shequan_detail_banner = (LinearLayout)findViewById(R.id.ll_shequan_detail_banner);
        LinearLayout.LayoutParams linearParams_banner = (LinearLayout.LayoutParams) ll_shequan_detail_banner.getLayoutParams(); //取控件当前的布局参数
        // The banner is a quarter of the height; 1334 gives 333 after truncation.
        linearParams_banner.height = (int)((float) screenHeight * 0.25);
        linearParams_banner.width = screenWidth;
        ll_shequan_detail_banner.setLayoutParams(linearParams_banner);

        text_user_name = (TextView)findViewById(R.id.text_user_name);
        text_publish_time = (TextView)findViewById(R.id.text_publish_time);
        text_shequan_title = (TextView)findViewById(R.id.text_shequan_title);
        text_shequan_content = (TextView)findViewById(R.id.text_shequan_content);
        img_sq_detail = (ImageView)findViewById(R.id.img_sq_detail);
        Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
        text_shequan_content.setTypeface(typeface);//设置字体

        ll_comment = (LinearLayout)findViewById(R.id.ll_comment);
        text_comment = (TextView)findViewById(R.id.text_comment);
        ll_love = (LinearLayout)findViewById(R.id.ll_love);
        ll_share = (LinearLayout)findViewById(R.id.ll_share);
        ll_comment_number = (LinearLayout)findViewById(R.id.ll_comment_number);
        text_pinglun_number = (TextView) findViewById(R.id.text_pinglun_number);

        // Started only after the text views and image view are bound, because the reply callback
        // writes into them; the text sizes below are set while the request is still pending.
        initDetails();
        //字体大小
        TextView text_title = (TextView) findViewById(R.id.text_title);
        // YcjUrl.setTextSize applies a fixed size to each label: 20 for the title, 10 for the
        // small labels and the count, 14 to 16 for the content texts.
        YcjUrl.setTextSize(text_title, 20);
        TextView tv_a = (TextView) findViewById(R.id.tv_a);
        YcjUrl.setTextSize(tv_a, 10);
        TextView tv_b = (TextView) findViewById(R.id.tv_b);
        YcjUrl.setTextSize(tv_b, 10);
        TextView tv_c = (TextView) findViewById(R.id.tv_c);
        YcjUrl.setTextSize(tv_c, 10);
        YcjUrl.setTextSize(text_user_name, 14);
        YcjUrl.setTextSize(text_publish_time, 14);
        YcjUrl.setTextSize(text_shequan_title, 16);
        YcjUrl.setTextSize(text_shequan_content, 14);
        YcjUrl.setTextSize(text_comment, 15);
        YcjUrl.setTextSize(text_pinglun_number, 10);
    }


}

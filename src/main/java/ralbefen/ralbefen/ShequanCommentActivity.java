/*
 * Shows the comments on one community post, whose id arrives in the "sq_id" intent extra, and lets
 * a logged-in user add a comment. onCreate sizes the header bars from screen dimensions held in
 * LoginActivity, then initData wires the listeners and loads the list sorted by type 1. Each load
 * POSTs to commentList, parses the reply with Gson and puts a fresh MyAdapter on the ListView.
 * Tapping the comment bar opens a popup editor; publishing checks the "userInfo" preferences for a
 * login flag, POSTs to commentAdd and, on code "200", reloads the type 1 list. Tapping like only
 * updates a map held by the adapter.
 */
package ralbefen.ralbefen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.SheQuanCommentModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.AsyncBitmapLoader;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;
import tools.YCJRoundImageView;

import utils.DateUtils;
import utils.YcjUrl;

public class ShequanCommentActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous focus listener in showPopupWindow can reach this activity's window.
     */
    private Activity activity = this;
    private int screenHeight;
    /**
     * 手机屏幕的宽度
     */
    private int screenWidth;
    private LinearLayout linear_top,ll_top, ll_bottom,ll_background_comment, layout_back;
    private TextView text_sort_by_time, text_sort_by_heat, text_comment,text_fabiao;
    private ListView lv_comment;
    private PopupWindow popupWindow;
    private YCJRoundImageView img_comment_user_tx;
    private EditText edtext_comment_content;
    /**
     * sq_id is sent as "id" in both the list and the add requests; user_id is re-read from
     * preferences on every publish; code holds the last commentAdd reply code.
     */
    private String sq_id, user_id,code;
    /**
     * Sent with every list request; page is never changed here, so each load asks for the first 20
     * comments.
     */
    private int page = 1, pagesize = 20;
    private List<Map<String,Object>> commentItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.shequan_comment_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);

        sq_id = getIntent().getStringExtra("sq_id");

        // initView must run first, because initData attaches listeners to the views that initView
        // looks up.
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
        // The pressed tab turns mainColor and the other turns color_666 before the reload, so the
        // highlight shows which sort type (1 here, 2 for the other tab) was asked for.
        text_sort_by_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                text_sort_by_time.setTextColor(getResources().getColor(R.color.mainColor));
                text_sort_by_heat.setTextColor(getResources().getColor(R.color.color_666));
                getCommentItems(1);
            }
        });
        text_sort_by_heat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                text_sort_by_heat.setTextColor(getResources().getColor(R.color.mainColor));
                text_sort_by_time.setTextColor(getResources().getColor(R.color.color_666));
                getCommentItems(2);
            }
        });
        text_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopupWindow();
            }
        });


        // The first load uses type 1, the same type that a successful post reloads.
        getCommentItems(1);
    }

    private void initView() {
        // Static values from LoginActivity; if they are still 0, the bars below get zero width and
        // height.
        screenHeight = LoginActivity.screenHeight;//屏幕高度
        screenWidth = LoginActivity.screenWidth;//屏幕宽度
        linear_top = (LinearLayout) findViewById(R.id.linear_top);

        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); //取控件linear_top当前的布局参数
        // On a 1920-pixel-tall screen this gives (int) 134.4 = 134 px.
        linearParams_title.height = (int) (screenHeight * 0.07);// 控件的高设为屏幕高度的7%
        linearParams_title.width = screenWidth;// 控件的宽设为屏幕宽度
        linear_top.setLayoutParams(linearParams_title); //使设置好的布局参数应用到控件linear_top


        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        LinearLayout.LayoutParams linearParams_ll_top = (LinearLayout.LayoutParams) ll_top.getLayoutParams();

        // Scales a 99-pixel bar from a 1334-pixel-tall design, e.g. 1920 * 99 / 1334.0 ≈ 142.49,
        // truncated to 142 px.
        linearParams_ll_top.height = (int) (screenHeight * 99 / 1334.0F);// 按1334高的设计稿换算
        linearParams_ll_top.width = screenWidth;// 控件的宽设为屏幕宽度
        ll_top.setLayoutParams(linearParams_ll_top);


        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        LinearLayout.LayoutParams linearParams_ll_bottom = (LinearLayout.LayoutParams) ll_bottom.getLayoutParams();

        linearParams_ll_bottom.height = (int) (screenHeight * 99 / 1334.0F);// 按1334高的设计稿换算
        linearParams_ll_bottom.width = screenWidth;// 控件的宽设为屏幕宽度
        ll_bottom.setLayoutParams(linearParams_ll_bottom);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        text_sort_by_time = (TextView) findViewById(R.id.text_sort_by_time);
        text_sort_by_heat = (TextView) findViewById(R.id.text_sort_by_heat);
        lv_comment = (ListView) findViewById(R.id.lv_comment);
        text_comment = (TextView) findViewById(R.id.text_comment);

        TextView text_title = (TextView) findViewById(R.id.text_title);
        TextView tv_a = (TextView) findViewById(R.id.tv_a);
        YcjUrl.setTextSize(text_title,20);
        YcjUrl.setTextSize(tv_a,15);
        YcjUrl.setTextSize(text_sort_by_time,15);
        YcjUrl.setTextSize(text_sort_by_heat,15);
        YcjUrl.setTextSize(text_comment,15);
    }

    /**
     * 利用popupWindow实现评论
     */
    private void showPopupWindow() {

        //整个的view对象
        View contentView = LayoutInflater.from(this).inflate(R.layout.shequan_comment_pop, null);
        //设置获得焦点
        contentView.setFocusable(true);
        // The content view must be focusable in touch mode so that the key listener below receives
        // the back key.
        contentView.setFocusableInTouchMode(true);

        //监听返回键，关闭弹出层
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves the back event unconsumed, so other handlers can still
                // see it after the popup closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });

        //第一个参数为contentview，宽度填满，高度包裹内容
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);
        //设置获得焦点
        popupWindow.setFocusable(true);
        //点击外部不消失
        popupWindow.setOutsideTouchable(false);
        //软键盘弹出时调整布局大小
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background is set so the popup window handles back and touch events the usual
        // way on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Shown at the window's top-left with no gravity; with MATCH_PARENT width the popup spans
        // the screen, and the gray area in its layout covers the page below.
        popupWindow.showAtLocation((View) findViewById(R.id.ll_comment_activity), Gravity.NO_GRAVITY, 0, 0);

        /**
         * 初始化控件
         */
        ll_background_comment = (LinearLayout) contentView.findViewById(R.id.ll_background_comment);
        // Each opening inflates a new layout, so these fields are reassigned to the newest popup's
        // views and earlier text is not carried over.
        img_comment_user_tx = (YCJRoundImageView) contentView.findViewById(R.id.img_comment_user_tx);
        edtext_comment_content = (EditText) contentView.findViewById(R.id.edtext_comment_content);
        text_fabiao = (TextView) contentView.findViewById(R.id.text_fabiao);
        // When the publish button gains focus, the activity window is told to keep the soft
        // keyboard visible.
        text_fabiao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        /**
         * 点击半灰色的区域，关闭弹出层
         */
        ll_background_comment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                popupWindow.dismiss();

            }
        });

        /**
         * 点击发表按钮，把内容发给服务器，并刷新“时间最新”的状态，显示已发表的评论内容在list里面
         *
         * 发表之前要提示登录，未登录不能评论
         */
        text_fabiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the raw length is checked, so text made only of spaces counts as content.
                if (edtext_comment_content.getText().toString().length() > 0) {
                    String login_state;
                    //判断用户是否登录
                    SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                    // Any non-empty login_state counts as logged in; an empty or missing one shows
                    // the login dialog and nothing is sent.
                    login_state = preferences.getString("login_state", "");
                    user_id = preferences.getString("user_id","");
                    if (login_state.equals("")) {//用户未登录，提示登录
                        ShowLoginDialog.loginDialog(ShequanCommentActivity.this);
                    } else {//已登录，发表评论，提交的内容为请求参数user_id和comment
                        // The time tab is highlighted here because a successful post reloads the
                        // list with type 1.
                        popupWindow.dismiss();
                        text_sort_by_time.setTextColor(getResources().getColor(R.color.mainColor));
                        text_sort_by_heat.setTextColor(getResources().getColor(R.color.color_666));

                        initComment(user_id);
                    }
                } else {
                    Toast toast = Toast.makeText(ShequanCommentActivity.this, "请输入评论内容！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }

            }
        });

    }
    /**
     * Reads the text from the popup's EditText, which still holds its content after the popup is
     * dismissed.
     */
    private void initComment(String user_id) {
        String comment;
        comment = edtext_comment_content.getText().toString();
        String url = YcjUrl.URL + "/compan/commentAdd";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("comment", comment);
        params.addBodyParameter("id", sq_id);
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {

                        System.out.println("返回的json字符串：" + info.result);
                        JSONObject demoJson = null;
                        // A reply that is not JSON or lacks "code" sets code to null;
                        // "200".equals(code) then stays false and the failure toast appears.
                        try {
                            demoJson = new JSONObject(info.result);
                            code = demoJson.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = null;
                        }
                        if ("200".equals(code)) {
                            popupWindow.dismiss();
                            // Reloads with type 1 so the new comment can appear in the time-sorted
                            // list.
                            getCommentItems(1);
                            YcjUrl.showToast(ShequanCommentActivity.this, "评论成功！");

                        } else {
                            YcjUrl.showToast(ShequanCommentActivity.this, "评论失败！");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        System.out.println("评论失败！！");
                        YcjUrl.showToast(ShequanCommentActivity.this, "评论失败！");
                    }
                }

        );

    }

    /**
     * type is 1 from the time tab, the first load and after a post, and 2 from the heat tab; page
     * and pagesize come from the fields.
     */
    private void getCommentItems(final int type) {
        String url_check_login = YcjUrl.URL + "/compan/commentList";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addBodyParameter("id", sq_id);
        params.addBodyParameter("type", String.valueOf(type));
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("pagesize", String.valueOf(pagesize));

        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {

                        System.out.println("返回的json字符串：" + info.result);
                        Gson gson = new Gson();
                        // The reply is expected to hold a data object whose comments list feeds
                        // the adapter.
                        SheQuanCommentModel shequanlist = gson.fromJson(info.result, SheQuanCommentModel.class);
                        SheQuanCommentModel.CommentModel commentModel= shequanlist.getData();
                        List<SheQuanCommentModel.CommentModel.CommentTypeModel> commentData= commentModel.getComments();
                        // On an empty list only a toast shows and the current adapter stays, so
                        // rows from an earlier load remain visible.
                        if (commentData.size()<1){
                            YcjUrl.showToast(ShequanCommentActivity.this,"当前没有评论信息");
                        }else {
                            // A new adapter per load resets every like flag to false.
                            lv_comment.setAdapter(new MyAdapter(ShequanCommentActivity.this, commentData));
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed request only logs; the list and the tab colors stay as they
                        // were.
                        System.out.println("评论信息获取失败！");
                    }
                }

        );
    }

    /**
     * Binds one comment per row and keeps a like flag for each row position in isSelected.
     */
    private class MyAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<SheQuanCommentModel.CommentModel.CommentTypeModel> commentItems;
        /**
         * Keyed by row position, not by comment id, so the flags only mean something for this
         * adapter's list.
         */
        private HashMap<Integer, Boolean> isSelected;
        /**
         * One loader per adapter, shared by all rows it binds.
         */
        private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();

        public MyAdapter(Context context, List<SheQuanCommentModel.CommentModel.CommentTypeModel> commentItems) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.commentItems = commentItems;
            isSelected = new HashMap<Integer, Boolean>();
            // getView unboxes isSelected.get(position), so every position from 0 to size-1 must
            // have an entry before the list draws.
            initSelected();
        }

        // 初始化每个条目的点赞状态
        private void initSelected() {
            for (int i = 0; i < commentItems.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        @Override
        public int getCount() {
            return commentItems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.commentItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView_comment, ViewGroup parent) {
            ViewHolderComment holder_comment;

            // Recycled rows reuse the holder stored as the tag; text sizes are set only when a row
            // is first inflated.
            if (convertView_comment == null) {
                convertView_comment = inflater.inflate(R.layout.shequan_comment_lv_item, null);
                holder_comment = new ViewHolderComment();
                //初始化组件
                holder_comment.img_comment_touxiang = (YCJRoundImageView) convertView_comment.findViewById(R.id.img_comment_touxiang);
                holder_comment.text_comment_uname = (TextView) convertView_comment.findViewById(R.id.text_comment_uname);
                holder_comment.text_comment_time = (TextView) convertView_comment.findViewById(R.id.text_comment_time);
                holder_comment.text_comment = (TextView) convertView_comment.findViewById(R.id.text_comment);

                holder_comment.cb_dianzan = (CheckBox) convertView_comment.findViewById(R.id.cb_dianzan);

                YcjUrl.setTextSize(holder_comment.text_comment_uname,16);

                YcjUrl.setTextSize(holder_comment.text_comment_time,14);

                YcjUrl.setTextSize(holder_comment.text_comment,14);
                convertView_comment.setTag(holder_comment);

            } else {
                holder_comment = (ViewHolderComment) convertView_comment.getTag();

            }
            // The avatar loads off the main thread; a cached one shows at once, else the row stays
            // blank until it arrives.
            holder_comment.img_comment_touxiang.setImageBitmap(asyncBitmapLoader.loadBitmap(holder_comment.img_comment_touxiang,
                    commentItems.get(position).getUser_image(), new AsyncBitmapLoader.ImageCallBack() {
                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }));

            holder_comment.text_comment_uname.setText(commentItems.get(position).getUser_name());
            // add_time is turned into a date string with the given pattern by
            // DateUtils.TimeStamp2Date.
            String time = DateUtils.TimeStamp2Date(commentItems.get(position).getAdd_time(), "yyyy-MM-dd HH:mm:ss");
            holder_comment.text_comment_time.setText(time);
            holder_comment.text_comment.setText(commentItems.get((position)).getComment());
            //给CheckBox点击事件
            holder_comment.cb_dianzan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click flips the box itself; when logged out the map keeps its old value,
                    // so the next bind of this row puts the old state back.
                    if (YcjUrl.isLoggedOut(ShequanCommentActivity.this)){
                        ShowLoginDialog.loginDialog(ShequanCommentActivity.this);
                    }else {
                        // 修改map的值保存状态，每次点击切换点赞状态
                        if (isSelected.get(position)){
                            isSelected.put(position, false);
                            setIsSelected(isSelected);
                        }else {
                            isSelected.put(position, true);
                            setIsSelected(isSelected);
                        }

                    }
                }
            });
            //设置数据
            holder_comment.cb_dianzan.setChecked(getIsSelected().get(position));

            return convertView_comment;
        }

        /**
         * Holds a row's looked-up views so recycled rows skip findViewById.
         */
        class ViewHolderComment {
            YCJRoundImageView img_comment_touxiang;
            TextView text_comment_uname, text_comment_time, text_comment;
            CheckBox cb_dianzan;
        }

    }
}

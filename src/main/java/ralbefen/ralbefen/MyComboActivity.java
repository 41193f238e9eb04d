/*
 * Lists the signed-in user's current packages and, under a history header, the expired ones, both
 * fetched in one POST to YcjUrl.URL plus /user/userCombo. getTaoCanItems runs in onCreate and
 * again in every onResume. Its success callback binds the views through initView and then
 * initData, and chooses one of three layouts depending on which lists came back. Tapping a current
 * package toggles which row is expanded, and that state lives in static fields of
 * NestListviewParentAdapter. The intent's tag extra is kept in the public static field tag.
 */
package ralbefen.ralbefen;

import adapter.NestListviewParentAdapter;
import adapter.NestListviewParentHistoryAdapter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.Map;

import model.MyComboModel;

import tools.ListViewForScrollView;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyComboActivity extends AppCompatActivity {
    private List<Map<String, Object>> taocanItems;


    private int screenWidth, screenHeight;
    private LinearLayout linear_top;
    private LinearLayout layout_back;

    /**
     * Static, so it holds the tag of the most recently created instance; getStringExtra gives null
     * when the intent carries no tag.
     */
    public static String tag = "";
    private ListViewForScrollView lv_taocan, lv_taocan_guoqi;
    private NestListviewParentAdapter taocan_adapter;
    private NestListviewParentHistoryAdapter adapter_history, guoqi_adapter;
    private List<Map<String, Object>> guoqitaocanItems;
    private List<MyComboModel.ComboModel> ximei_data, guoqi_data;
    private LinearLayout ll_order_history;
    /**
     * Both are private and never change in this class, so every request sends page 1 and pagesize
     * 20.
     */
    private int page = 1;
    private int pagesize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_combo_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        tag = getIntent().getStringExtra("tag");

        getTaoCanItems();

    }

    /**
     * Needs initView to have run first. It sets the back listener and disables the expired list,
     * so that list's rows take no item clicks.
     */
    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyComboActivity.this.finish();
            }
        });
        lv_taocan.setFocusable(false);
        lv_taocan_guoqi.setEnabled(false);

    }

    /**
     * Called from each callback, so the widgets are found and the click listener set again on
     * every reply.
     */
    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        linearParams_title.height = (int) ((float) screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        lv_taocan = (ListViewForScrollView) findViewById(R.id.lv_taocan);
        lv_taocan_guoqi = (ListViewForScrollView) findViewById(R.id.lv_taocan_guoqi);
        ll_order_history = (LinearLayout) findViewById(R.id.ll_order_history);
        // Item clicks on the current list drive the expand and collapse toggle in AdaptItemClick.
        lv_taocan.setOnItemClickListener(new AdaptItemClick());
        lv_taocan_guoqi.setEnabled(false);



        YcjUrl.setTextSize((TextView) findViewById(R.id.text_wallet_title),20);

    }

    @Override
    protected void onResume() {
        super.onResume();
        getTaoCanItems();
    }

    /**
     * If YcjUrl.isLoggedOut returns true, only the login dialog is shown and no views are bound.
     * user_id defaults to "".
     */
    private void getTaoCanItems() {
        if (YcjUrl.isLoggedOut(this)) {
            ShowLoginDialog.loginDialog(this);
        } else {
            SharedPreferences userInfo = this.getSharedPreferences("userInfo", MODE_PRIVATE);
            String user_id = userInfo.getString("user_id", "");
            String url_check_login = YcjUrl.URL + "/user/userCombo";
            HttpUtils http = new HttpUtils();

            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id);
            // page and pagesize go in the form body as strings, next to user_id.
            params.addBodyParameter("page", String.valueOf(page));
            params.addBodyParameter("pagesize", String.valueOf(pagesize));

            http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    System.out.println("返回的json字符串：" + info.result);
                    // Parsed with Gson; data holds the current packages and expiredCombo the
                    // expired ones, and either may be null.
                    MyComboModel myComboModel = new Gson().fromJson(info.result, MyComboModel.class);
                    ximei_data = myComboModel.getData();
                    guoqi_data = myComboModel.getExpiredCombo();
                    // Three outcomes: current packages present, with the history shown only if
                    // expired ones exist; only expired ones, with the current list cleared, the
                    // history shown and a toast; or neither.
                    if (ximei_data != null && ximei_data.size() >= 1) {
                        initView();
                        initData();
                        // A new adapter for each reply; AdaptItemClick notifies this instance
                        // after a tap.
                        taocan_adapter = new NestListviewParentAdapter(MyComboActivity.this, ximei_data);
                        lv_taocan.setAdapter(taocan_adapter);

                        // A missing expired list counts as empty.
                        if (guoqi_data == null || guoqi_data.size() < 1) {
                            ll_order_history.setVisibility(View.GONE);
                            lv_taocan_guoqi.setVisibility(View.GONE);
                        } else {
                            ll_order_history.setVisibility(View.VISIBLE);
                            lv_taocan_guoqi.setVisibility(View.VISIBLE);
                            guoqi_adapter = new NestListviewParentHistoryAdapter(MyComboActivity.this, guoqi_data);
                            lv_taocan_guoqi.setAdapter(guoqi_adapter);
                        }
                    } else {
                        if (guoqi_data != null && guoqi_data.size() >= 1) {
                            initView();
                            initData();
                            // Clearing the adapter removes current rows left over from an earlier
                            // reply.
                            lv_taocan.setAdapter(null);
                            ll_order_history.setVisibility(View.VISIBLE);
                            lv_taocan_guoqi.setVisibility(View.VISIBLE);
                            guoqi_adapter = new NestListviewParentHistoryAdapter(MyComboActivity.this, guoqi_data);
                            lv_taocan_guoqi.setAdapter(guoqi_adapter);
                            YcjUrl.showToast(MyComboActivity.this, "当前没有可用套餐！");
                        } else {
                            // With nothing at all, the current list an earlier answer filled is
                            // emptied and the history views hidden, as the layout has them.
                            initView();
                            initData();
                            lv_taocan.setAdapter(null);
                            ll_order_history.setVisibility(View.GONE);
                            lv_taocan_guoqi.setVisibility(View.GONE);
                            YcjUrl.showToast(MyComboActivity.this, "当前没有套餐信息");
                        }

                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    initView();
                    initData();
                    // Any request failure binds the views, then closes the screen and shows a
                    // network-error toast.
                    MyComboActivity.this.finish();
                    YcjUrl.showToast(MyComboActivity.this, "网络请求失败！请检查您的网络是否连通！");
                    System.out.println("洗美信息获取失败！");
                }
            });
        }


    }

    /**
     * Tapping the row that is already open closes it, and tapping any other row, or the same row
     * while closed, opens it. Example: with mParentItem 2 and mbShowChild true, a tap on row 2
     * sets it false; a tap on row 4 then sets it true with mParentItem 4. The fields are static,
     * so every NestListviewParentAdapter instance sees the same state.
     */
    private class AdaptItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            if (NestListviewParentAdapter.mParentItem == position && NestListviewParentAdapter.mbShowChild) {
                NestListviewParentAdapter.mbShowChild = false;
            } else {
                NestListviewParentAdapter.mbShowChild = true;
            }
            NestListviewParentAdapter.mParentItem = position;
            // taocan_adapter is set whenever lv_taocan has rows to tap, because only the branch
            // that creates it gives that list an adapter.
            taocan_adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows a form to add a new service address or to edit an existing one, and the "title" intent
 * extra decides which. onCreate reads the extras. initView binds and prefills the views, then
 * initData wires the click handlers. A city is picked in another activity and comes back through
 * onActivityResult, while a plot is picked from a server list shown in a dialog. Saving checks the
 * form and posts it to an add or a save endpoint, and only a toast reports the outcome. The fields
 * sex, type, city_id and xiaoqu_id carry state between these handlers.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

import model.ChoosePlotModel;
import model.ServiceAddressModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ChoosePlotDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 类描述:添加/编辑地址页面
 */
public class HomeXiMeiWriteDataAddNewAddressActivity extends AppCompatActivity {
    private LinearLayout linear_top, layout_back, ll_man, ll_woman, ll_set_as_home, ll_set_as_company, ll_choose_city, ll_choose_plot;
    private TextView text_add_city, text_title, text_choose_plot;
    private EditText edText_username, edText_user_phone_number, edText_userAddress;
    private Button btn_no_location_find, btn_save;
    /**
     * sex and type start at "0", meaning nothing chosen, and are only overwritten with "1" or "2"
     * when a save is attempted. Once set, they keep that value for later saves on the same screen.
     * city_id and xiaoqu_id hold the latest city and plot picks. new_city_id and new_xiaoqu_id are
     * filled only on the edit path.
     */
    private String sex = "0", code_login, xiaoqu_id, city, city_id, type = "0", new_city_id = "", new_xiaoqu_id = "";
    /**
     * requestCode is set to 2 before the city chooser starts. The onActivityResult parameter of
     * the same name shadows this field and is the one actually tested.
     */
    private int screenWidth, screenHeight, requestCode;
    private CheckBox cb_man, cb_woman, cb_company, cb_home;
    /**
     * Holds the plot list from the last getPlot response. The dialog listener uses it to turn a
     * picked plot name back into its region id.
     */
    private List<ChoosePlotModel.PlotModel> plot_data;
    private String title;
    /**
     * Set only in edit mode, from the "choose_address" extra. initView uses it to prefill the
     * form, and submitEditAddress uses it for the fallback ids and the address id.
     */
    private ServiceAddressModel.SModel choose_address;
    /**
     * Static, so it outlives this screen and can be read by other classes. It is written each time
     * the plot row is tapped, even when the tap is rejected because no city has been chosen.
     */
    public static String city_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_write_data_add_new_address_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // choose_address must be read before initView runs, because initView prefills the form
        // only when it is non-null. In add mode it stays null.
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        if (title.equals("编辑地址")) {
            choose_address = (ServiceAddressModel.SModel) intent.getSerializableExtra("choose_address");
        }
        initView();
        initData();
    }

    /**
     * Runs after initView, so every view field used in the listeners below is already bound.
     */
    private void initData() {
        text_title.setText(title);
        layout_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                back();
            }
        });

        /**
         * “男”设置
         */
        ll_man.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two rows act as a pair of exclusive choices, so checking one always unchecks
                // the other. The same pattern is used for home/company below.
                cb_man.setChecked(true);
                cb_woman.setChecked(false);
            }
        });

        /**
         * “女”设置
         */
        ll_woman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_woman.setChecked(true);
                cb_man.setChecked(false);
            }
        });

        /**
         * home设置
         */
        ll_set_as_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_home.setChecked(true);
                cb_company.setChecked(false);
            }
        });

        /**
         * 公司设置
         */
        ll_set_as_company.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_company.setChecked(true);
                cb_home.setChecked(false);
            }
        });


        /**
         * 选择城市
         */
        ll_choose_city.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The code 2 is what onActivityResult tests before it applies the returned city.
                requestCode = 2;
                Intent i = new Intent(HomeXiMeiWriteDataAddNewAddressActivity.this,
                        HomeChooseCityActivity.class);
                // The "city_tag" extra names this screen to the chooser activity.
                i.putExtra("city_tag", "HomeXiMeiWriteDataAddNewAddressActivity");
                startActivityForResult(i, requestCode);
            }
        });

        /**
         * 选择小区
         */
        ll_choose_plot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text shown in the city row is taken as the city name. The empty text and
                // both placeholder spellings count as "no city yet".
                city_name = text_add_city.getText().toString();
                if (city_name.equals("") || city_name.equals("选择城") ||
                        city_name.equals("选择城市")) {
                    YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请先选择城市！");
                } else {
                    getPlot(city_name);

                }
            }
        });

        /**
         * 找不到地址
         */
        btn_no_location_find.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeXiMeiWriteDataAddNewAddressActivity.this, MyAddressNotFindActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 提交添加/编辑地址
         */
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same title that chose edit or add mode in onCreate picks the submit path.
                // Any other title makes the save button do nothing.
                if ("编辑地址".equals(title)) {
                    submitEditAddress();
                } else if ("添加地址".equals(title)) {
                    submitUserAddress();
                }
            }
        });
    }

    private void submitEditAddress() {
        // The user id comes from the "userInfo" preferences and defaults to "" when it was never
        // stored. The edit request is sent even then.
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_id = preferences.getString("user_id", "");
        String contact_name = edText_username.getText().toString();//联系人姓名
        // If neither box is checked, sex keeps its earlier value. This path has no check for "0",
        // so an unset sex is sent as "0".
        if (cb_man.isChecked()) {
            sex = "1";
        } else if (cb_woman.isChecked()) {
            sex = "2";
        }
        choose_address.getCity_id();
        String phone_num = edText_user_phone_number.getText().toString();//联系人电话
        // This local variable shadows the static city_name and only holds the displayed city text.
        String city_name = text_add_city.getText().toString();//城市名称
        // The city picked on this form is sent. If none was picked, the id of the address being
        // edited is kept.
        if (city_name.equals("")) {
            YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请选择城市！");
            return;
        } else {
            if (city_id == null) {
                new_city_id = choose_address.getCity_id();
            } else {
                new_city_id = city_id;//新选择的城市ID
            }
        }
        String address = edText_userAddress.getText().toString();//地址
        // The shown plot name decides which id is sent. If it still equals the stored region name,
        // the stored xiaoqu_id is reused. Otherwise the id picked in the dialog is sent, which is
        // null if the city was changed and no plot picked since.
        String xiaoqu_name = text_choose_plot.getText().toString();
        if (xiaoqu_name.equals("")) {
            YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请选择小区！");
            return;
        } else {
            if (xiaoqu_name.equals(choose_address.getRegion_name())) {
                new_xiaoqu_id = choose_address.getXiaoqu_id();
            } else {
                new_xiaoqu_id = xiaoqu_id;
            }
        }
        if (cb_home.isChecked()) {
            type = "1";
        } else if (cb_company.isChecked()) {
            type = "2";
        }

        // The id of the address being edited is what tells the save endpoint which record to
        // overwrite. The add path sends no id.
        final String address_id = choose_address.getId();
        String url_check_login = YcjUrl.URL + "/user/saveAddress";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", address_id);//地址ID
        params.addBodyParameter("user_id", user_id);//用户ID
        params.addBodyParameter("contact_name", contact_name);//联系人姓名
        params.addBodyParameter("sex", sex);//联系人性别
        params.addBodyParameter("city_id", new_city_id);//城市ID
        params.addBodyParameter("xiaoqu_id", new_xiaoqu_id);//小区id
        params.addBodyParameter("phone", phone_num);//联系人电话
        params.addBodyParameter("address", address);//联系人地址
        // The type field is left out entirely when neither home nor company has ever been checked.
        if (!type.equals("0")) {
            params.addBodyParameter("type", type);//地址备注,1家 2公司
        }
        // The cache expiry is 10 * 1000 ms, which is 10 seconds.
        http.configCurrentHttpCacheExpiry(10 * 1000);//配置缓存过期时间
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            //请求成功
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                try {
                    // Success is judged only by the "code" string being "200". Any other code
                    // shows the failure toast. A body that is not JSON, or has no "code", only
                    // prints a stack trace, so the user sees no message.
                    JSONObject demoJson = new JSONObject(info.result);
                    code_login = demoJson.getString("code");
                    if (code_login.equals("200")) {
                        YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "用户地址修改成功！");
                    } else {
                        YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "用户地址修改失败，请重新修改！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //请求失败
            public void onFailure(HttpException arg0, String arg1) {
                System.out.println("添加失败！！");
                YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "网络请求失败！请检查您的网络是否连通！");
            }
        });
    }

    /**
     * 获取用户所选城市的小区
     */
    private void getPlot(String city_name) {
        // POSTs the city name to the getXiaoqu endpoint. The callback replaces plot_data, so a
        // later dialog pick looks up ids in the newest list only.
        String url_check_login = YcjUrl.URL + "/index/getXiaoqu";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("city_name", city_name);//城市名称
        http.configCurrentHttpCacheExpiry(10 * 1000);//配置缓存过期时间
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            //请求成功
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                Gson gson = new Gson();
                // Gson maps the whole body onto ChoosePlotModel, and getData supplies the plot
                // list.
                ChoosePlotModel myPlotList = gson.fromJson(info.result, ChoosePlotModel.class);
                plot_data = myPlotList.getData();
                if (plot_data.size() < 1) {
                    YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "当前城市没有开通服务的小区！");
                } else {
                    // The dialog is seeded with the first plot's name as its starting value. The
                    // second argument is passed as "".
                    String first_plot_name = plot_data.get(0).getRegion_name();
                    ChoosePlotDialog plotDialog = new ChoosePlotDialog(HomeXiMeiWriteDataAddNewAddressActivity.this);
                    plotDialog.setDate(first_plot_name, "");
                    plotDialog.show();
                    plotDialog.setBirthdayListener(new ChoosePlotDialog.OnBirthListener() {
                        @Override
                        public void onClick(String plot_name, String month) {
                            text_choose_plot.setText(plot_name);
                            // The loop scans every plot and keeps the last one whose name matches.
                            // For names [A, B, A], picking A stores the third entry's id. If no
                            // name matches, xiaoqu_id keeps its earlier value.
                            for (int i = 0; i < plot_data.size(); i++) {
                                if (plot_name.equals(plot_data.get(i).getRegion_name())) {
                                    xiaoqu_id = plot_data.get(i).getRegion_id();
                                }
                            }
                        }
                    });
                }
            }

            //请求失败
            public void onFailure(HttpException arg0, String arg1) {
                // A failed plot request only logs, so the user gets no toast and the dialog never
                // opens.
                System.out.println("获取小区信息失败！！");
            }
        });
    }

    /**
     * 重写物理按键监听方法，使可以通过按物理按键的返回键返回
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() finishes the activity, and the key event is still passed to the superclass, whose
        // default back handling also ends the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回
     */
    private void back() {
        finish();
    }

    /**
     * 提交新地址
     */
    private void submitUserAddress() {
        // Add mode reads the user id the same way as edit mode, and an empty id is not checked
        // here either.
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_id = preferences.getString("user_id", "");
        String contact_name = edText_username.getText().toString();//联系人姓名
        if (cb_man.isChecked()) {
            sex = "1";
        } else if (cb_woman.isChecked()) {
            sex = "2";
        }
        String phone_num = edText_user_phone_number.getText().toString();//联系人电话
        // Unlike edit mode, add mode takes the city id from the "city_id" preferences file. This
        // local variable shadows the city_id field set by onActivityResult, so a city picked on
        // this screen is not what gets sent.
        SharedPreferences city_id_sp = getSharedPreferences("city_id", Context.MODE_PRIVATE);
        String city_id = city_id_sp.getString("city_id", "");
        String address = edText_userAddress.getText().toString();//地址
        text_choose_plot.getText().toString();
        // The plot id picked in the dialog is copied here only to be validated. The same field
        // value is what gets passed on to saveAddress.
        String xiaoquid = xiaoqu_id;
        if (cb_home.isChecked()) {
            type = "1";
        } else if (cb_company.isChecked()) {
            type = "2";
        }
        // Checks run in this order. Only the first failing field shows a toast, and nothing is
        // sent unless all pass. xiaoquid is null until a plot of the current city has been picked
        // in the dialog.
        if (contact_name.equals("")) {
            YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请填写联系人姓名！");
        } else if (sex.equals("0")) {
            YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请选择性别！");
        } else if (phone_num.equals("")) {
            YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请填写联系人电话！");
        } else if (city_id.equals("")) {
            YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请选择城市！");
        } else if (address.equals("")) {
            YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请输入车位详细地址！");
        } else if (xiaoquid == null || xiaoquid.equals("")) {
            YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "请选择小区！");
        } else {
            // xiaoqu_id here is the field, so it holds the same value as the validated xiaoquid.
            saveAddress(user_id, contact_name, sex, phone_num, city_id, address, xiaoqu_id);
        }
    }

    /**
     * 添加新地址
     */
    private void saveAddress(String user_id, String contact_name, String sex, String phone,
                             String city_id, String address, String xiaoqu_id) {
        // All seven values arrive already validated as non-empty, except user_id. The type is read
        // from the field set in submitUserAddress, not passed in.
        String url_check_login = YcjUrl.URL + "/user/addAddress";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);//用户的ID
        params.addBodyParameter("contact_name", contact_name);//联系人姓名
        params.addBodyParameter("sex", sex);//联系人性别
        params.addBodyParameter("phone", phone);//联系人电话
        params.addBodyParameter("city_id", city_id);//城市ID
        params.addBodyParameter("address", address);//联系人地址
        params.addBodyParameter("xiaoqu_id", xiaoqu_id);//小区id
        // As on the edit path, type is sent only as "1" for home or "2" for company.
        if (!type.equals("0")) {
            params.addBodyParameter("type", type);//地址备注,1家 2公司
        }
        http.configCurrentHttpCacheExpiry(10 * 1000);//配置缓存过期时间
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            //请求成功
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                try {
                    // The "code" value "200" means success, as on the edit path. A JSON error only
                    // prints a stack trace, and the form stays filled in either case.
                    JSONObject demoJson = new JSONObject(info.result);
                    code_login = demoJson.getString("code");
                    if (code_login.equals("200")) {
                        YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "添加成功！");
                    } else {
                        YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "添加失败，请重新添加！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //请求失败
            public void onFailure(HttpException arg0, String arg1) {
                System.out.println("添加失败！！");
                YcjUrl.showToast(HomeXiMeiWriteDataAddNewAddressActivity.this, "网络请求失败！请检查您的网络是否连通！");
            }
        });
    }


    private void check() {
    }

    /**
     * 注释：初始化view
     */
    private void initView() {
        // The screen size comes from static fields on LoginActivity, so this screen depends on
        // those having been set there first.
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The top bar is 7% of the screen height, truncated to an int. For example, a height of
        // 1920 gives 134.4, which becomes 134 px. Its width is set to the full screen width.
        linearParams_title.height = (int) ((float) screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        text_title = (TextView) findViewById(R.id.text_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        edText_username = (EditText) findViewById(R.id.edText_username);//联系人姓名
        ll_man = (LinearLayout) findViewById(R.id.ll_man);
        cb_man = (CheckBox) findViewById(R.id.cb_man);
        ll_woman = (LinearLayout) findViewById(R.id.ll_woman);
        cb_woman = (CheckBox) findViewById(R.id.cb_woman);
        ll_set_as_home = (LinearLayout) findViewById(R.id.ll_set_as_home);
        cb_home = (CheckBox) findViewById(R.id.cb_home);
        ll_set_as_company = (LinearLayout) findViewById(R.id.ll_set_as_company);
        cb_company = (CheckBox) findViewById(R.id.cb_company);
        edText_user_phone_number = (EditText) findViewById(R.id.edText_user_phone_number);//联系人电话
        edText_userAddress = (EditText) findViewById(R.id.edText_userAddress);//地址
        btn_no_location_find = (Button) findViewById(R.id.btn_no_location_find);
        ll_choose_city = (LinearLayout) findViewById(R.id.ll_choose_city);
        text_add_city = (TextView) findViewById(R.id.text_add_city);
        ll_choose_plot = (LinearLayout) findViewById(R.id.ll_choose_plot);
        text_choose_plot = (TextView) findViewById(R.id.text_choose_plot);
        btn_save = (Button) findViewById(R.id.btn_save);
        // Prefill runs only in edit mode. A field is filled only when the stored value is
        // non-empty, and checkboxes are set only for sex or type "1" or "2". Any other stored
        // value leaves both boxes as the layout defines them.
        if (choose_address != null) {
            if (!choose_address.getContact_name().equals("")) {
                edText_username.setText(choose_address.getContact_name());//联系人姓名
            }
            if (!choose_address.getSex().equals("")) {
                if (choose_address.getSex().equals("1")) {
                    cb_man.setChecked(true);
                    cb_woman.setChecked(false);
                } else if (choose_address.getSex().equals("2")) {
                    cb_man.setChecked(false);
                    cb_woman.setChecked(true);
                }
            }
            if (!choose_address.getPhone().equals("")) {
                edText_user_phone_number.setText(choose_address.getPhone());//联系电话
            }
            if (!choose_address.getCity_name().equals("")) {
                text_add_city.setText(choose_address.getCity_name());//城市
            }
            if (!choose_address.getRegion_name().equals("")) {
                text_choose_plot.setText(choose_address.getRegion_name());//小区
            }
            if (!choose_address.getAddress().equals("")) {
                edText_userAddress.setText(choose_address.getAddress());//地址
            }
            if (!choose_address.getType().equals("0")) {
                if (choose_address.getType().equals("1")) {
                    cb_home.setChecked(true);
                    cb_company.setChecked(false);
                } else if (choose_address.getType().equals("2")) {
                    cb_company.setChecked(true);
                    cb_home.setChecked(false);
                }
            }
        }
        TextView tv_a = (TextView) findViewById(R.id.tv_a);
        TextView tv_nan = (TextView) findViewById(R.id.tv_nan);
        TextView tv_nv = (TextView) findViewById(R.id.tv_nv);
        TextView tv_d = (TextView) findViewById(R.id.tv_d);
        TextView tv_e = (TextView) findViewById(R.id.tv_e);
        TextView tv_f = (TextView) findViewById(R.id.tv_f);
        TextView tv_g = (TextView) findViewById(R.id.tv_g);
        TextView tv_h = (TextView) findViewById(R.id.tv_h);


        YcjUrl.setTextSize(tv_h, 16);//设置Text字体大小
        YcjUrl.setTextSize(tv_g, 16);//设置Text字体大小
        YcjUrl.setTextSize(tv_f, 16);//设置Text字体大小
        YcjUrl.setTextSize(tv_e, 16);//设置Text字体大小
        YcjUrl.setTextSize(tv_d, 16);//设置Text字体大小
        YcjUrl.setTextSize(tv_nv, 14);//设置Text字体大小
        YcjUrl.setTextSize(tv_nan, 14);//设置Text字体大小
        YcjUrl.setTextSize(tv_a, 16);//设置Text字体大小

        YcjUrl.setTextSize(text_title, 20);//设置Text字体大小
        YcjUrl.setEditTextSize(edText_username, 14);//设置Text字体大小
        YcjUrl.setEditTextSize(edText_user_phone_number, 14);//设置Text字体大小
        YcjUrl.setTextSize(text_add_city, 14);//设置Text字体大小
        YcjUrl.setTextSize(text_choose_plot, 14);//设置Text字体大小
        // The two buttons are scaled by hand: 14 * YcjUrl.rate is truncated to an int before use.
        // For example, a rate of 1.5 gives 21, and a rate of 1.1 gives 15 rather than 15.4.
        btn_no_location_find.setTextSize((int) (14 * YcjUrl.rate));//设置Text字体大小
        YcjUrl.setEditTextSize(edText_userAddress, 14);//设置Text字体大小
        btn_save.setTextSize((int) (18 * YcjUrl.rate));//设置Text字体大小
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null picked_city marks a real pick; a chooser left without an answer brings no
        // data. Only request code 2 (the city chooser) updates the screen, and the placeholder
        // "选择城" is never shown as a city. A new city clears the chosen plot and its id because
        // plots belong to one city. The edit path sends the city_id field kept here; the add path
        // reads the "city_id" SharedPreferences value instead.
        if (data != null && data.getStringExtra("picked_city")!=null) {
            // The city name and city_id are stored before the request code is checked. In edit
            // mode, a non-null city_id then replaces the address's stored city id on save.
            city = data.getStringExtra("picked_city");
            city_id = data.getStringExtra("city_id");
            if(requestCode==2){
                if (!city.equals("选择城")) {
                    text_add_city.setText(city);
                    text_choose_plot.setText("");
                    xiaoqu_id = null;
                }
            }
        }
    }
}

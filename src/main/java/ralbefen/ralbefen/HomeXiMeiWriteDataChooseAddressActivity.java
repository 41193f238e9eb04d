/*
 * Shows the logged-in user's service addresses in a list and returns the tapped one to the calling
 * activity. getFuwuAddressItems posts the user id from the "userInfo" preferences to
 * /user/serviceAddress. Its callbacks look up the views with initView, wire the listeners with
 * initData and attach a MyAdapter over the parsed list, so the view fields stay null until a reply
 * or failure arrives. Each row can be marked as default, opened for editing, or deleted after a
 * confirm dialog; marking a default refetches the whole list, while a delete removes the row
 * locally. onResume repeats the fetch, so the list is rebuilt on every return to this screen.
 */
package ralbefen.ralbefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import model.ServiceAddressModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ListViewForScrollView;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 服务地址选择页面
 *
 */
public class HomeXiMeiWriteDataChooseAddressActivity extends Activity {

    /**
     * Assigned in initView, so it is null until the first fetch callback runs; every successful
     * fetch sets a fresh adapter on this same view.
     */
    private ListViewForScrollView lv_fuwu_address;
    private List<Map<String, Object>> fuwuAddressItems;
    private LinearLayout ll_add_new_address;
    //定义一个解析类
    private MyAdapter adapter;
    private int state = 0;
    /**
     * Passed to setResult only when an address is tapped; leaving through the back layout calls
     * finish() without setResult, so the caller then gets Activity.RESULT_CANCELED instead of
     * 1001.
     */
    private int resultCode = 1001;
    private LinearLayout linear_top;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout layout_back;
    /**
     * MyAdapter is given this same list object, not a copy, so a delete inside the adapter also
     * removes the entry here and keeps the item click positions in step with the rows shown.
     */
    private List<ServiceAddressModel.SModel> ximei_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set here because initView, which calls findViewById, runs later from
        // the network callback.
        this.setContentView(R.layout.home_ximei_write_data_choose_address_activity);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        //数据填充
        getFuwuAddressItems();


    }

    /**
     * Needs initView to have run first, since it uses lv_fuwu_address, layout_back and
     * ll_add_new_address; it runs on every fetch, and each set...Listener call replaces the
     * previous listener rather than adding another.
     */
    private void initData() {


        //列表点击事件
        lv_fuwu_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                   @Override
                                                   public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                           long id) {
                                                       Intent intent = new Intent();
                                                       Bundle bundle = new Bundle();
                                                       // The tapped SModel goes back under
                                                       // "choose_address", the same key MyAdapter uses when
                                                       // it opens the edit screen.
                                                       bundle.putSerializable("choose_address",
                                                               (Serializable) ximei_data.get(position));
                                                       intent.putExtras(bundle);
                                                       // setResult must come before finish() for the caller
                                                       // to receive the chosen address.
                                                       setResult(resultCode, intent);
                                                       finish();
                                                   }

                                               }

        );

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_add_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding opens the same screen as editing, but with the title "添加地址" and no
                // address; the new entry shows up here because onResume fetches the list again.
                Intent intent = new Intent(HomeXiMeiWriteDataChooseAddressActivity.this, HomeXiMeiWriteDataAddNewAddressActivity.class);
                intent.putExtra("title","添加地址");
                startActivity(intent);
            }
        });
    }

    /**
     * 从服务端获取服务地址列表
     */
    private void getFuwuAddressItems() {
        //判断是否登录
        if (YcjUrl.isLoggedOut(HomeXiMeiWriteDataChooseAddressActivity.this)) {
            // When logged out only the login dialog appears; no request is sent, so initView and
            // initData never run on this pass.
            ShowLoginDialog.loginDialog(HomeXiMeiWriteDataChooseAddressActivity.this);
        } else {
            //得到用户id
            SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String user_id = sp.getString("user_id", "");
            String url_check_login = YcjUrl.URL + "/user/serviceAddress";//接口地址
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id);//传递给服务端的参数值
            // The POST is sent asynchronously; the result arrives in one of the two callbacks
            // below, which do all view setup.
            http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("返回的json字符串：" + responseInfo.result);
                    ServiceAddressModel addressModel = YcjUrl.fromJson(responseInfo.result, ServiceAddressModel.class);
                    // An empty or non-JSON reply is handled as a failed request.
                    if (addressModel == null) {
                        // Reuses the failure path with a null exception, so views and listeners
                        // are still set up and no adapter change is made.
                        onFailure(null, responseInfo.result);
                        return;
                    }
                    ximei_data = addressModel.getData();
                    // A non-empty list gets a brand new MyAdapter each time, so rows are rebuilt
                    // from the latest server data.
                    if (ximei_data != null && ximei_data.size() >= 1) {
                        initView();
                        initData();
                        adapter = new MyAdapter(HomeXiMeiWriteDataChooseAddressActivity.this, ximei_data);
                        lv_fuwu_address.setAdapter(adapter);
                    } else {
                        // With no addresses the list is emptied, the views and listeners are
                        // set up, and a toast is shown.
                        initView();
                        initData();
                        // Clearing the adapter removes rows left from an earlier fetch, e.g. after
                        // the last address is deleted elsewhere.
                        lv_fuwu_address.setAdapter(null);
                        YcjUrl.showToast(HomeXiMeiWriteDataChooseAddressActivity.this, "当前没有服务地址信息");

                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Views and listeners are set up, but the adapter is left as it was, so rows
                    // from an earlier successful fetch stay visible.
                    initView();
                    initData();
                    System.out.println("洗美信息获取失败！");
                }
            });

        }

    }

    /**
     * 获取各控件值
     */

    private void initView() {
        //屏幕高度
        screenHeight = LoginActivity.screenHeight;
        //屏幕宽度
        screenWidth = LoginActivity.screenWidth;
        //标题栏
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        // The title bar is sized from the screen size kept in LoginActivity: height is 7% of the
        // screen height, e.g. 1920 px gives (int) 134.4 = 134 px, and width is the full screen
        // width.
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top
                .getLayoutParams();
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        //文字
        TextView text_title = (TextView) findViewById(R.id.text_title);
        TextView text_add = (TextView) findViewById(R.id.text_add);
        //返回键
        layout_back= (LinearLayout) findViewById(R.id.layout_back);
        // Looked up again on every fetch; findViewById returns the same views from the content set
        // in onCreate.
        lv_fuwu_address = (ListViewForScrollView) findViewById(R.id.lv_fuwu_address);
        ll_add_new_address = (LinearLayout) findViewById(R.id.ll_add_new_address);
        //文字大小
        YcjUrl.setTextSize(text_title, 20);
        YcjUrl.setTextSize(text_add, 18);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here picks up defaults, edits, additions and deletions made on other screens;
        // on first launch it runs right after onCreate's own fetch.
        getFuwuAddressItems();
    }


    //定义解析类
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * The same list object as ximei_data in the activity, so removals here are seen by the
         * item click listener.
         */
        private List<ServiceAddressModel.SModel> fuwuAddressItems;         //数据源
        /**
         * Holds the "code" from the last set-default reply; code_login holds the one from the last
         * delete reply.
         */
        private String code;
        private String code_login;
        private boolean isChoose = false;

        public MyAdapter(Context context, List<ServiceAddressModel.SModel> fuwuAddressItems) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.fuwuAddressItems = fuwuAddressItems;
        }

        @Override
        public int getCount() {
            return fuwuAddressItems.size();
        }

        @Override
        public Object getItem(int position) {
            return fuwuAddressItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift down after a row is deleted.
            return position;
        }

        int selectedIndex = -1;


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderComment holder = null;
            {
                if (convertView == null) {
                    // Views are inflated and looked up only for new rows; recycled rows reuse the
                    // holder stored with setTag, so the text sizes below are applied once per row
                    // view.
                    convertView = inflater
                            .inflate(
                                    R.layout.home_ximei_write_data_choose_address_lv_fuwu_item,
                                    null);
                    holder = new ViewHolderComment();
                    //控件初始化
                    holder.ll_cb_xuanzhong = (LinearLayout) convertView.findViewById(R.id.ll_cb_xuanzhong);//选中的绑定点击事件
                    holder.cb_xuanzhong = (CheckBox) convertView.findViewById(R.id.cb_xuanzhong);
                    holder.text_address_user_name = (TextView) convertView.findViewById(R.id.text_address_user_name);
                    holder.text_address_user_phone = (TextView) convertView.findViewById(R.id.text_address_user_phone);
                    holder.text_address_user_address = (TextView) convertView.findViewById(R.id.text_address_user_address);
                    holder.img_address_tag = (ImageView) convertView.findViewById(R.id.img_address_tag);
                    holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
                    holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
                    holder.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
                    holder.tv_b = (TextView) convertView.findViewById(R.id.tv_b);
                    holder.tv_c = (TextView) convertView.findViewById(R.id.tv_c);
                    YcjUrl.setTextSize(holder.tv_a, 16);
                    YcjUrl.setTextSize(holder.tv_b, 16);
                    YcjUrl.setTextSize(holder.tv_c, 16);
                    YcjUrl.setTextSize(holder.text_address_user_name, 16);
                    YcjUrl.setTextSize(holder.text_address_user_phone, 16);
                    YcjUrl.setTextSize(holder.text_address_user_address, 14);


                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderComment) convertView.getTag();
                }
                //给控件赋值
                holder.text_address_user_name.setText(fuwuAddressItems.get(position).getContact_name());
                holder.text_address_user_phone.setText(fuwuAddressItems.get(position).getPhone());
                holder.text_address_user_address.setText(fuwuAddressItems.get(position).getAddress());
                //按is_default来给默认选中的checkbox 赋值
                if (fuwuAddressItems.get(position).getIs_default().equals("1")) {
                    holder.cb_xuanzhong.setChecked(true);
                } else {
                    holder.cb_xuanzhong.setChecked(false);
                }
                // type "1" selects the jia icon; every other value selects gongshi.
                if (fuwuAddressItems.get(position).getType().equals("1")) {
                    holder.img_address_tag.setImageResource(R.mipmap.jia);
                } else {
                    holder.img_address_tag.setImageResource(R.mipmap.gongshi);
                }
                // Each listener captures this bind's position, which is why the binding above
                // replaces them on recycled rows.
                holder.ll_cb_xuanzhong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String address_id = fuwuAddressItems.get(position).getId();
                        setDefaultAddress(address_id);
                    }
                });
                /**
                 * 编辑按钮点击事件
                 * 将该服务地址信息传到下级页面
                 */
                holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the add/edit screen with the title "编辑地址" and the row's SModel as
                        // "choose_address", started from the adapter's context.
                        Intent intent = new Intent(context, HomeXiMeiWriteDataAddNewAddressActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "编辑地址");
                        bundle.putSerializable("choose_address", (Serializable) fuwuAddressItems.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                /**
                 * 删除地址操作
                 */
                holder.ll_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion happens only after the user confirms in the dialog.
                        showInfo(position);
                    }
                });


            }

            return convertView;
        }

        /**
         * 设置默认选中的地址
         *
         * @param address_id
         */
        private void setDefaultAddress(String address_id) {
            //得到用户id
            SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // Posts user_id and the address id; any reply that parses and has a "code" triggers a
            // full refetch, whether it is "200" or not, so the checkboxes match the server again.
            String user_id = sp.getString("user_id", "");
            String url_check_login = YcjUrl.URL + "/user/setDefaultAddress";//接口地址
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id);//传递给服务端的参数值
            params.addBodyParameter("id", address_id);//传递给服务端的参数值
            http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("返回的json字符串：" + responseInfo.result);
                    JSONObject demoJson = null;
                    try {
                        demoJson = new JSONObject(responseInfo.result);
                        // getString throws JSONException if "code" is absent or the body is not
                        // JSON; the catch only prints, so no refetch happens then.
                        code = demoJson.getString("code");
                        if (code.equals("200")) {
                            System.out.print("设置成功");
                            getFuwuAddressItems();

                        } else {
                            System.out.print("设置失败");
                            getFuwuAddressItems();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // On network failure nothing is refreshed, so the checkboxes keep their state
                    // from before the tap.
                    System.out.println("洗美信息获取失败！");
                }
            });
        }

        /**
         * A single field shared by all rows: each showInfo call replaces it, and a delete reply
         * dismisses whichever dialog it holds at that moment.
         */
        private AlertDialog dialog_delete;

        /**
         * 弹出删除确认
         */
        private void showInfo(final int position) {
            // The custom layout becomes the window content after show(), so the dialog uses this
            // layout's own cancel and confirm views instead of builder buttons.
            View layout = View.inflate(context, R.layout.home_ximei_address_delete, null);
            // 创建一个dialog
            dialog_delete = new AlertDialog.Builder(context).create();
            dialog_delete.show();
            dialog_delete.getWindow().setContentView(layout);
            //取消删除事件
            final TextView text_not_delete = (TextView) layout.findViewById(R.id.text_not_delete);
            text_not_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_delete.dismiss();
                }
            });
            //确认删除事件
            final TextView text_cuidan_sure = (TextView) layout.findViewById(R.id.text_cuidan_sure);
            text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is fixed when the dialog opens; the id is read from the list
                    // when the user confirms.
                    String address_id = fuwuAddressItems.get(position).getId();
                    deleteAddress(address_id, position);
                }
            });
        }

        /**
         * 根据地址id删除地址信息
         *
         * @param address_id
         * @param position_delete
         */
        private void deleteAddress(String address_id, final int position_delete) {

            // Only the address id is sent, with no user id.
            String url_check_login = YcjUrl.URL + "/user/deleteAddress";//接口地址
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("address_id", address_id);//传递给服务端的参数值
            http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("返回的json字符串：" + responseInfo.result);
                    JSONObject demoJson = null;
                    try {
                        demoJson = new JSONObject(responseInfo.result);
                        code_login = demoJson.getString("code");
                        if (code_login.equals("200")) {
                            YcjUrl.showToast(context, "删除成功！");
                            // Removes by position from the shared list and redraws without a
                            // refetch; e.g. deleting position 1 of 3 moves the old position 2 to
                            // position 1 for both this adapter and the activity's item click
                            // listener.
                            fuwuAddressItems.remove(position_delete);
                            notifyDataSetChanged();
                            // The dialog is dismissed only when the server returns code "200". On
                            // any other code, or when the request fails, it stays open, the row
                            // is kept and a toast tells so.
                            dialog_delete.dismiss();
                        } else {
                            YcjUrl.showToast(context, "删除失败！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    YcjUrl.showToast(context, "网络请求失败！请检查您的网络是否连通！");
                    System.out.println("删除失败！");
                }
            });

        }


        /**
         * Caches one row's views so getView skips findViewById on recycled rows; tv_a, tv_b and
         * tv_c only get a text size and no text.
         */
        class ViewHolderComment {
            TextView text_address_user_name;
            TextView text_address_user_phone;
            TextView text_address_user_address;
            CheckBox cb_xuanzhong;
            ImageView img_address_tag;
            LinearLayout ll_edit;
            LinearLayout ll_cb_xuanzhong;
            LinearLayout ll_delete;
            TextView tv_a;
            TextView tv_b;
            TextView tv_c;

        }


    }


    /**
     * Binds rows from maps instead of SModel objects, reading the keys "text_address_user_name",
     * "text_address_user_phone", "text_address_user_address" and "tag", using a separate row
     * layout.
     */
    private class MyNoAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<Map<String, Object>> fuwuAddressItems;         //数据源

        public MyNoAdapter(Context context, List<Map<String, Object>> fuwuAddressItems) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.fuwuAddressItems = fuwuAddressItems;
        }

        @Override
        public int getCount() {
            return fuwuAddressItems.size();
        }

        @Override
        public Object getItem(int position) {
            return fuwuAddressItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderNot holder = null;
            {
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.home_ximei_write_data_choose_address_lv_fuwu_not_item,
                                    null);
                    holder = new ViewHolderNot();
                    //控件初始化
                    holder.img_xuanzhong = (ImageView) convertView.findViewById(R.id.img_xuanzhong);
                    holder.text_address_user_name = (TextView) convertView.findViewById(R.id.text_address_user_name);
                    holder.text_address_user_phone = (TextView) convertView.findViewById(R.id.text_address_user_phone);
                    holder.text_address_user_address = (TextView) convertView.findViewById(R.id.text_address_user_address);
                    holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
                    holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
                    holder.img_address_tag = (ImageView) convertView.findViewById(R.id.img_address_tag);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderNot) convertView.getTag();
                }
                //给控件赋值
                holder.text_address_user_name.setText((String) fuwuAddressItems.get(position).get("text_address_user_name"));
                holder.text_address_user_phone.setText((String) fuwuAddressItems.get(position).get("text_address_user_phone"));
                holder.text_address_user_address.setText((String) fuwuAddressItems.get(position).get("text_address_user_address"));
                // A "tag" of "家" selects the jia icon; any other value selects gongshi.
                if (fuwuAddressItems.get(position).get("tag").equals("家")) {
                    holder.img_address_tag.setImageResource(R.mipmap.jia);
                } else {
                    holder.img_address_tag.setImageResource(R.mipmap.gongshi);
                }


            }

            return convertView;
        }

        /**
         * Looks up img_xuanzhong, ll_edit and ll_delete, but getView only fills the three texts
         * and the tag icon and sets no listeners.
         */
        class ViewHolderNot {
            TextView text_address_user_name;
            TextView text_address_user_phone;
            TextView text_address_user_address;
            ImageView img_xuanzhong;
            ImageView img_address_tag;
            LinearLayout ll_edit;
            LinearLayout ll_delete;
        }
    }


}

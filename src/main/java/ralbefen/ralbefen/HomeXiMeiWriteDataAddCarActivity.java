/*
 * Screen for adding a new car or editing an existing one: the "title" extra equal to "编辑" means
 * edit mode, with the car passed as a serialized "choose_car" extra; any other value means add
 * mode. onCreate reads the extras, then initView finds the views and prefills them in edit mode,
 * then initData sets the mode-dependent labels and attaches the listeners. Submitting checks the
 * required fields in a fixed order and sends a POST form to /car/carAdd or /car/carSave; deleting
 * asks for confirmation and then posts to /car/carDelete. A car photo passes from a chooser dialog
 * to the camera or gallery, then to the system crop, and is saved to a file whose path the next
 * submit uploads.
 */
package ralbefen.ralbefen;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import model.MyCarModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ChooseCarDialog;
import tools.ChoosePhotoDialog;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.FileUtil;
import utils.YcjUrl;

/**
 * Besides the view fields, the state shared across callbacks is title, choose_car, urlpath and
 * code_login.
 */
public class HomeXiMeiWriteDataAddCarActivity extends AppCompatActivity {
    /**
     * 顶部布局，和返回按钮,标题
     * 顶部
     */
    private LinearLayout linear_top,layout_back;
    private TextView text_title;
    /**
     * 添加或编辑状态
     */
    private String title;
    /**
     * Assigned only in edit mode and null when adding; it is read only on paths that edit mode
     * opens, namely the visible delete button and the "完成" submit branch.
     */
    private MyCarModel.CarMessageModel choose_car;
    /**
     * 图片
     */
    private ImageView img_add_car,img_car;
    /**
     * 视图布局
     */
    private LinearLayout ll_choose_car_chinese,ll_choose_car_palte_location,ll_delete_car;
    private LinearLayout ll_choose_car_english,ll_choose_car_type;
    private CheckBox cb_fuwu_car_type;
    private ListView lv_choose_province;
    /**
     * 车辆所属信息
     */
    private TextView text_car_number_chinese;
    private TextView text_car_number_english,text_car_type,text_ycj_fuwu_car_declare;
    /**
     * 车辆信息输入框
     */
    private EditText edtext_car_number,edtext_link_man,edtext_link_phone_number,edtext_car_brand,edtext_fadongjihao,edtext_car_shibiehao,edtext_car_zuowei_num;
    /**
     * 提交按钮
     */
    private LinearLayout ll_add_new_car;
    private TextView text_submit,text_delete;
    /**
     *发动机号和车架号细节展示
     */
    private ImageView img_hint_img,img_fadongjihao,img_cheliangshibiehao;
    private android.app.AlertDialog dialog_img,dialog_delete;

    /**
     * 请求返回数据，标识
     */
    private String code_login;
    /**
     * 拍照保存的文件名
     */
    private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
    //标识1和2
    private static final int REQUESTCODE_TAKE=1;
    /**
     * The three request codes 0, 1 and 2 must stay distinct because onActivityResult routes on
     * them alone: pick (0) and take (1) both lead to the crop, and only the crop result (2)
     * reaches setPicToView.
     */
    private static final int REQUESTCODE_CUTTING=2;
    private static final int REQUESTCODE_PICK = 0; // 从相册中选择
    /**
     * Rebuilt from urlpath just before each upload and not read anywhere else.
     */
    private File tempFile;
    /**
     * Empty until setPicToView stores a saved crop; while empty, the add and save requests leave
     * out the xc_img part, so an edit without a new photo sends no image.
     */
    private String urlpath=""; // 图片本地路径
    /**
     * Copied from LoginActivity's static screen size in initView and used only to size the top
     * bar.
     */
    private int screenWidth, screenHeight;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_write_data_add_car_activity);
        // The layout draws its own title bar with a back button, so the support action bar is
        // hidden when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this,R.color.mainColor);


        //接收上个界面传递的过来的值
        Intent intent=getIntent();
        // initView and initData both branch on title, so it must be read before either of them
        // runs.
        title=intent.getStringExtra("title");
        if (title.equals("编辑")){
            // The car comes back from the "choose_car" extra by a cast to the model type; it is
            // the only source for the prefilled fields and for the id that save and delete send.
            choose_car= (MyCarModel.CarMessageModel) intent.getSerializableExtra("choose_car");

        }

        // initView must run first, because initData sets text and listeners on views that initView
        // looks up.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        /**
         * 顶部
         */
        linear_top= (LinearLayout) findViewById(R.id.linear_top);
        // The bar height is 7 percent of the screen height truncated to int, so 1920 px gives 134
        // px (134.4 truncated); the width is the full screen width.
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams)linear_top.getLayoutParams(); //取控件linear_top当前的布局参数
        linearParams_title.height = (int)(screenHeight*0.07);// 控件的高强制设成0.07屏幕高度
        linearParams_title.width = screenWidth;// 控件的宽强制设成屏幕宽度
        linear_top.setLayoutParams(linearParams_title); //使设置好的linearParams应用到控件linear_top上

        text_title= (TextView) findViewById(R.id.text_title);
        layout_back= (LinearLayout) findViewById(R.id.layout_back);
        ll_delete_car= (LinearLayout) findViewById(R.id.ll_delete_car);
        text_delete= (TextView) findViewById(R.id.text_delete);
        /**
         * 判断是否是编辑界面（添加按钮没有删除按钮，编辑有删除按钮）
         */
        if (title.equals("编辑")){
            text_delete.setVisibility(View.VISIBLE);
        }else {
            text_delete.setVisibility(View.GONE);
        }
        /**
         * 添加车辆图片
         */
        img_add_car= (ImageView) findViewById(R.id.img_add_car);
        img_car= (ImageView) findViewById(R.id.img_car);
        /**
         * 车辆归属
         */
        text_car_number_chinese= (TextView) findViewById(R.id.text_car_number_chinese);
        ll_choose_car_chinese= (LinearLayout) findViewById(R.id.ll_choose_car_chinese);
        ll_choose_car_palte_location= (LinearLayout) findViewById(R.id.ll_choose_car_palte_location);
        /**
         * 车牌号码
         */
        edtext_car_number= (EditText) findViewById(R.id.edtext_car_number);
        /**
         * 联系人姓名
         */
        edtext_link_man= (EditText) findViewById(R.id.edtext_link_man);
        /**
         * 联系电话
         */
        edtext_link_phone_number= (EditText) findViewById(R.id.edtext_link_phone_number);
        /**
         * 车辆品牌
         */
        edtext_car_brand= (EditText) findViewById(R.id.edtext_car_brand);
        /**
         * 车辆识别号
         */
        edtext_car_shibiehao= (EditText) findViewById(R.id.edtext_car_shibiehao);
        /**
         * 发动机号
         */
        edtext_fadongjihao= (EditText) findViewById(R.id.edtext_fadongjihao);
        /**
         * 座位数量
         */
        edtext_car_zuowei_num= (EditText) findViewById(R.id.edtext_car_zuowei_num);
        ll_add_new_car= (LinearLayout) findViewById(R.id.ll_add_new_car);
        text_submit= (TextView) findViewById(R.id.text_submit);
        /**
         * 提示主图
         */
        img_fadongjihao= (ImageView) findViewById(R.id.img_fadongjihao);
        img_cheliangshibiehao= (ImageView) findViewById(R.id.img_cheliangshibiehao);

        /**
         * 如果是编辑状态，显示已有车辆图片，隐藏添加车辆图片；有车辆信息显示车辆信息
         */
        if (choose_car!=null){
            if (!choose_car.getXc_img().equals("")){
                img_add_car.setVisibility(View.GONE);
                img_car.setVisibility(View.VISIBLE);
                // BitmapUtils loads the picture at the model's xc_img value into img_car; this
                // picture is shown only and is not sent again unless a new photo sets urlpath.
                new BitmapUtils(this).display(img_car, choose_car.getXc_img());
            }
            if (!choose_car.getProvince_code().equals("")&&!choose_car.getCity_code().equals("")){
                // The region is shown as the province code, a space, then the city letter, for
                // example "苏 E"; the submit methods slice exactly this three-character layout, so
                // changing the separator breaks their parsing.
                text_car_number_chinese.setText(choose_car.getProvince_code()+" "+choose_car.getCity_code());
            }
            if (!choose_car.getCar_number().equals("")){
                edtext_car_number.setText(choose_car.getCar_number());
            }
            if (!choose_car.getUsername().equals("")){
                edtext_link_man.setText(choose_car.getUsername());
            }
            if (!choose_car.getPhone().equals("")){
                edtext_link_phone_number.setText(choose_car.getPhone());
            }
            if (choose_car.getCar_brand()!=null){
                edtext_car_brand.setText(choose_car.getCar_brand());
            }
            if (!choose_car.getEngine_number().equals("")){
                edtext_fadongjihao.setText(choose_car.getEngine_number());
            }
            if (!choose_car.getCar_identity().equals("")){
                edtext_car_shibiehao.setText(choose_car.getCar_identity());
            }
        }

        // These six labels are looked up only to set their font size and are not kept as fields.
        TextView tv_a= (TextView) findViewById(R.id.tv_a);
        TextView tv_b= (TextView) findViewById(R.id.tv_b);
        TextView tv_c= (TextView) findViewById(R.id.tv_c);
        TextView tv_d= (TextView) findViewById(R.id.tv_d);
        TextView tv_e= (TextView) findViewById(R.id.tv_e);
        TextView tv_f= (TextView) findViewById(R.id.tv_f);
        YcjUrl.setTextSize(tv_f,16);
        YcjUrl.setTextSize(tv_e,16);
        YcjUrl.setTextSize(tv_d,16);
        YcjUrl.setTextSize(tv_c,14);
        YcjUrl.setTextSize(tv_b,16);
        YcjUrl.setTextSize(tv_a,16);
        YcjUrl.setTextSize(text_title,20);
        YcjUrl.setTextSize(text_car_number_chinese,16);
        YcjUrl.setEditTextSize(edtext_car_number,14);
        YcjUrl.setEditTextSize(edtext_link_man,14);
        YcjUrl.setEditTextSize(edtext_link_phone_number,14);
        YcjUrl.setEditTextSize(edtext_car_brand,14);
        YcjUrl.setEditTextSize(edtext_fadongjihao,14);
        YcjUrl.setEditTextSize(edtext_car_shibiehao,14);
        YcjUrl.setTextSize(text_submit,16);


    }
    /**
     *  监听事件
     */
    private void initData() {



        /**
         * 首先设置标题
         */
        text_title.setText(title);
        /**
         * 判断标题是否是编辑或者添加
         */
        if ("编辑".equals(title)){
            // The submit label also acts as the mode flag: the submit listener compares it with
            // "添加车辆", so the two strings must match.
            text_submit.setText("完成");
        }else {
            text_submit.setText("添加车辆");
        }

        /**
         *  点击返回
         */
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 添加新的车辆号码或者保存编辑
         */
        ll_add_new_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add branch requires a logged-in user and shows the login dialog otherwise;
                // the "完成" branch calls saveEditCarMessage without that check.
                if ("添加车辆".equals(String.valueOf(text_submit.getText()))){
                    /**
                     * 检测登录状态
                     */
                    if (YcjUrl.isLoggedOut(HomeXiMeiWriteDataAddCarActivity.this)){
                        ShowLoginDialog.loginDialog(HomeXiMeiWriteDataAddCarActivity.this);
                    }else {
                        addCarMessage();
                    }
                }else {
                    saveEditCarMessage();
                }

            }
        });
        /**
         * 添加车辆图片
         */
        img_add_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopwindow();
            }
        });
        /**
         * 发动机号示例图片
         */
        img_fadongjihao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImg("fadongji");
            }
        });
        /**
         * 车架号示例图片
         */
        img_cheliangshibiehao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImg("chejiahao");
            }
        });
        /**
         * 车辆归属地选择
         */
        ll_choose_car_palte_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCarDialog chooseCarDialog = new ChooseCarDialog(HomeXiMeiWriteDataAddCarActivity.this);
                // The picker opens preset to "苏" and "E"; the chosen pair is written back as
                // "province letter", the format the submit methods parse.
                chooseCarDialog.setDate("苏","E");
                chooseCarDialog.show();
                chooseCarDialog.setBirthdayListener(new ChooseCarDialog.OnBirthListener() {
                    @Override
                    public void onClick(String province, String letter) {
                        text_car_number_chinese.setText(province + " " + letter);
                    }

                });
            }
        });
        /**
         * 删除车辆按钮
         */
        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the edited car's id to the confirmation dialog; the delete request is
                // sent only if the user confirms there.
                showDelete(choose_car.getId());
            }
        });

    }
    /**
     * 删除车辆提示框
     */
    private void showDelete(final String car_id) {
        View layout = View.inflate(this,R.layout.home_ximei_car_delete,null);
        dialog_delete = new android.app.AlertDialog.Builder(this).create();
        dialog_delete.show();
        // setContentView is called after show() so the inflated layout replaces the default
        // content the AlertDialog builds when first shown; the two buttons are then looked up in
        // that layout, not in the activity.
        dialog_delete.getWindow().setContentView(layout);
        TextView text_not_delete= (TextView) layout.findViewById(R.id.text_not_delete);
        text_not_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_delete.dismiss();
            }
        });
        TextView text_cuidan_sure= (TextView) layout.findViewById(R.id.text_cuidan_sure);
        text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before the dialog closes; its result arrives later in
                // deleteCar's callback, which closes the whole screen on code "200".
                deleteCar(car_id);
                dialog_delete.dismiss();
            }
        });

    }
    /**
     * 删除车辆请求
     */
    private void deleteCar(final String choose_car_id) {
        //删除车辆网址
        String url_check_login= YcjUrl.URL+"/car/carDelete";
        // A new HttpUtils is made for each request; xUtils runs the callback methods on the main
        // thread, so they can show toasts and call finish directly.
        HttpUtils http = new HttpUtils();
        //参数
        RequestParams params = new RequestParams();
        params.addBodyParameter("car_id",choose_car_id);
        // Sets this instance's cache expiry to 10,000 ms (1000*10).
        http.configCurrentHttpCacheExpiry(1000*10 );
        http.send(HttpRequest.HttpMethod.POST, url_check_login,params,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串："+ info.result);
                //json解析
                JSONObject demoJson;
                try {
                    demoJson = new JSONObject(info.result);

                    // The reply must be JSON with a string "code", and only "200" counts as
                    // success; a reply that is not JSON or has no "code" raises JSONException,
                    // which is only printed, so no toast appears.
                    code_login=demoJson.getString("code");
                    if (code_login.equals("200")) {
                        YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"删除成功！");
                        // After a successful delete, finishing the activity returns the user to
                        // the previous screen.
                        finish();
                    } else{
                        YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"删除失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                System.out.println("编辑失败，请重新修改！！！");
                YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"编辑失败，请重新修改！");
            }
        });
    }

    /**
     * 车辆编辑请求
     */
    private void saveEditCarMessage() {
        String user_id;
        String car_id;
        String car_number;
        String apply_car_city;
        String province_code;
        String city_code;
        String username;
        String userphone;

        SharedPreferences preferences=getSharedPreferences("userInfo",MODE_PRIVATE);
        user_id=preferences.getString("user_id","");
        // The id comes from the car passed in, so this method is reachable only in edit mode.
        car_id=choose_car.getId();

        car_number=edtext_car_number.getText().toString();
        apply_car_city=text_car_number_chinese.getText().toString();
        // 格式为"省份 字母"，未选择时为空
        province_code=apply_car_city.length()>=1 ? apply_car_city.substring(0,1) : "";
        city_code=apply_car_city.length()>=3 ? apply_car_city.substring(2,3) : "";

        username=edtext_link_man.getText().toString();
        userphone=edtext_link_phone_number.getText().toString();

        // The checks stop at the first failure, so only one toast shows; an empty label makes
        // province_code and city_code empty too, so its region message is the one shown.
        if (car_number.equals("")){


            YcjUrl.showToast(this,"请输入车牌号码！");
        }else if (apply_car_city.equals("")){
            YcjUrl.showToast(this,"请选择车辆省份信息！");
        } else if (province_code.equals("")){
            YcjUrl.showToast(this,"请选择车辆所属省份！");
        }else if (city_code.equals("")){
            YcjUrl.showToast(this,"请选择车牌号首字母！");
        }else if (username.equals("")){
            YcjUrl.showToast(this,"请填写联系人姓名！");
        }else if (userphone.equals("")){
            YcjUrl.showToast(this,"请填写联系电话！");
        }else {
            // Brand, engine number and identity number are optional; saveCar reads them from the
            // views instead of checking them here.
            saveCar(car_id,user_id,car_number,province_code,city_code,username,userphone);
        }
    }

    /**
     * 车辆编辑确认
     * @param car_id
     * @param user_id
     * @param car_number
     * @param province_code
     * @param city_code
     * @param username
     * @param userphone
     */
    private void saveCar(String car_id,final String user_id, final String car_number, final String province_code, final String city_code, final String username, final String userphone) {
        String car_brand;
        String engine_number;
        String car_identity;

        car_brand=edtext_car_brand.getText().toString();
        engine_number=edtext_fadongjihao.getText().toString();
        car_identity=edtext_car_shibiehao.getText().toString();
        //保存车辆网址
        String url_check_login= YcjUrl.URL+"/car/carSave";
        HttpUtils http = new HttpUtils();
        //参数
        RequestParams params = new RequestParams();
        // The id tells the save endpoint which car is meant; the other parts match the add
        // request.
        params.addBodyParameter("id",car_id);
        params.addBodyParameter("user_id", user_id);
        // A photo is attached as a multipart file part only when a crop was saved on this screen;
        // otherwise no xc_img part is sent.
        if (!urlpath.equals("")){
            tempFile=new File(urlpath);
            params.addBodyParameter("xc_img",tempFile);//上传文件
        }

        params.addBodyParameter("car_number", car_number);
        params.addBodyParameter("province_code", province_code);
        params.addBodyParameter("city_code", city_code);
        params.addBodyParameter("username", username);
        params.addBodyParameter("phone", userphone);

        // Optional fields are sent only when non-empty, so a field cleared in the form sends no
        // part at all rather than an empty value.
        if (!car_brand.equals("")){
            params.addBodyParameter("car_brand", car_brand);
        }

        if (!engine_number.equals("")){
            params.addBodyParameter("engine_number", engine_number);
        }
        if (!car_identity.equals("")){
            params.addBodyParameter("car_identity", car_identity);
        }

        http.configCurrentHttpCacheExpiry(1000*10 );
        http.send(HttpRequest.HttpMethod.POST, url_check_login,params,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串："+ info.result);
                //json解析
                JSONObject demoJson;
                try {
                    demoJson = new JSONObject(info.result);

                    code_login=demoJson.getString("code");
                    // Unlike delete, a successful save keeps the screen open and the user stays on
                    // the form after the toast.
                    if (code_login.equals("200")) {
                        YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"编辑成功！");

                    } else{
                        YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"编辑失败，请重新修改！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                System.out.println("编辑失败，请重新修改！！！");
                YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"编辑失败，请重新修改！");
            }
        });
    }

    /**
     * 添加车辆请求
     */
    private void addCarMessage() {
        String user_id;
        String car_number;
        String apply_car_city;
        String province_code;
        String city_code;
        String username;
        String userphone;

        SharedPreferences preferences=getSharedPreferences("userInfo",MODE_PRIVATE);
        // user_id comes from the "userInfo" preferences with "" as fallback; this path is reached
        // only after YcjUrl.isLoggedOut returns false.
        user_id=preferences.getString("user_id","");

        car_number=edtext_car_number.getText().toString();
        apply_car_city=text_car_number_chinese.getText().toString();
        // 格式为"省份 字母"，未选择时为空
        province_code=apply_car_city.length()>=1 ? apply_car_city.substring(0,1) : "";
        city_code=apply_car_city.length()>=3 ? apply_car_city.substring(2,3) : "";

        username=edtext_link_man.getText().toString();
        userphone=edtext_link_phone_number.getText().toString();

        if (car_number.equals("")){


            YcjUrl.showToast(this,"请输入车牌号码！");
        }else if (apply_car_city.equals("")){
            YcjUrl.showToast(this,"请选择车辆省份信息！");
        } else if (province_code.equals("")){
            YcjUrl.showToast(this,"请选择车辆所属省份！");
        }else if (city_code.equals("")){
            YcjUrl.showToast(this,"请选择车牌号首字母！");
        }else if (username.equals("")){
            YcjUrl.showToast(this,"请填写联系人姓名！");
        }else if (userphone.equals("")){
            YcjUrl.showToast(this,"请填写联系电话！");
        }else {
            // Only the checked required fields are passed on; saveCarMessage reads the optional
            // ones from the views itself.
            saveCarMessage(user_id,car_number,province_code,city_code,username,userphone);
        }



    }

    /**
     * 保存车辆信息
     * @param user_id
     * @param car_number
     * @param province_code
     * @param city_code
     * @param username
     * @param userphone
     */
    private void saveCarMessage(final String user_id, final String car_number, final String province_code, final String city_code, final String username, final String userphone) {
        String car_brand;
        String engine_number;
        String car_identity;

        car_brand=edtext_car_brand.getText().toString();
        engine_number=edtext_fadongjihao.getText().toString();
        car_identity=edtext_car_shibiehao.getText().toString();
        //添加车辆网址
        String url_check_login= YcjUrl.URL+"/car/carAdd";
        HttpUtils http = new HttpUtils();
        //参数
        RequestParams params = new RequestParams();
        // Unlike saveCar, no car id is sent; the request carries the owner's user_id and the car
        // fields.
        params.addBodyParameter("user_id", user_id);
        if (!urlpath.equals("")){
            tempFile=new File(urlpath);
            params.addBodyParameter("xc_img",tempFile);//上传文件
        }
        params.addBodyParameter("car_number", car_number);
        params.addBodyParameter("province_code", province_code);
        params.addBodyParameter("city_code", city_code);
        params.addBodyParameter("username", username);
        params.addBodyParameter("phone", userphone);

        if (!car_brand.equals("")){
            params.addBodyParameter("car_brand", car_brand);
        }

        if (!engine_number.equals("")){
            params.addBodyParameter("engine_number", engine_number);
        }
        if (!car_identity.equals("")){
            params.addBodyParameter("car_identity", car_identity);
        }

        http.configCurrentHttpCacheExpiry(1000*10 );
        http.send(HttpRequest.HttpMethod.POST, url_check_login,params,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串："+ info.result);
                //json解析
                JSONObject demoJson;
                try {
                    demoJson = new JSONObject(info.result);

                    code_login=demoJson.getString("code");
                    // On success the form stays open and filled, so pressing the button again
                    // sends another add request.
                    if (code_login.equals("200")) {
                        YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"添加成功！");

                    } else{
                        YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"添加失败，请重新添加！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                System.out.println("添加失败！！");
                YcjUrl.showToast(HomeXiMeiWriteDataAddCarActivity.this,"添加失败，请重新添加！");
            }
        });
    }

    /**
     * 点击发动机，车架号示例图片出现详情
     */
    private void showImg(String key) {
        View layout = View.inflate(this,R.layout.home_ximei_write_data_add_car_img_dialog,null);
        dialog_img = new android.app.AlertDialog.Builder(this).create();
        // Tapping outside the dialog or pressing back closes the example picture.
        dialog_img.setCanceledOnTouchOutside(true);//点击外部可以取消
        dialog_img.setCancelable(true); //可以按取消按钮取消
        dialog_img.show();
        dialog_img.getWindow().setContentView(layout);
        img_hint_img= (ImageView) layout.findViewById(R.id.img_hint_img);
        // The key picks the example picture: "fadongji" shows the engine-number image and
        // "chejiahao" the identity-number image; any other key leaves the image view as the layout
        // set it.
        if (key.equals("fadongji")){
            img_hint_img.setImageResource(R.mipmap.fadongjihao);
        }else if (key.equals("chejiahao")){
            img_hint_img.setImageResource(R.mipmap.cheliangshibie);
        }
    }

    /**
     * 上传车辆图片弹出框
     */
    private ChoosePhotoDialog dialogWindow;
    public void showPopwindow(){
        //实例化ChoosePhotoDialog
        dialogWindow = new ChoosePhotoDialog(HomeXiMeiWriteDataAddCarActivity. this,itemsOnClick);
        // ChoosePhotoDialog gets itemsOnClick, so its buttons route back to that listener, which
        // closes the dialog through the dialogWindow field set here.
        dialogWindow.show();
    }
    //为弹出窗口实现监听类
    private PopupWindow popupWindow;
    /**
     * A field initializer, so the listener exists from construction, before showPopwindow passes
     * it on.
     */
    private View.OnClickListener itemsOnClick= new View.OnClickListener(){

        public void onClick(View v) {
            // The dialog closes first whatever was pressed, including ids that fall to default.
            dialogWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn:
                    Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full photo to a fixed file in external storage; the
                    // REQUESTCODE_TAKE branch of onActivityResult rebuilds the same path, so name
                    // and folder must match in both places, and each capture overwrites the
                    // previous file.
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                    startActivityForResult(takeIntent,REQUESTCODE_TAKE);
                    break;
                case R.id.pickPhotoBtn:
                    // Opens a gallery picker limited to images; the chosen image's URI comes back
                    // in the result intent.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent, REQUESTCODE_PICK);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by requestCode alone; resultCode is not inspected here and is only
        // passed on to super.
        switch (requestCode) {
            // 如果是直接从相册获取
            case REQUESTCODE_PICK:
                try {
                    // 调用系统裁剪
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            // 如果是调用相机拍照时
            case REQUESTCODE_TAKE:
                // This branch does not read data; the photo is in the file named through
                // EXTRA_OUTPUT, whose path is rebuilt here from IMAGE_FILE_NAME.
                File temp = new File(Environment.getExternalStorageDirectory()
                        + File.separator + IMAGE_FILE_NAME);
                Uri uri = Uri.fromFile(temp);
                startPhotoZoom(uri);
                break;
            // 取得裁剪后的图片
            case REQUESTCODE_CUTTING:
                // A null result intent skips the update and leaves urlpath and the image views
                // unchanged.
                if(data!=null){
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void startPhotoZoom(Uri uri) {
        // Uses the system crop action with a 1:1 aspect ratio and a 300 by 300 output;
        // "return-data" asks for the cropped bitmap in the result extras, which setPicToView reads
        // under "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    // 将进行剪裁后的图片显示到UI界面上
    public void setPicToView(Intent picdata) {
        // The pattern gives a 14-digit timestamp, so each file is named that string plus "car.jpg"
        // and crops made in different seconds get different names.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        System.out.println(df.format(new Date()));// new Date()为获取当前系统时间,也可使用当前时间戳
        String date=df.format(new Date());
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The cropped bitmap is read from the "data" extra, as requested by return-data in
            // startPhotoZoom.
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null, photo);

            // FileUtil.saveFile writes the bitmap and returns a path that is kept in urlpath, so
            // the next add or save request uploads this file as xc_img.
            urlpath = FileUtil.saveFile(this, date+"car.jpg", photo);
            // Swaps the add placeholder for the preview, the same visibility switch used when an
            // edited car already has a picture.
            img_add_car.setVisibility(View.GONE);
            img_car.setVisibility(View.VISIBLE);
            img_car.setImageDrawable(drawable);
        }

    }

}

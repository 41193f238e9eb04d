/*
 * Collects a vehicle's plate region, plate number, contact name and phone, brand, engine number,
 * identification number and an optional photo, checks the required fields, and posts them as a
 * form to the server's car add endpoint. onCreate sizes the screen, then initData wires the
 * clicks. The plate-region dialog fills a "province space letter" label that addCarMessage later
 * slices apart. The photo flow goes from camera or gallery, to a crop intent, to setPicToView,
 * which saves the cropped bitmap and stores its path in urlpath for saveCarMessage to attach. A
 * "200" reply code closes the activity.
 */
package ralbefen.ralbefen;

import android.app.AlertDialog;
import android.content.Context;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ChooseCarDialog;
import tools.ChoosePhotoDialog;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.FileUtil;
import utils.YcjUrl;

/**
 * 添加车辆信息
 */
public class HomeWeiZhangAddCarActivity extends AppCompatActivity {

    /**
     * Copied from static fields of LoginActivity in initView and used only to size the top bar, so
     * they hold sensible values only if LoginActivity set them first.
     */
    private int screenHeight;
    private int screenWidth;
    private LinearLayout ll_choose_car_type,ll_choose_car_english,ll_choose_car_chinese,linear_top,ll_choose_car_palte_location,layout_back,ll_add_new_car,ll_delete_car;
    private ListView lv_choose_province;
    private EditText edtext_car_number,edtext_link_man,edtext_link_phone_number,edtext_car_brand,edtext_fadongjihao,edtext_car_shibiehao,edtext_car_zuowei_num;
    private ImageView img_car,img_add_car,img_fadongjihao,img_cheliangshibiehao,img_hint_img;
    private TextView text_car_type,text_car_number_chinese,text_car_number_english,text_title,text_ycj_fuwu_car_declare,text_submit,text_delete;
    private CheckBox cb_fuwu_car_type;
    /**
     * code_login keeps the last "code" string parsed from a server reply; title comes from the
     * launching Intent's "title" extra and decides the submit button's label.
     */
    private String code_login,title;
    //定义照片路径
    private String urlpath = "";
    private PopupWindow popupWindow;
    /**
     * Kept as a field so itemsOnClick can dismiss the same dialog whose buttons it handles.
     */
    private ChoosePhotoDialog dialogWindow;
    /* 请求码 */
    private static final int REQUESTCODE_PICK = 0;        // 相册选图标记
    private static final int REQUESTCODE_TAKE = 1;        // 相机拍照标记
    private static final int REQUESTCODE_CUTTING = 2;    // 图片裁切标记
    /**
     * Rebuilt from urlpath each time a submit adds the photo part.
     */
    private File tempFile;
    /**
     * One fixed name under the external storage root, used both as the camera's output file and by
     * the REQUESTCODE_TAKE branch to find it; every capture overwrites the previous one.
     */
    private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
    /**
     * dialog_img is replaced by a new dialog on each showImg call.
     */
    private AlertDialog dialog_img,dialog_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_weizhang_add_car_activity);

        // The layout draws its own top bar with a back button and a title, so the platform action
        // bar is hidden.
        if (getSupportActionBar()!=null){//隐藏标题栏
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this,R.color.mainColor);
        // Read before initData, which puts it in the header and picks the submit label; a missing
        // extra gives null, which falls to the add label.
        title = getIntent().getStringExtra("title");
        initView();
        initData();
    }

    private void initView() {
        // These must be set before the top bar is sized below.
        screenHeight= LoginActivity.screenHeight;
        screenWidth= LoginActivity.screenWidth;

        linear_top= (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title= (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The top bar is 7% of screen height, cast down: a 1920 px tall screen gives (int) 134.4 =
        // 134 px, and its width is the full screen width.
        linearParams_title.height= (int) (screenHeight*0.07);
        linearParams_title.width=screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        text_title = (TextView) findViewById(R.id.text_title);
        layout_back= (LinearLayout) findViewById(R.id.layout_back);
        ll_delete_car= (LinearLayout) findViewById(R.id.ll_delete_car);
        text_delete= (TextView) findViewById(R.id.text_delete);
        img_add_car= (ImageView) findViewById(R.id.img_add_car);
        img_car= (ImageView) findViewById(R.id.img_car);
        text_car_number_chinese= (TextView) findViewById(R.id.text_car_number_chinese);
        ll_choose_car_chinese= (LinearLayout) findViewById(R.id.ll_choose_car_chinese);
        ll_choose_car_palte_location= (LinearLayout) findViewById(R.id.ll_choose_car_palte_location);
        edtext_car_number= (EditText) findViewById(R.id.edtext_car_number);
        edtext_link_man= (EditText) findViewById(R.id.edtext_link_man);
        edtext_link_phone_number= (EditText) findViewById(R.id.edtext_link_phone_number);
        edtext_car_brand= (EditText) findViewById(R.id.edtext_car_brand);
        edtext_car_shibiehao= (EditText) findViewById(R.id.edtext_car_shibiehao);
        edtext_fadongjihao= (EditText) findViewById(R.id.edtext_fadongjihao);
        edtext_car_zuowei_num= (EditText) findViewById(R.id.edtext_car_zuowei_num);
        ll_add_new_car= (LinearLayout) findViewById(R.id.ll_add_new_car);
        text_submit= (TextView) findViewById(R.id.text_submit);

        img_fadongjihao= (ImageView) findViewById(R.id.img_fadongjihao);
        img_cheliangshibiehao= (ImageView) findViewById(R.id.img_cheliangshibiehao);
        // These labels are looked up only so their font size can be set below; the trailing notes
        // mark which fields the form treats as required.
        TextView tv_a = (TextView) findViewById(R.id.tv_a);//车辆归属地，必填
        TextView tv_b = (TextView) findViewById(R.id.tv_b);//车牌号，必填
        TextView tv_c = (TextView) findViewById(R.id.tv_c);//联系人，必填
        TextView tv_d = (TextView) findViewById(R.id.tv_d);//联系电话，必填
        TextView tv_e = (TextView) findViewById(R.id.tv_e);//车型
        TextView tv_f = (TextView) findViewById(R.id.tv_f);//车辆发动机号，必填


        // YcjUrl sizes the labels, title, plate prefix and input fields; the numbers passed are
        // the sizes requested for each group.
        YcjUrl.setTextSize(tv_f, 16);
        YcjUrl.setTextSize(tv_e, 16);
        YcjUrl.setTextSize(tv_d, 16);
        YcjUrl.setTextSize(tv_b,16);
        YcjUrl.setTextSize(tv_a, 16);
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

    private void initData() {
        text_title.setText(title);
        // A title of exactly "编辑" makes the button read "完成"; any other title, including null,
        // makes it read "添加车辆".
        if ("编辑".equals(title)){
            text_submit.setText("完成");
        }else{
            text_submit.setText("添加车辆");
        }


        layout_back.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_add_new_car.setOnClickListener(new View.OnClickListener() {//完成添加车辆
            @Override
            public void onClick(View v) {
                // The click compares the button text with "添加车辆", so it only goes on when initData
                // chose the add label; the two strings must stay identical or the button stops
                // submitting.
                if ("添加车辆".equals(String.valueOf(text_submit.getText()))){
                    // A true result from YcjUrl.isLoggedOut shows the login dialog instead of
                    // submitting. Only a false result reaches addCarMessage.
                    if (YcjUrl.isLoggedOut(HomeWeiZhangAddCarActivity.this)) {
                        ShowLoginDialog.loginDialog(HomeWeiZhangAddCarActivity.this);
                    }else{
                        addCarMessage();
                    }
                }
            }
        });
        // Opens the camera or gallery chooser; the chosen image reaches the form only after the
        // crop step returns.
        img_add_car.setOnClickListener(new View.OnClickListener() {//添加车辆图片
            @Override
            public void onClick(View v) {
                showPopwindow();
            }
        });

        // Both hint icons open the same dialog, and the key string chooses which sample picture it
        // shows.
        img_fadongjihao.setOnClickListener(new View.OnClickListener() {//发动机号
            @Override
            public void onClick(View v) {
                showImg("fadongji");
            }
        });
        img_cheliangshibiehao.setOnClickListener(new View.OnClickListener() {//车辆识别号
            @Override
            public void onClick(View v) {
                showImg("chejiahao");
            }
        });


        ll_choose_car_palte_location.setOnClickListener(new View.OnClickListener() {//选择车牌的位置
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and preset with "苏" and "E"; its callback
                // writes "province + space + letter", e.g. "苏 E", which addCarMessage splits at
                // index 0 and index 2.
                ChooseCarDialog chooseCarDialog = new ChooseCarDialog(HomeWeiZhangAddCarActivity.this);
                chooseCarDialog.setDate("苏", "E");
                chooseCarDialog.show();
                chooseCarDialog.setBirthdayListener(new ChooseCarDialog.OnBirthListener() {
                    @Override
                    public void onClick(String province_codearea, String car_number_first_word) {
                        text_car_number_chinese.setText(province_codearea + " " + car_number_first_word);
                    }
                });


            }
        });
        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showDelete(final String car_id) {
        View layout = View.inflate(this, R.layout.home_ximei_car_delete, null);
        dialog_delete = new AlertDialog.Builder(this).create();
        dialog_delete.show();
        dialog_delete.getWindow().setContentView(layout);
        TextView text_not_delete = (TextView) layout.findViewById(R.id.text_not_delete);
        text_not_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_delete.dismiss();
            }
        });
        TextView text_cuidan_sure = (TextView) layout.findViewById(R.id.text_cuidan_sure);
        text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCar(car_id);
                dialog_delete.dismiss();
            }
        });
    }

    private void deleteCar(String choose_car_id) {
        String url_check_login = YcjUrl.URL + "/car/carDelete";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("car_id", choose_car_id);
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("返回的json字符串：" + info.result);
                        try {
                            JSONObject demoJson = new JSONObject(info.result);
                            code_login = demoJson.getString("code");
                            if (code_login.equals("200")) {
                                YcjUrl.showToast(HomeWeiZhangAddCarActivity.this, "删除成功！");

                                finish();
                            } else {
                                YcjUrl.showToast(HomeWeiZhangAddCarActivity.this, "删除失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        System.out.println("编辑失败，请重新修改！！！");
                        YcjUrl.showToast(HomeWeiZhangAddCarActivity.this, "编辑失败，请重新修改！");
                    }
                }
        );
    }

    private void saveEditCarMessage(){
        SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_id = share.getString("user_id", "");
        String car_number = edtext_car_number.getText().toString();
        String city = text_car_number_chinese.getText().toString();
        String province_code = city.length() > 0 ? city.substring(0, 1) : "";
        String city_code = city.length() > 2 ? city.substring(2, 3) : "";
        String username = edtext_link_man.getText().toString();
        String userphone = edtext_link_phone_number.getText().toString();
        if (car_number.equals("")) {
            YcjUrl.showToast(this, "请输入车牌号码！");
        }else if(city.equals("")){
            YcjUrl.showToast(this, "请选择车辆省份信息！");
        }else if(province_code.equals("")){
            YcjUrl.showToast(this, "请选择车辆所属省份！");
        }else if(city_code.equals("")){
            YcjUrl.showToast(this, "请选择车牌号首字母！");
        }else if(username.equals("")){
            YcjUrl.showToast(this, "请填写联系人姓名！");
        }else if(userphone.equals("")){
            YcjUrl.showToast(this, "请填写联系电话！");
        }
    }

    private void saveCar(String car_id,String user_id,String car_number,String car_province_code,String car_number_first_word,String username,String userphone){
        String car_brand = edtext_car_brand.getText().toString();
        String engine_number = edtext_fadongjihao.getText().toString();
        String car_identity = edtext_car_shibiehao.getText().toString();
        String url_check_login = YcjUrl.URL + "/car/carSave";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", car_id);
        params.addBodyParameter("user_id", user_id);
        //上传图片
        if(!urlpath.equals("")){
            tempFile=new File(urlpath);
            params.addBodyParameter("xc_img",tempFile);
        }
        params.addBodyParameter("car_number", car_number);
        params.addBodyParameter("province_code", car_province_code);
        params.addBodyParameter("city_code", car_number_first_word);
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
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("返回的json字符串：" + info.result);
                        try {
                            JSONObject demoJson = new JSONObject(info.result);
                            code_login = demoJson.getString("code");
                            if (code_login.equals("200")) {
                                YcjUrl.showToast(HomeWeiZhangAddCarActivity.this, "编辑成功！");

                                finish();
                            } else {
                                YcjUrl.showToast(HomeWeiZhangAddCarActivity.this, "编辑失败，请重新修改！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        System.out.println("编辑失败，请重新修改！！！");
                        YcjUrl.showToast(HomeWeiZhangAddCarActivity.this, "编辑失败，请重新修改！");
                    }
                }
        );
    }

    private void addCarMessage(){
        // user_id comes from the "userInfo" preferences and defaults to an empty string; it is not
        // checked before sending.
        SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_id = share.getString("user_id", "");
        String car_number = edtext_car_number.getText().toString();//车辆牌照号码
        String city = text_car_number_chinese.getText().toString();
        // For the label "苏 E", substring(0, 1) gives "苏"; the length guards keep an empty or short
        // label from throwing.
        String province_code = city.length() > 0 ? city.substring(0, 1) : "";//车牌号码省份简称
        // For "苏 E", substring(2, 3) gives "E"; a label under three characters leaves this empty,
        // and the city_code check below reports it.
        String city_code = city.length() > 2 ? city.substring(2, 3) : "";//车牌号首字母
        String username = edtext_link_man.getText().toString();//联系人姓名
        String userphone = edtext_link_phone_number.getText().toString();//联系电话
        String car_brand = edtext_car_brand.getText().toString();//车型品牌型号
        String car_fadongjihao = edtext_fadongjihao.getText().toString();//车辆发动机号
        String car_shibiehao = edtext_car_shibiehao.getText().toString();//车辆识别号
       // The checks run in order and only the first missing field gets a toast; car_brand is the
       // only collected field that may be empty, and everything is sent only when every check
       // passes.
       if (car_number.equals("")) {
            YcjUrl.showToast(this, "请输入车牌号码！");
        }else if(city.equals("")){
            YcjUrl.showToast(this, "请选择车辆省份信息！");
        }else if(province_code.equals("")){
            YcjUrl.showToast(this, "请选择车辆所属省份！");
        }else if(city_code.equals("")){
            YcjUrl.showToast(this, "请选择车牌号首字母！");
        }else if(username.equals("")){
            YcjUrl.showToast(this, "请填写联系人姓名！");
        }else if(userphone.equals("")){
            YcjUrl.showToast(this, "请填写联系电话！");
        }else if(car_fadongjihao.equals("")){
            YcjUrl.showToast(this, "请填写车辆发动机号！");
        }else if(car_shibiehao.equals("")){
            YcjUrl.showToast(this, "请填写车辆识别号！");
        } else {
            saveCarMessage(user_id,car_number,province_code,city_code,username,userphone,car_brand,car_fadongjihao,car_shibiehao);
        }
    }

    private void saveCarMessage(String user_id,String car_number,String province_code,String city_code,String username,String userphone,String car_brand,String car_fadongjihao,String car_shibiehao) {
        // The request is sent asynchronously by HttpUtils, so this method returns before any
        // reply; the result is handled only in the callbacks below.
        String url_check_login = YcjUrl.URL + "/car/carAdd";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Every part is a POST body parameter, and the server reads them by these exact names, so
        // renaming a key changes what the server receives.
        params.addBodyParameter("user_id", user_id);
        //上传图片
        if(!urlpath.equals("")){
            tempFile=new File(urlpath);
            params.addBodyParameter("xc_img",tempFile);
        }
        params.addBodyParameter("car_number", car_number);
        params.addBodyParameter("province_code", province_code);
        params.addBodyParameter("city_code", city_code);
        params.addBodyParameter("username", username);
        params.addBodyParameter("phone", userphone);
        // These optional fields are added only when non-empty; engine and identification numbers
        // are already required by addCarMessage, so on that path those two are always sent.
        if (!car_brand.equals("")){
            params.addBodyParameter("car_brand", car_brand);
        }
        if (!car_fadongjihao.equals("")){
            params.addBodyParameter("engine_number", car_fadongjihao);
        }
        if (!car_shibiehao.equals("")){
            params.addBodyParameter("car_identity", car_shibiehao);
        }
        // Sets this HttpUtils instance's cache expiry to 10000 ms before sending.
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("返回的json字符串：" + info.result);
                        try {
                            JSONObject demoJson = new JSONObject(info.result);
                            // The reply must be JSON with a "code" string: "200" toasts success
                            // and closes the screen, any other code toasts a retry message and
                            // keeps the form filled. A body that is not JSON or has no "code"
                            // throws JSONException, which is only printed, so the user sees no
                            // toast.
                            code_login = demoJson.getString("code");
                            if (code_login.equals("200")) {
                                YcjUrl.showToast(HomeWeiZhangAddCarActivity.this, "添加成功！");
                                finish();
                            }else{
                                YcjUrl.showToast(HomeWeiZhangAddCarActivity.this, "添加失败，请重新添加！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        System.out.println("添加失败！！");
                        YcjUrl.showToast(HomeWeiZhangAddCarActivity.this,"添加失败，请重新添加！");
                    }
                }
        );
    }

    private void showImg(String key) {
        // A fresh dialog is built on each call; it is shown before setContentView so its window
        // exists to receive the custom layout, and back or an outside touch closes it.
        View layout = View.inflate(this, R.layout.home_ximei_write_data_add_car_img_dialog, null);
        dialog_img = new AlertDialog.Builder(this).create();
        dialog_img.setCanceledOnTouchOutside(true);
        dialog_img.setCancelable(true);
        dialog_img.show();
        dialog_img.getWindow().setContentView(layout);
        img_hint_img= (ImageView) layout.findViewById(R.id.img_hint_img);
        // Any key other than "fadongji" or "chejiahao" leaves whatever image the layout defines.
        if (key.equals("fadongji")){
            img_hint_img.setImageResource(R.mipmap.fadongjihao);
        }else if(key.equals("chejiahao")){
            img_hint_img.setImageResource(R.mipmap.cheliangshibie);
        }
    }


    //选择车辆图片
    public void showPopwindow() {
        // A new chooser is created on each call with itemsOnClick as its button listener,
        // replacing the earlier dialogWindow reference.
        dialogWindow = new ChoosePhotoDialog(this, itemsOnClick);
        dialogWindow.show();
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The chooser is closed before branching, so a click on any other view id just closes
            // it.
            dialogWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn:// 拍照获取相片
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to IMAGE_FILE_NAME at the external storage
                    // root instead of returning it in the result Intent, and onActivityResult
                    // reads it back from that path.
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                    startActivityForResult(intent1, REQUESTCODE_TAKE);
                    break;
                case R.id.pickPhotoBtn:// 相册中选择
                    // Opens the gallery on external images only; the picked image's Uri comes back
                    // as the result Intent's data.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUESTCODE_PICK);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result leads on to the next step: a picked or captured image goes to
        // startPhotoZoom, whose crop result goes to setPicToView.
        switch (requestCode) {
            case REQUESTCODE_PICK:// 直接从相册获取选择的图片
                try {
                    // A cancelled pick can return null data; the resulting NullPointerException is
                    // caught and printed, so no crop starts and urlpath keeps its earlier value.
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case REQUESTCODE_TAKE:// 调用相机拍照
                // This path must match the EXTRA_OUTPUT file given to the camera in itemsOnClick,
                // or the crop opens the wrong image. A cancelled camera crops nothing.
                if (resultCode != RESULT_OK) {
                    break;
                }
                File temp = new File(Environment.getExternalStorageDirectory() + File.separator + IMAGE_FILE_NAME);
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case REQUESTCODE_CUTTING:// 取得裁剪后的图片
                // A null result, for example from a cancelled crop, is skipped, leaving the form's
                // photo unchanged.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
        // The superclass still receives every result after this switch has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // Asks for a square crop (aspect 1:1) scaled to 300 by 300 pixels; "return-data" true
        // makes the crop return the bitmap inside the result Intent, which is why setPicToView
        // reads it from the extras instead of a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);//宽
        intent.putExtra("outputY", 300);//高
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    public void setPicToView(Intent picdata) {

        // The file name is a 14-digit timestamp down to the second plus "car.jpg", so two crops
        // saved within the same second get the same name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
        String date = df.format(new Date());
        // With no extras nothing changes: urlpath and the preview keep their earlier state.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The "data" extra holds the 300 by 300 bitmap requested by startPhotoZoom.
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null, photo);// 生成bitmap
            // The path FileUtil.saveFile returns becomes urlpath, which saveCarMessage reads to
            // attach the photo on the next submit.
            urlpath = FileUtil.saveFile(this, date + "car.jpg", photo);// 保存在手机里
            // The add-photo button is hidden and the preview shown in its place, so a new photo
            // cannot be picked from this screen after one is set.
            img_add_car.setVisibility(View.GONE);
            img_car.setVisibility(View.VISIBLE);
            img_car.setImageDrawable(drawable);
        }
    }

}

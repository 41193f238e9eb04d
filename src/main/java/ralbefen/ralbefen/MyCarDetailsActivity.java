/*
 * Shows one car's saved details in a form, filled from the CarMessageModel passed under the
 * choose_car extra; MyCarActivity puts it there when a list row is tapped. onCreate reads the
 * extra, initView then finds the widgets, fills them and sets the text sizes, and initData
 * attaches the back button. The screen itself sends no request.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import model.MyCarModel;

import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyCarDetailsActivity extends AppCompatActivity {


    private LinearLayout layout_back, ll_car_img;
    /**
     * Read from LoginActivity's static fields; this class uses them only for the top bar size.
     */
    private int screenWidth, screenHeight;
    private LinearLayout linear_top;
    private MyCarModel.CarMessageModel choose_car;
    private ImageView img_add_car, img_car;
    private LinearLayout ll_choose_car_palte_location;
    private EditText edtext_car_number;
    private EditText edtext_link_man;
    private TextView text_car_number_chinese;
    private EditText edtext_link_phone_number;
    private EditText edtext_car_brand;
    private EditText edtext_fadongjihao;
    private EditText edtext_car_shibiehao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_car_details_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // Null when the intent has no such extra; initView then leaves every field as the layout
        // defines it.
        choose_car = (MyCarModel.CarMessageModel) getIntent().getSerializableExtra("choose_car");

        initView();
        // initData must follow initView, which assigns layout_back.
        initData();
    }

    private void initData() {
        //返回按钮
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCarDetailsActivity.this.finish();
            }
        });
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // Top bar height is 7% of the screen height, cut to an int: 1280 px gives 89.6, stored as
        // 89.
        linearParams_title.height = (int) ((float) screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        img_add_car = (ImageView) findViewById(R.id.img_add_car);
        img_car = (ImageView) findViewById(R.id.img_car);
        ll_choose_car_palte_location = (LinearLayout) findViewById(R.id.ll_choose_car_palte_location);
        edtext_car_number = (EditText) findViewById(R.id.edtext_car_number);
        edtext_link_man = (EditText) findViewById(R.id.edtext_link_man);
        text_car_number_chinese = (TextView) findViewById(R.id.text_car_number_chinese);
        edtext_link_phone_number = (EditText) findViewById(R.id.edtext_link_phone_number);
        edtext_car_brand = (EditText) findViewById(R.id.edtext_car_brand);
        edtext_fadongjihao = (EditText) findViewById(R.id.edtext_fadongjihao);
        edtext_car_shibiehao = (EditText) findViewById(R.id.edtext_car_shibiehao);

        //填充所选车辆的信息
        if (choose_car != null) {
            // Except for the car brand, each getter here is compared with equals and so must not
            // return null. An empty string skips that field and keeps what the layout shows.
            if (!choose_car.getXc_img().equals("")) {
                // With a picture, the add-image placeholder is hidden and the car image shown in
                // its place; without one, both keep the layout's visibility.
                img_add_car.setVisibility(View.GONE);
                img_car.setVisibility(View.VISIBLE);
                new BitmapUtils(this).display(img_car, choose_car.getXc_img());
            }
            if (!choose_car.getProvince_code().equals("") && !choose_car.getCity_code().equals("")) {
                // Needs both codes; they are joined with one space, so province code P and city
                // code C show as "P C".
                text_car_number_chinese.setText(choose_car.getProvince_code() + " " + choose_car.getCity_code());
            }
            if (!choose_car.getCar_number().equals("")) {
                edtext_car_number.setText(choose_car.getCar_number());
            }
            if (!choose_car.getUsername().equals("")) {
                edtext_link_man.setText(choose_car.getUsername());
            }
            if (!choose_car.getPhone().equals("")) {
                edtext_link_phone_number.setText(choose_car.getPhone());
            }
            // Only the brand is checked for null instead of emptiness, so an empty brand is still
            // written and the field ends up empty.
            if (choose_car.getCar_brand() != null) {
                edtext_car_brand.setText(choose_car.getCar_brand());
            }
            if (!choose_car.getEngine_number().equals("")) {
                edtext_fadongjihao.setText(choose_car.getEngine_number());
            }
            if (!choose_car.getCar_identity().equals("")) {
                edtext_car_shibiehao.setText(choose_car.getCar_identity());
            }
        }

        TextView text_title = (TextView) findViewById(R.id.text_title);
        TextView tv_a = (TextView) findViewById(R.id.tv_a);
        TextView tv_b = (TextView) findViewById(R.id.tv_b);
        TextView tv_d = (TextView) findViewById(R.id.tv_d);
        TextView tv_e = (TextView) findViewById(R.id.tv_e);
        TextView tv_f = (TextView) findViewById(R.id.tv_f);

        // These sizes, 16 for labels, 20 for the title and 14 for the inputs, are applied whether
        // or not a car was passed.
        YcjUrl.setTextSize(tv_f,16);
        YcjUrl.setTextSize(tv_e,16);
        YcjUrl.setTextSize(tv_d, 16);
        YcjUrl.setTextSize(tv_b,16);
        YcjUrl.setTextSize(tv_a,16);
        YcjUrl.setTextSize(text_title, 20);
        YcjUrl.setTextSize(text_car_number_chinese, 16);
        YcjUrl.setEditTextSize(edtext_car_number, 14);
        YcjUrl.setEditTextSize(edtext_link_man, 14);
        YcjUrl.setEditTextSize(edtext_link_phone_number, 14);
        YcjUrl.setEditTextSize(edtext_car_brand, 14);
        YcjUrl.setEditTextSize(edtext_fadongjihao,14);
        YcjUrl.setEditTextSize(edtext_car_shibiehao,14);

    }
}

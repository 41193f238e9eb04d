/*
 * Shows a form with three edit fields prefilled from intent extras, a region picker and two
 * buttons that pop up hint images. onCreate reads the extras before initView, because initView
 * copies them into the fields. initData then wires the listeners. Picking a region writes
 * "province-city" into text_guishudi, and the query button only shows a fixed toast.
 */
package ralbefen.ralbefen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import tools.ChangeAddressDialog;
import tools.PinyinTool;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class HomeWeiZhangQueryActivity extends AppCompatActivity {

    private LinearLayout layout_back;
    private TextView text_guishudi;
    private EditText ed_chepaihao, ed_chejiahao, ed_fadongjihao;
    private LinearLayout ll_chaxun;
    private ImageView img_cheliangshibiehao, img_fadongjihao;
    private ImageView img_hint_img;
    private AlertDialog dialog_img;
    private TextView tv_a, tv_b, tv_c, tv_d;
    private TextView text_submit;
    /**
     * Filled from the launching intent. initView calls equals on each of them, so every caller
     * must supply all three extras.
     */
    private String chepaihao, chejiahao, fadongjihao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_wei_zhang_query_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        Intent intent = getIntent();
        // Read before initView, which fills the edit fields from these values.
        chepaihao = intent.getStringExtra("chepaihao");
        chejiahao = intent.getStringExtra("chejiahao");
        fadongjihao = intent.getStringExtra("fadongjihao");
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
        img_fadongjihao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImg("fadongji");
            }
        });
        img_cheliangshibiehao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImg("chejiahao");
            }
        });
        text_guishudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the region dialog, whose callback fills text_guishudi.
                showChooseCityPopupWindow();

            }
        });
        ll_chaxun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fixed toast message. No query is sent from this screen.
                YcjUrl.showToast(HomeWeiZhangQueryActivity.this, "暂未查到违章信息！");
            }
        });
    }

    private void initView() {
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        text_guishudi = (TextView) findViewById(R.id.text_guishudi);
        ed_chepaihao = (EditText) findViewById(R.id.ed_chepaihao);
        ed_chejiahao = (EditText) findViewById(R.id.ed_chejiahao);
        ed_fadongjihao = (EditText) findViewById(R.id.ed_fadongjihao);
        ll_chaxun = (LinearLayout) findViewById(R.id.ll_chaxun);
        img_cheliangshibiehao = (ImageView) findViewById(R.id.img_cheliangshibiehao);
        img_fadongjihao = (ImageView) findViewById(R.id.img_fadongjihao);
        text_submit = (TextView) findViewById(R.id.text_submit);
        // For chepaihao, an empty string means no value. For the other two fields the sentinel is
        // "-1", so a chejiahao of "-1" leaves that field empty.
        if (!chepaihao.equals("")) {
            ed_chepaihao.setText(chepaihao);
        } else {
            ed_chepaihao.setText("");
        }
        if (!chejiahao.equals("-1")) {
            ed_chejiahao.setText(chejiahao);
        } else {
            ed_chejiahao.setText("");
        }
        if (!fadongjihao.equals("-1")) {
            ed_fadongjihao.setText(fadongjihao);
        } else {
            ed_fadongjihao.setText("");
        }
        tv_a = (TextView) findViewById(R.id.tv_a);
        tv_b = (TextView) findViewById(R.id.tv_b);
        tv_c = (TextView) findViewById(R.id.tv_c);
        tv_d = (TextView) findViewById(R.id.tv_d);
        // Called after every view is looked up, because setSize touches all of them, including
        // tv_a to tv_d.
        setSize();
    }

    private void setSize() {
        YcjUrl.setTextSize(text_guishudi, 16);
        YcjUrl.setTextSize(text_submit, 18);
        YcjUrl.setEditTextSize(ed_chepaihao, 16);
        YcjUrl.setEditTextSize(ed_chejiahao, 16);
        YcjUrl.setEditTextSize(ed_fadongjihao, 16);
        YcjUrl.setTextSize(tv_a, 16);
        YcjUrl.setTextSize(tv_b, 16);
        YcjUrl.setTextSize(tv_c, 16);
        YcjUrl.setTextSize(tv_d, 16);
    }

    /**
     * key picks the hint picture: "fadongji" or "chejiahao". Any other key leaves the image the
     * layout defines. Each call builds a new dialog and overwrites dialog_img, and the inflated
     * layout is placed into the dialog's window after show().
     */
    private void showImg(String key) {
        View layout = View.inflate(this, R.layout.home_ximei_write_data_add_car_img_dialog, null);
        dialog_img = new AlertDialog.Builder(this).create();
        dialog_img.setCanceledOnTouchOutside(true);
        dialog_img.setCancelable(true);
        dialog_img.show();
        dialog_img.getWindow().setContentView(layout);
        img_hint_img = (ImageView) layout.findViewById(R.id.img_hint_img);
        if (key.equals("fadongji")) {
            img_hint_img.setImageResource(R.mipmap.fadongjihao);
        } else if (key.equals("chejiahao")) {
            img_hint_img.setImageResource(R.mipmap.cheliangshibie);
        }
    }

    private void showChooseCityPopupWindow() {

        ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(this);
        // The dialog opens with a fixed province and city preselected.
        mChangeAddressDialog.setAddress("江苏", "苏州");
        mChangeAddressDialog.show();
        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

            @Override
            public void onClick(String province, String city) {
                // Shows the picked region joined by a hyphen.
                text_guishudi.setText(province + "-" + city);
                PinyinTool tool = new PinyinTool();
                try {
                    tool.toPinYin(province, ",", PinyinTool.Type.FIRSTUPPER);
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            }
        });
    }
}

package tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ralbefen.ralbefen.R;

import widget.adapters.AbstractWheelTextAdapter;
import widget.views.OnWheelChangedListener;
import widget.views.WheelView;

/** 车牌归属地选择对话框：省份简称与字母两个滚轮，各一个字符。 */
public class ChooseCarDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    private static final int MAX_TEXT_SIZE = 16;
    private static final int MIN_TEXT_SIZE = 13;

    private final Context context;
    private final List<String> provinces = new ArrayList<String>();
    private final List<String> letters = new ArrayList<String>();
    private WheelView wvProvince;
    private WheelView wvLetter;
    private TextAdapter provinceAdapter;
    private TextAdapter letterAdapter;
    private View vChangeBirth;
    private View vChangeBirthChild;
    private TextView btnSure;
    private TextView btnCancel;
    private String selectProvince = "";
    private String selectLetter = "";
    private OnBirthListener onBirthListener;

    public interface OnBirthListener {
        public void onClick(String province, String letter);
    }

    public ChooseCarDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
        for (char c : PROVINCES.toCharArray()) {
            provinces.add(String.valueOf(c));
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            letters.add(String.valueOf(c));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_car);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wvProvince = (WheelView) findViewById(R.id.wv_car_province);
        wvLetter = (WheelView) findViewById(R.id.wv_car_letter);
        vChangeBirth = findViewById(R.id.ly_myinfo_changebirth);
        vChangeBirthChild = findViewById(R.id.ly_myinfo_changebirth_child);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        vChangeBirth.setOnClickListener(this);
        vChangeBirthChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        provinceAdapter = bind(wvProvince, provinces, selectProvince);
        letterAdapter = bind(wvLetter, letters, selectLetter);
        wvProvince.addChangingListener(this);
        wvLetter.addChangingListener(this);
    }

    /** Preselects a province abbreviation and a letter. */
    public void setDate(String province, String letter) {
        selectProvince = province;
        selectLetter = letter;
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        setTextviewSize(wheel, wheel == wvProvince ? provinceAdapter : letterAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == vChangeBirthChild) {
            return;
        }
        if (v == btnSure && onBirthListener != null) {
            onBirthListener.onClick(provinces.get(wvProvince.getCurrentItem()), letters.get(wvLetter.getCurrentItem()));
        }
        dismiss();
    }

    private TextAdapter bind(WheelView wheel, List<String> list, String selected) {
        int index = Math.max(0, list.indexOf(selected));
        TextAdapter adapter = new TextAdapter(context, list, index);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(index);
        return adapter;
    }

    private void setTextviewSize(WheelView wheel, TextAdapter adapter) {
        String current = adapter.getItemText(wheel.getCurrentItem()).toString();
        for (View view : adapter.getTestViews()) {
            TextView text = (TextView) view;
            text.setTextSize(current.equals(text.getText().toString()) ? MAX_TEXT_SIZE : MIN_TEXT_SIZE);
        }
    }

    private static class TextAdapter extends AbstractWheelTextAdapter {
        private final List<String> list;

        TextAdapter(Context context, List<String> list, int currentItem) {
            super(context, R.layout.item_birth_year, 0, currentItem, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index);
        }
    }
}

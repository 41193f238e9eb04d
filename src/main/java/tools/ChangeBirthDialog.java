package tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ralbefen.ralbefen.R;

import widget.adapters.AbstractWheelTextAdapter;
import widget.views.OnWheelChangedListener;
import widget.views.WheelView;

/** 预约时间选择对话框：日期（yyyy-MM-dd）与整点时间段（HH:00-HH:00）两个滚轮。 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    private static final int DAYS = 7;
    private static final int FIRST_HOUR = 8;
    private static final int LAST_HOUR = 20;
    private static final int MAX_TEXT_SIZE = 16;
    private static final int MIN_TEXT_SIZE = 13;

    private final Context context;
    private final List<String> dates = new ArrayList<String>();
    private final String today;
    private WheelView wvDate;
    private WheelView wvSlot;
    private TextAdapter dateAdapter;
    private TextAdapter slotAdapter;
    private View vChangeBirth;
    private View vChangeBirthChild;
    private TextView btnSure;
    private TextView btnCancel;
    private String selectDate = "";
    private String selectSlot = "15:00-16:00";
    private OnBirthListener onBirthListener;

    public interface OnBirthListener {
        public void onClick(String year, String month);
    }

    public ChangeBirthDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        today = format.format(day.getTime());
        if (day.get(Calendar.HOUR_OF_DAY) + 1 >= LAST_HOUR) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < DAYS; i++) {
            dates.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_birth);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wvDate = (WheelView) findViewById(R.id.wv_birth_year);
        wvSlot = (WheelView) findViewById(R.id.wv_birth_month);
        vChangeBirth = findViewById(R.id.ly_myinfo_changebirth);
        vChangeBirthChild = findViewById(R.id.ly_myinfo_changebirth_child);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        vChangeBirth.setOnClickListener(this);
        vChangeBirthChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dateAdapter = bind(wvDate, dates, selectDate);
        slotAdapter = bind(wvSlot, slots(dates.get(wvDate.getCurrentItem())), selectSlot);
        wvDate.addChangingListener(this);
        wvSlot.addChangingListener(this);
    }

    /** Preselects a date "yyyy-MM-dd" and a time slot "HH:00-HH:00". */
    public void setDate(String date, String slot) {
        selectDate = date;
        selectSlot = slot;
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wvDate) {
            String slot = slotAdapter.list.get(wvSlot.getCurrentItem());
            slotAdapter = bind(wvSlot, slots(dates.get(newValue)), slot);
        }
        setTextviewSize(wheel, wheel == wvDate ? dateAdapter : slotAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == vChangeBirthChild) {
            return;
        }
        if (v == btnSure && onBirthListener != null) {
            onBirthListener.onClick(dates.get(wvDate.getCurrentItem()), slotAdapter.list.get(wvSlot.getCurrentItem()));
        }
        dismiss();
    }

    /** The one-hour slots of a day; for today only those that have not started. */
    private List<String> slots(String date) {
        List<String> list = new ArrayList<String>();
        int from = date.equals(today) ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 : FIRST_HOUR;
        for (int h = Math.max(FIRST_HOUR, Math.min(from, LAST_HOUR - 1)); h < LAST_HOUR; h++) {
            list.add(String.format(Locale.CHINA, "%02d:00-%02d:00", h, h + 1));
        }
        return list;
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

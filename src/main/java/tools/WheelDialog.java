package tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ralbefen.ralbefen.R;

import widget.adapters.AbstractWheelTextAdapter;
import widget.views.OnWheelChangedListener;
import widget.views.WheelView;

/**
 * 两个滚轮的选择对话框基类：布局、文字滚轮、确定/取消/点击外部关闭。
 * The second wheel may depend on the first (see {@link #secondItems} and {@link #onFirstChanged}).
 */
abstract class WheelDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    private static final int MAX_TEXT_SIZE = 16;
    private static final int MIN_TEXT_SIZE = 13;

    private final Context context;
    private final int layout;
    private final int firstWheelId;
    private final int secondWheelId;
    private WheelView wvFirst;
    private WheelView wvSecond;
    private TextAdapter firstAdapter;
    private TextAdapter secondAdapter;
    private View vChangeBirthChild;
    private TextView btnSure;
    /** The texts to preselect when the dialog is created; unknown texts select the first item. */
    protected String selectFirst = "";
    protected String selectSecond = "";

    WheelDialog(Context context, int layout, int firstWheelId, int secondWheelId) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.layout = layout;
        this.firstWheelId = firstWheelId;
        this.secondWheelId = secondWheelId;
    }

    /** The texts of the first wheel. */
    protected abstract List<String> firstItems();

    /** The texts of the second wheel while the first shows item {@code first}. */
    protected abstract List<String> secondItems(int first);

    /** The sure button was clicked; {@link #firstText()} and {@link #secondText()} are the choice. */
    protected abstract void onSure();

    /** The first wheel turned to {@code first}; by default the second wheel is left as it is. */
    protected void onFirstChanged(int first) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wvFirst = (WheelView) findViewById(firstWheelId);
        wvSecond = (WheelView) findViewById(secondWheelId);
        vChangeBirthChild = findViewById(R.id.ly_myinfo_changebirth_child);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        findViewById(R.id.ly_myinfo_changebirth).setOnClickListener(this);
        vChangeBirthChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
        bind(wvFirst, firstAdapter = adapter(firstItems(), selectFirst));
        bind(wvSecond, secondAdapter = adapter(secondItems(wvFirst.getCurrentItem()), selectSecond));
        wvFirst.addChangingListener(this);
        wvSecond.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wvFirst) {
            onFirstChanged(newValue);
        }
        setTextviewSize(wheel, wheel == wvFirst ? firstAdapter : secondAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == vChangeBirthChild) {
            return;
        }
        if (v == btnSure) {
            onSure();
        }
        dismiss();
    }

    protected String firstText() {
        return firstAdapter.list.get(wvFirst.getCurrentItem());
    }

    protected String secondText() {
        return secondAdapter.list.get(wvSecond.getCurrentItem());
    }

    /** Refills the second wheel for the first wheel's current item, preselecting {@code selected}. */
    protected void rebindSecond(String selected) {
        // the field is set first: moving the wheel calls onChanged, which reads it
        bind(wvSecond, secondAdapter = adapter(secondItems(wvFirst.getCurrentItem()), selected));
    }

    private TextAdapter adapter(List<String> list, String selected) {
        return new TextAdapter(context, list, Math.max(0, list.indexOf(selected)));
    }

    private void bind(WheelView wheel, TextAdapter adapter) {
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(adapter.current);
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
        private final int current;

        TextAdapter(Context context, List<String> list, int currentItem) {
            super(context, R.layout.item_birth_year, 0, currentItem, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
            this.list = list;
            this.current = currentItem;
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

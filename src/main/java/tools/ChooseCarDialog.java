/*
 * Picker for the two leading characters of a licence plate, built on WheelDialog: one wheel holds
 * a province abbreviation, one per character of PROVINCES, and the other a letter from A to Z. The
 * letters do not depend on the province, so the second wheel is never refilled.
 */
package tools;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ralbefen.ralbefen.R;

/** 车牌归属地选择对话框：省份简称与字母两个滚轮，各一个字符。 */
public class ChooseCarDialog extends WheelDialog {
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    private final List<String> provinces = new ArrayList<String>();
    private final List<String> letters = new ArrayList<String>();
    private OnBirthListener onBirthListener;

    public interface OnBirthListener {
        public void onClick(String province, String letter);
    }

    public ChooseCarDialog(Context context) {
        super(context, R.layout.dialog_choose_car, R.id.wv_car_province, R.id.wv_car_letter);
        for (char c : PROVINCES.toCharArray()) {
            provinces.add(String.valueOf(c));
        }
        // 26 entries, A through Z inclusive.
        for (char c = 'A'; c <= 'Z'; c++) {
            letters.add(String.valueOf(c));
        }
    }

    /** Preselects a province abbreviation and a letter. */
    public void setDate(String province, String letter) {
        // Must be set before the dialog is first shown, because WheelDialog reads these fields in
        // onCreate; unknown texts select the first item.
        selectFirst = province;
        selectSecond = letter;
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    protected List<String> firstItems() {
        return provinces;
    }

    @Override
    protected List<String> secondItems(int province) {
        return letters;
    }

    @Override
    protected void onSure() {
        if (onBirthListener != null) {
            onBirthListener.onClick(firstText(), secondText());
        }
    }
}

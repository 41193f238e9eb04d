/*
 * Date and time-slot picker built on WheelDialog: the first wheel holds seven consecutive dates,
 * and the second holds one-hour slots from 8:00 to 20:00 for the date shown. When that date is
 * today, the slots are trimmed to those still ahead. Changing the date refills the slots and keeps
 * the chosen slot if the new date still offers it.
 */
package tools;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ralbefen.ralbefen.R;

/** 预约时间选择对话框：日期（yyyy-MM-dd）与整点时间段（HH:00-HH:00）两个滚轮。 */
public class ChangeBirthDialog extends WheelDialog {
    private static final int DAYS = 7;
    private static final int FIRST_HOUR = 8;
    private static final int LAST_HOUR = 20;

    private final List<String> dates = new ArrayList<String>();
    private final String today;
    private OnBirthListener onBirthListener;

    public interface OnBirthListener {
        public void onClick(String date, String slot);
    }

    public ChangeBirthDialog(Context context) {
        super(context, R.layout.dialog_change_birth, R.id.wv_birth_year, R.id.wv_birth_month);
        // Default slot when setDate is not called; on a date that lacks it, the first slot is
        // chosen.
        selectSecond = "15:00-16:00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        // Used to recognise today in secondItems, and computed only once at construction.
        today = format.format(day.getTime());
        // From 19:00 on no slot is left today, so the list starts tomorrow; e.g. at 19:30, 19 + 1
        // = 20.
        if (day.get(Calendar.HOUR_OF_DAY) + 1 >= LAST_HOUR) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < DAYS; i++) {
            dates.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** Preselects a date "yyyy-MM-dd" and a time slot "HH:00-HH:00". */
    public void setDate(String date, String slot) {
        selectFirst = date;
        selectSecond = slot;
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    protected List<String> firstItems() {
        return dates;
    }

    /** The one-hour slots of a day; for today only those that have not started. */
    @Override
    protected List<String> secondItems(int date) {
        List<String> list = new ArrayList<String>();
        // E.g. at 14:20 today, from is 15, giving 15:00-16:00 through 19:00-20:00, while other
        // dates start at 8. The clamp keeps the start within 8..19, so the list is never empty.
        int from = dates.get(date).equals(today) ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 : FIRST_HOUR;
        for (int h = Math.max(FIRST_HOUR, Math.min(from, LAST_HOUR - 1)); h < LAST_HOUR; h++) {
            list.add(String.format(Locale.CHINA, "%02d:00-%02d:00", h, h + 1));
        }
        return list;
    }

    @Override
    protected void onFirstChanged(int date) {
        // secondText is read from the old adapter before the refill, so the same slot stays
        // selected when the new list has it.
        rebindSecond(secondText());
    }

    @Override
    protected void onSure() {
        if (onBirthListener != null) {
            onBirthListener.onClick(firstText(), secondText());
        }
    }
}

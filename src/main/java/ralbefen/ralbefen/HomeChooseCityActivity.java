/*
 * Shows the fixed table of served cities in a list grouped under sticky letter headers. initView
 * builds a sort key for each city with PinyinTool and sorts the entries by that key. The adapter
 * then uses the key's first character as both the header id and the header text. Back without a
 * pick finishes with RESULT_CANCELED. cityName is static, so other screens such as HomeFragment
 * can turn a stored id into a name without opening this activity.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tools.PinyinTool;
import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 选择城市：按拼音首字母分组的城市列表，选中后写入"city_id"并返回城市名和id。
 */
public class HomeChooseCityActivity extends AppCompatActivity {
    /** 已开通服务的城市，id与后台一致。 */
    public static final String[][] CITIES = {{"1", "北京"}, {"2", "上海"}, {"3", "南京"}, {"4", "苏州"}, {"5", "杭州"},
            {"6", "无锡"}, {"7", "常州"}, {"8", "广州"}, {"9", "深圳"}, {"10", "成都"}};
    /**
     * Each entry is {id, name, sort key}; it is filled and sorted once in initView and read by
     * both the click handler and the adapter, so positions refer to this sorted order, not to
     * CITIES.
     */
    private final List<String[]> cityList = new ArrayList<>();

    /**
     * 城市id对应的名称，未知或为空时为默认城市（id "4"）。
     */
    public static String cityName(String city_id) {
        for (String[] city : CITIES) {
            if (city[0].equals(city_id)) {
                return city[1];
            }
        }
        // Null, empty and unknown ids all end here: equals against null is false, so no row
        // matches and the fourth row, id "4", is returned. For example "10" returns the tenth
        // row's name, while "11" returns the default.
        return CITIES[3][1];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_choose_city_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        initView();
    }

    private void initView() {
        LoginActivity.initTop(findViewById(R.id.linear_top));
        YcjUrl.setTextSize((TextView) findViewById(R.id.text_title), 20);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text_current_city = (TextView) findViewById(R.id.text_current_city);
        text_current_city.setText("当前城市：" + cityName(currentId()));
        YcjUrl.setTextSize(text_current_city, 15);

        PinyinTool tool = new PinyinTool();
        // Each city is converted once here; the list is not rebuilt later, so CITIES is read only
        // at screen creation.
        for (String[] city : CITIES) {
            String pinyin;
            // If conversion throws, the Chinese name itself becomes the key; such keys sort after
            // uppercase Latin keys because String.compareTo compares UTF-16 values.
            try {
                pinyin = tool.toPinYin(city[1], "", PinyinTool.Type.UPPERCASE);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin = city[1];
            }
            // A null or empty result is replaced by "#", so every key has a first character for
            // getHeaderId and getHeaderView.
            cityList.add(new String[]{city[0], city[1], pinyin == null || pinyin.isEmpty() ? "#" : pinyin});
        }
        // Sorting by key keeps cities with the same first character next to each other, which the
        // sticky header list needs so each character forms one header run.
        Collections.sort(cityList, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[2].compareTo(b[2]);
            }
        });
        StickyListHeadersListView lv_city = (StickyListHeadersListView) findViewById(R.id.lv_city);
        lv_city.setAdapter(new CityAdapter());
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] city = cityList.get(position);
                // commit writes synchronously before the screen finishes, so any screen that reads
                // "city_id" right after this result already gets the new value.
                getSharedPreferences("city_id", MODE_PRIVATE).edit().putString("city_id", city[0]).commit();
                back(city[0], city[1]);
            }
        });
    }

    private String currentId() {
        String city_id = getSharedPreferences("city_id", MODE_PRIVATE).getString("city_id", "");
        // Empty means no city has been picked yet; "4" matches the fallback row in cityName, so
        // both paths show the same default.
        return city_id.equals("") ? "4" : city_id;
    }

    private void back(String city_id, String city_name) {
        Intent intent = new Intent();
        intent.putExtra("picked_city", city_name);
        intent.putExtra("city_id", city_id);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The empty Intent carries no "picked_city" extra, so HomeFragment's result check ignores
        // a cancelled pick.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Reads cityList directly, so it must only be attached after initView has filled and sorted
     * that list.
     */
    private class CityAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout is used as a lone TextView; text size is set only when a row is first
            // inflated, and recycled rows keep it.
            if (convertView == null) {
                convertView = LayoutInflater.from(HomeChooseCityActivity.this).inflate(R.layout.home_choose_city_item, parent, false);
                YcjUrl.setTextSize((TextView) convertView, 16);
            }
            ((TextView) convertView).setText(cityList.get(position)[1]);
            return convertView;
        }

        /**
         * Header text is the first character of the key, e.g. a key starting with "C" shows "C",
         * and the "#" fallback shows "#".
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(HomeChooseCityActivity.this).inflate(R.layout.item_header_view, parent, false);
                YcjUrl.setTextSize((TextView) convertView, 14);
            }
            ((TextView) convertView).setText(cityList.get(position)[2].substring(0, 1));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The char widens to long, e.g. 'B' gives 66; rows whose keys share a first character
            // get the same id and sit under one header.
            return cityList.get(position)[2].charAt(0);
        }
    }
}

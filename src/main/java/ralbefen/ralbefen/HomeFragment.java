/*
 * Hosts the home page: a city label, a message entry, and four tab labels that switch among four
 * child fragments inside R.id.fl_home. showTab keeps one lazily created instance per tab in pages
 * and shows or hides them in a single transaction, while current remembers the selected index for
 * onCreateView. The city label opens HomeChooseCityActivity with request code 1. onActivityResult
 * then updates the label and rebuilds the views of every child already created.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import utils.YcjUrl;

/**
 * 首页：城市选择、消息入口，以及洗美、车险、购车、违章四个子页。
 */
public class HomeFragment extends Fragment {
    private View view;
    private TextView text_city;
    /**
     * tabs and pages are indexed alike: 0 XiMei, 1 Chexian, 2 Gouche, 3 Weizhang; showTab loops
     * over tabs.length and relies on pages having the same size.
     */
    private TextView[] tabs;
    private int current = 0;
    /** 子页只建一次，切换时显示或隐藏：已发出的请求回来时子页仍挂在界面上。 */
    private final Fragment[] pages = new Fragment[4];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment, container, false);
        initView();
        showTab(current);
        return view;
    }

    private void initView() {
        LoginActivity.initTop(view.findViewById(R.id.linear_top));
        text_city = (TextView) view.findViewById(R.id.text_city);
        // An empty stored id goes through cityName, which maps it to the default city, so the
        // label is never blank.
        String city_id = getActivity().getSharedPreferences("city_id", Context.MODE_PRIVATE).getString("city_id", "");
        text_city.setText(HomeChooseCityActivity.cityName(city_id));
        YcjUrl.setTextSize(text_city, 15);
        YcjUrl.setTextSize((TextView) view.findViewById(R.id.text_title), 20);
        YcjUrl.setTextSize((TextView) view.findViewById(R.id.text_message), 15);
        tabs = new TextView[]{(TextView) view.findViewById(R.id.text_tab_ximei), (TextView) view.findViewById(R.id.text_tab_chexian),
                (TextView) view.findViewById(R.id.text_tab_gouche), (TextView) view.findViewById(R.id.text_tab_weizhang)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            YcjUrl.setTextSize(tabs[i], 16);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        view.findViewById(R.id.ll_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeChooseCityActivity.class);
                intent.putExtra("city_tag", "HomeFragment");
                // Request code 1 is the one onActivityResult checks; a different code here would
                // leave the label unchanged after a pick.
                startActivityForResult(intent, 1);
            }
        });
        view.findViewById(R.id.ll_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeMessageActivity.class));
            }
        });
    }

    /**
     * 切换子页：第一次显示时创建，之后只显示或隐藏。
     */
    private void showTab(int index) {
        current = index;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // Trace: the first showTab(0) creates page 0 and skips the null others; showTab(2)
            // then hides page 0 and creates page 2; showTab(0) again shows page 0 and hides page
            // 2, leaving 1 and 3 untouched while they stay null.
            if (i == index && pages[i] == null) {
                pages[i] = i == 0 ? new HomeXiMeiFragment() : i == 1 ? new HomeChexianFragment()
                        : i == 2 ? new HomeGoucheFragment() : new HomeWeizhangFragment();
                ft.add(R.id.fl_home, pages[i]);
            } else if (pages[i] != null) {
                if (i == index) {
                    ft.show(pages[i]);
                } else {
                    ft.hide(pages[i]);
                }
            }
            // Tab colors are reset on every call, so exactly the selected label uses mainColor and
            // the other three use color_333.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.mainColor : R.color.color_333));
        }
        // All adds, shows and hides go into one transaction, so the switch is applied as a single
        // step instead of showing two pages at once.
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a cancelled pick is filtered out because its Intent has
        // no "picked_city" extra.
        if (requestCode == 1 && data != null && data.getStringExtra("picked_city") != null) {
            text_city.setText(data.getStringExtra("picked_city"));
            // 重建已有子页的界面，使按城市请求的内容换成新城市的
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Detach followed by attach in one transaction tears down and recreates each child's
            // view while keeping the same instance, hidden pages included; pages never created are
            // skipped and get built fresh when first shown.
            for (Fragment page : pages) {
                if (page != null) {
                    ft.detach(page).attach(page);
                }
            }
            ft.commit();
        }
    }
}

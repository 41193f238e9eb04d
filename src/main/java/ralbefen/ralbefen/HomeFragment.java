package ralbefen.ralbefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
    private TextView[] tabs;
    private int current = 0;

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
        String city_id = getActivity().getSharedPreferences("city_id", 0).getString("city_id", "");
        text_city.setText(HomeChooseCityActivity.cityName(city_id));
        YcjUrl.setTextSize(text_city, 15);
        YcjUrl.setTextSize((TextView) view.findViewById(R.id.text_title), 20);
        YcjUrl.setTextSize((TextView) view.findViewById(R.id.text_message), 15);
        tabs = new TextView[]{(TextView) view.findViewById(R.id.text_tab_ximei), (TextView) view.findViewById(R.id.text_tab_chexian),
                (TextView) view.findViewById(R.id.text_tab_gouche), (TextView) view.findViewById(R.id.text_tab_weizhang)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            YcjUrl.setTextSize(tabs[i], 16);
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        view.findViewById(R.id.ll_city).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), HomeChooseCityActivity.class);
            intent.putExtra("city_tag", "HomeFragment");
            startActivityForResult(intent, 1);
        });
        view.findViewById(R.id.ll_message).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), HomeMessageActivity.class)));
    }

    /**
     * 切换子页，每次都重新创建，使城市和登录状态保持最新。
     */
    private void showTab(int index) {
        current = index;
        Fragment fragment = index == 0 ? new HomeXiMeiFragment() : index == 1 ? new HomeChexianFragment()
                : index == 2 ? new HomeGoucheFragment() : new HomeWeizhangFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_home, fragment).commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.mainColor : R.color.color_333));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null && data.getStringExtra("picked_city") != null) {
            text_city.setText(data.getStringExtra("picked_city"));
            showTab(current);
        }
    }
}

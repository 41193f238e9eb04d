/*
 * Fragment for the car-buying tab. It inflates its layout, finds the banner container, then adds a
 * rolling banner fed from Constant.imgUrls_gouche, whose clicks only show a toast with the tapped
 * position.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import tools.BannerRollHeaderView;
import tools.Constant;

public class HomeGoucheFragment extends Fragment {

    private  View view;
    private LinearLayout ll_banner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_gouche_fragment,container,false);
        // Must run before the banner is added, because it is what assigns ll_banner.
        initView();

        initData();

        // The fixed-size list wraps the constant URL array, so the banner gets every URL in order.
        List<String> imgUrlList = Arrays.asList(Constant.imgUrls_gouche);//url集合

        BannerRollHeaderView rollHeaderView = new BannerRollHeaderView(getActivity());
        rollHeaderView.setImgUrlData(imgUrlList);
        rollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                Toast.makeText(getActivity(), "点击 : " + position, Toast.LENGTH_SHORT).show();
            }
        });
        ll_banner.addView(rollHeaderView);
        return view;

    }

    private void initData() {
    }

    private void initView() {

        ll_banner = (LinearLayout) view.findViewById(R.id.ll_banner);

    }
}

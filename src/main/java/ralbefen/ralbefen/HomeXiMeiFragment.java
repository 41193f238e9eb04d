/*
 * Builds a home tab from an inflated layout and fills it in three steps. First it finds the views
 * and sizes every icon as a square scaled from the screen height. Next it attaches click listeners
 * that open other activities. Last it posts a request for banner images, filtered by a stored city
 * id. On success the callback fills two parallel lists: the image URLs feed a rolling banner, and
 * the links are read later by that banner's click listener. initView must run first, because the
 * other two steps use the fields it assigns.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import model.SplashModel;

import tools.BannerRollHeaderView;
import tools.YCJRoundImageView;

import utils.YcjUrl;

public class HomeXiMeiFragment extends Fragment {

    /**
     * Root of the inflated layout; every findViewById in initView searches inside it, so it must
     * be set before initView runs.
     */
    private View view;
    /**
     * Copied from static fields on LoginActivity in initView; only screenHeight is used for
     * sizing, for both width and height.
     */
    private int screenWidth, screenHeight;
    private LinearLayout ll_xiche_first, ll_xiche_second, ll_xiche_third, ll_xiche_four, ll_ximei, ll_jiazhuang, ll_taocan, ll_ximei_banner, ll_shouye_tuijian, ll_ximei_jiazhuang;
    private YCJRoundImageView img_first, img_second, img_third, img_four;
    private TextView text_first_title, text_first_details, text_second_title, text_second_details, text_third_title, text_third_details, text_four_title, text_four_details, text_ximei, text_jiazhuang, text_taocan;
    private ImageView img_ximei, img_jiazhuang, img_taocan;
    /**
     * Parallel lists where the same index describes one banner item. Both stay null until a
     * response arrives with at least one item.
     */
    private List<String> imgUrlList, linkUrlList;
    /**
     * Items parsed from the last banner response; they are the source for the two lists above.
     */
    private List<SplashModel.ImgModel> splashData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        view = inflater.inflate(R.layout.home_ximei_fragment, container, false);
        // Order matters: initData and initImg read view fields that initView assigns, and
        // initBanner adds into ll_ximei_banner.
        initView();
        initData();
        initImg();
        return view;
    }

    /**
     * 获取首图
     */
    private void initImg() {

        // The file name and the key are both "city_id".
        SharedPreferences cityInfo = getActivity().getSharedPreferences(
                "city_id", Context.MODE_PRIVATE);

        // An empty string means no city has been saved yet.
        String city_id = cityInfo.getString("city_id", "");

        String url_check_login = YcjUrl.URL + "/index/getImage";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", String.valueOf(2));
        // With no saved city the request sends "4" as city_id; otherwise it sends the stored value
        // as is.
        if (city_id.equals("")) {
            params.addBodyParameter("city_id", "4");
        } else {
            params.addBodyParameter("city_id", city_id);
        }

        http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(final ResponseInfo<String> info) {
                        // getActivity() returns null if the fragment was detached before the
                        // response came back. Returning here stops the toast and the banner from
                        // being built without a context.
                        if (getActivity() == null) return;
                        System.out.println("返回的json字符串：" + info.result);
                        // Gson maps the JSON fields onto SplashModel, and getData supplies the
                        // list of image items.
                        SplashModel splashModel = new Gson().fromJson(info.result, SplashModel.class);
                        splashData = splashModel.getData();

                        // An empty list shows the same toast as a failed request, so the user sees
                        // no difference between them.
                        if (splashData.size() < 1) {
                            YcjUrl.showToast(getActivity(), "网络异常！请检查您的网络连接");
                        } else {
                            // Both lists are rebuilt on each response in the same loop, which
                            // keeps them aligned. For example, 3 items give 3 image URLs and 3
                            // links, and index 1 of each belongs to the same item.
                            imgUrlList = new ArrayList<>();
                            linkUrlList = new ArrayList<>();
                            for (int i = 0; i < splashData.size(); i++) {
                                SplashModel.ImgModel imgModel = splashData.get(i);
                                imgUrlList.add(imgModel.getImages());
                                linkUrlList.add(imgModel.getLink());
                            }
                            // Only the image URLs go to the banner. The links stay in linkUrlList,
                            // which the click listener reads by position.
                            initBanner(imgUrlList);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed request produces the same toast as an empty result, plus a
                        // console line.
                        YcjUrl.showToast(getActivity(), "网络异常！请检查您的网络连接");
                        System.out.println("图片获取失败！");
                    }
                });
    }

    /**
     * Creates a new banner view, gives it the image URLs and appends it to ll_ximei_banner. Each
     * call adds one more view to that container.
     */
    private void initBanner(List<String> imgUrlList) {

        BannerRollHeaderView rollHeaderView = new BannerRollHeaderView(getActivity());
        rollHeaderView.setImgUrlData(imgUrlList);
        rollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                // The position from the banner indexes linkUrlList, which matches imgUrlList. An
                // item whose link is "" does nothing on click, so only items with a link open a
                // page.
                if (null != linkUrlList) {
                    if (!linkUrlList.get(position).equals("")) {
                        // WebActivity receives the link under the extra key "url".
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", linkUrlList.get(position));
                        startActivity(intent);
                    }
                }
            }
        });
        ll_ximei_banner.addView(rollHeaderView);
    }

    private void initData() {
        // Each tile opens an activity except ll_xiche_second, which only shows a toast.
        ll_ximei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_xm = new Intent(getActivity(), HomeXiMeiActivity.class);
                startActivity(intent_xm);
            }
        });
        ll_jiazhuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_jz = new Intent(getActivity(), HomeJiaZhuangActivityNew.class);
                startActivity(intent_jz);
            }
        });

        ll_xiche_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the first tile's title text as fuwu_name, together with fixed
                // type_id and item_id strings.
                Intent intent = new Intent(getActivity(), HomeXiMeiItemActivity.class);
                intent.putExtra("fuwu_name", text_first_title.getText().toString());
                intent.putExtra("type_id", "ximeifragment");
                intent.putExtra("item_id", "404");
                startActivity(intent);
            }
        });
        // This tile and ll_xiche_third open the same activity, and they differ only in show_tag:
        // "1" here and "2" below.
        ll_taocan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeXiMeiVipComboFragmentActivity.class);
                intent.putExtra("show_tag", "1");
                startActivity(intent);
            }
        });
        ll_xiche_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyExchangeActivity.class);
                startActivity(intent);
            }
        });
        ll_xiche_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeXiMeiVipComboFragmentActivity.class);
                intent.putExtra("show_tag", "2");
                startActivity(intent);
            }
        });
        ll_xiche_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second tile does not navigate anywhere and shows a notice instead.
                YcjUrl.showToast(getActivity(), "该服务暂未开通！");
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // These static values must already be set when this runs; with 0, every icon computed
        // below would come out as 0 pixels.
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        ll_ximei_banner = (LinearLayout) view.findViewById(R.id.ll_ximei_banner);
        ll_shouye_tuijian = (LinearLayout) view.findViewById(R.id.ll_shouye_tuijian);
        //洗美加装
        ll_ximei_jiazhuang = (LinearLayout) view.findViewById(R.id.ll_ximei_jiazhuang);
        ll_ximei = (LinearLayout) view.findViewById(R.id.ll_ximei);
        img_ximei = (ImageView) view.findViewById(R.id.img_ximei);
        LinearLayout.LayoutParams linearParams_ximei = (LinearLayout.LayoutParams) img_ximei.getLayoutParams();
        // The side length is screenHeight * 120 / 1334, truncated to int. For example, a height of
        // 1920 gives 230400 / 1334 ≈ 172.7, so 172 px. Width uses the same height-based formula,
        // so the icon stays square.
        linearParams_ximei.height = (int) (screenHeight * 120 / 1334f);
        linearParams_ximei.width = (int) (screenHeight * 120 / 1334f);
        img_ximei.setLayoutParams(linearParams_ximei);
        text_ximei = (TextView) view.findViewById(R.id.text_ximei);
        // Titles are passed size 16 and detail lines size 13 through YcjUrl.setTextSize throughout
        // this method.
        YcjUrl.setTextSize(text_ximei, 16);
        ll_jiazhuang = (LinearLayout) view.findViewById(R.id.ll_jiazhuang);
        img_jiazhuang = (ImageView) view.findViewById(R.id.img_jiazhuang);
        LinearLayout.LayoutParams linearParams_jiazhuang = (LinearLayout.LayoutParams) img_jiazhuang.getLayoutParams();
        linearParams_jiazhuang.height = (int) (screenHeight * 120 / 1334f);
        linearParams_jiazhuang.width = (int) (screenHeight * 120 / 1334f);
        img_jiazhuang.setLayoutParams(linearParams_jiazhuang);
        text_jiazhuang = (TextView) view.findViewById(R.id.text_jiazhuang);
        YcjUrl.setTextSize(text_jiazhuang, 16);
        ll_taocan = (LinearLayout) view.findViewById(R.id.ll_taocan);
        img_taocan = (ImageView) view.findViewById(R.id.img_taocan);
        LinearLayout.LayoutParams linearParams_taocan = (LinearLayout.LayoutParams) img_taocan.getLayoutParams();
        linearParams_taocan.height = (int) (screenHeight * 120 / 1334f);
        linearParams_taocan.width = (int) (screenHeight * 120 / 1334f);
        img_taocan.setLayoutParams(linearParams_taocan);
        text_taocan = (TextView) view.findViewById(R.id.text_taocan);
        YcjUrl.setTextSize(text_taocan, 16);
        //次级模块布局
        ll_xiche_first = (LinearLayout) view.findViewById(R.id.ll_xiche_first);
        img_first = (YCJRoundImageView) view.findViewById(R.id.img_first);
        // The four secondary icons are sized with the same height-based formula as the three top
        // icons, so all seven icons have equal sides.
        LinearLayout.LayoutParams linearParams_img_first = (LinearLayout.LayoutParams) img_first.getLayoutParams();
        linearParams_img_first.height = (int) (screenHeight * 120 / 1334f);
        linearParams_img_first.width = (int) (screenHeight * 120 / 1334f);
        img_first.setLayoutParams(linearParams_img_first);
        text_first_title = (TextView) view.findViewById(R.id.text_first_title);
        YcjUrl.setTextSize(text_first_title, 16);
        text_first_details = (TextView) view.findViewById(R.id.text_first_details);
        YcjUrl.setTextSize(text_first_details, 13);
        ll_xiche_second = (LinearLayout) view.findViewById(R.id.ll_xiche_second);
        img_second = (YCJRoundImageView) view.findViewById(R.id.img_second);
        LinearLayout.LayoutParams linearParams_img_second = (LinearLayout.LayoutParams) img_second.getLayoutParams();
        linearParams_img_second.height = (int) (screenHeight * 120 / 1334f);
        linearParams_img_second.width = (int) (screenHeight * 120 / 1334f);
        img_second.setLayoutParams(linearParams_img_second);
        text_second_title = (TextView) view.findViewById(R.id.text_second_title);
        text_second_details = (TextView) view.findViewById(R.id.text_second_details);
        // Direct sizes scaled by YcjUrl.rate and truncated to int, so a rate of 1.5 gives 24 and
        // 19. The YcjUrl.setTextSize calls right after are applied to the same two views
        // afterwards.
        text_second_title.setTextSize((int) (16 * YcjUrl.rate));
        text_second_details.setTextSize((int) (13 * YcjUrl.rate));
        YcjUrl.setTextSize(text_second_title, 16);
        YcjUrl.setTextSize(text_second_details, 13);
        ll_xiche_third = (LinearLayout) view.findViewById(R.id.ll_xiche_third);
        img_third = (YCJRoundImageView) view.findViewById(R.id.img_third);
        LinearLayout.LayoutParams linearParams_img_third = (LinearLayout.LayoutParams) img_third.getLayoutParams();
        linearParams_img_third.height = (int) (screenHeight * 120 / 1334f);
        linearParams_img_third.width = (int) (screenHeight * 120 / 1334f);
        img_third.setLayoutParams(linearParams_img_third);
        text_third_title = (TextView) view.findViewById(R.id.text_third_title);
        text_third_details = (TextView) view.findViewById(R.id.text_third_details);
        YcjUrl.setTextSize(text_third_title, 16);
        YcjUrl.setTextSize(text_third_details, 13);
        // The fourth tile's container is the one initData wires to MyExchangeActivity.
        ll_xiche_four = (LinearLayout) view.findViewById(R.id.ll_xiche_four);
        img_four = (YCJRoundImageView) view.findViewById(R.id.img_four);
        LinearLayout.LayoutParams linearParams_img_four = (LinearLayout.LayoutParams) img_four.getLayoutParams();
        linearParams_img_four.height = (int) (screenHeight * 120 / 1334f);
        linearParams_img_four.width = (int) (screenHeight * 120 / 1334f);
        img_four.setLayoutParams(linearParams_img_four);
        text_four_title = (TextView) view.findViewById(R.id.text_four_title);
        text_four_details = (TextView) view.findViewById(R.id.text_four_details);
        YcjUrl.setTextSize(text_four_title, 16);
        YcjUrl.setTextSize(text_four_details, 13);
    }
}

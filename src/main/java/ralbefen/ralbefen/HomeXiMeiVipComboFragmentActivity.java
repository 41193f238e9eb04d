/*
 * Shows the wash-and-beauty VIP package screen as a two-tab pager: page 0 holds
 * HomeXiMeiVipComboHDFragment and page 1 holds HomeXiMeiVipComboDZFragment. onCreate reads the
 * "show_tag" extra and calls initLayout, then initData, in that order. initLayout looks up the
 * views, sizes the header rows from the screen size stored in LoginActivity, wires the tab clicks
 * and fills mFragments. initData then binds that list to the pager. Both the tab clicks and the
 * page-change listener apply the same colour and underline pattern, so the highlighted tab follows
 * the visible page.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tools.NoScrollViewPager;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.NetUtil;
import utils.YcjUrl;

/**
 * 洗美会员套餐
 */
public class HomeXiMeiVipComboFragmentActivity extends FragmentActivity {

    private View view;
    /**
     * Copied from LoginActivity's static screen size in initLayout and used only there to size the
     * header rows, so a zero value there gives zero-height rows.
     */
    private int screenWidth, screenHeight;
    private LinearLayout linear_top,ll_type,layout_back,ll_taocan_message,ll_hd_taocan,ll_dz_taocan;
    private NoScrollViewPager vp_vip_taocan;
    /**
     * Filled at the end of initLayout with the HD fragment at index 0 and the DZ fragment at index
     * 1; these indexes are the page numbers used by show_tag and by the tab click handlers.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private String show_tag;
    private TextView text_hd_taocan,text_dz_taocan;
    private View view_hd_taocan,view_dz_taocan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_ximei_vip_combo_fragment);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // "1" selects page 0, "2" selects page 1, and any other value leaves the pager on its
        // first page. initLayout must run before initData because initData uses the pager and the
        // fragment list that initLayout sets up.
        show_tag=getIntent().getStringExtra("show_tag");
        //初始化布局组件
        initLayout();
        //初始化数据
        initData();
        //显示活动套餐or店长推荐
        if (show_tag.equals("1")){
            vp_vip_taocan.setCurrentItem(0);
        }else if (show_tag.equals("2")){
            vp_vip_taocan.setCurrentItem(1);
        }
        // The check runs after the pages are set up, so with no network it only shows a dialog;
        // the screen and its fragments are still built.
        if (!NetUtil.isNetworkAvailable(HomeXiMeiVipComboFragmentActivity.this)) {
            YcjUrl.showNetUtilDialog(HomeXiMeiVipComboFragmentActivity.this);
        }
    }

    /**
     * The adapter reads mFragments each time it is asked rather than copying it, so getCount
     * returns 2 once initLayout has added both fragments. The listener is registered before
     * onCreate applies show_tag, so moving to page 1 there also recolours the tabs.
     */
    private void initData() {
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mFragments.get(position);
            }
        };
        vp_vip_taocan.setAdapter(mAdapter);
        //页面切换时更新标签的颜色和下划线
        vp_vip_taocan.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            private int currentIndex;
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets mainColor text and a visible underline; the other tab gets
                // color_333 text and an INVISIBLE underline, which keeps its space so the layout
                // does not shift.
                switch (position) {
                    case 0:
                        text_hd_taocan.setTextColor(getResources().getColor(R.color.mainColor));
                        view_hd_taocan.setVisibility(View.VISIBLE);
                        text_dz_taocan.setTextColor(getResources().getColor(R.color.color_333));
                        view_dz_taocan.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        text_hd_taocan.setTextColor(getResources().getColor(R.color.color_333));
                        view_hd_taocan.setVisibility(View.INVISIBLE);
                        text_dz_taocan.setTextColor(getResources().getColor(R.color.mainColor));
                        view_dz_taocan.setVisibility(View.VISIBLE);
                        break;
                    // Any position other than 1 is styled like the first tab.
                    default:
                        text_hd_taocan.setTextColor(getResources().getColor(R.color.mainColor));
                        view_hd_taocan.setVisibility(View.VISIBLE);
                        text_dz_taocan.setTextColor(getResources().getColor(R.color.color_333));
                        view_dz_taocan.setVisibility(View.INVISIBLE);
                        break;
                }

                currentIndex = position;
            }
        });

    }

    /**
     * Sizes the header rows, looks up every view, attaches the click handlers and creates the two
     * page fragments. It must finish before initData binds the pager.
     */
    private void initLayout() {
        //获取屏幕的宽和高
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        //设置title高度等于屏幕高度的7%
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); //取控件linear_top当前的布局参数
        // The cast truncates the result. For example, a 1920 px screen gives 1920 × 0.07 = 134.4,
        // which becomes 134 px.
        linearParams_title.height = (int) (screenHeight * 0.07); //当控件的高强制设成 屏幕的7%
        linearParams_title.width = screenWidth; //当控件的宽强制设成 屏幕宽
        linear_top.setLayoutParams(linearParams_title); //使设置好的布局参数应用到控件linear_top上

        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        LinearLayout.LayoutParams linearParams_img = (LinearLayout.LayoutParams) ll_type.getLayoutParams(); //取控件ll_type当前的布局参数
        // The float division keeps the fraction until the cast. For example, 1920 × 99 / 1334 ≈
        // 142.49, which becomes 142 px; on a 1334 px screen the height is exactly 99 px.
        linearParams_img.height = (int) (screenHeight * 99 / 1334.0f); //当控件的高强制设成 屏幕高的99/1334
        linearParams_img.width = screenWidth; //当控件的宽强制设成 屏幕宽
        ll_type.setLayoutParams(linearParams_img); //使设置好的布局参数应用到控件ll_type上

        //返回
         layout_back=(LinearLayout) findViewById(R.id.layout_back);
        //活动套餐用户信息查询
        ll_taocan_message=(LinearLayout) findViewById(R.id.ll_taocan_message);
        //活动套餐，店长推荐的layoutId
        ll_hd_taocan=(LinearLayout) findViewById(R.id.ll_hd_taocan);
        //活动套餐，店长推荐的TextView
        text_hd_taocan=(TextView) findViewById(R.id.text_hd_taocan);
        //活动套餐，店长推荐底部的view
        view_hd_taocan=findViewById(R.id.view_hd_taocan);
        ll_dz_taocan=(LinearLayout) findViewById(R.id.ll_dz_taocan);
        text_dz_taocan=(TextView) findViewById(R.id.text_dz_taocan);
        view_dz_taocan=findViewById(R.id.view_dz_taocan);
        vp_vip_taocan = (NoScrollViewPager) findViewById(R.id.vp_vip_taocan);
        //不容许左右滑动
        vp_vip_taocan.setNoScroll(true);

        //返回键
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity returns to whatever screen started it.
                finish();
            }
        });
        //活动套餐切换
        ll_hd_taocan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click styles the tabs directly as well as moving the page, so the highlight
                // is correct even when the page-change callback does not fire, for example when
                // this tab is already current.
                vp_vip_taocan.setCurrentItem(0);
                text_hd_taocan.setTextColor(getResources().getColor(R.color.mainColor));
                view_hd_taocan.setVisibility(View.VISIBLE);
                text_dz_taocan.setTextColor(getResources().getColor(R.color.color_333));
                view_dz_taocan.setVisibility(View.INVISIBLE);
            }
        });
        //店长推荐切换
        ll_dz_taocan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vp_vip_taocan.setCurrentItem(1);
                text_hd_taocan.setTextColor(getResources().getColor(R.color.color_333));
                view_hd_taocan.setVisibility(View.INVISIBLE);
                text_dz_taocan.setTextColor(getResources().getColor(R.color.mainColor));
                view_dz_taocan.setVisibility(View.VISIBLE);
            }
        });
        //活动套餐用户信息查询
        ll_taocan_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user gets the login prompt and stays here. Otherwise
                // MyComboActivity opens with the extra "tag" set to "HomeFragment".
                if (YcjUrl.isLoggedOut(HomeXiMeiVipComboFragmentActivity.this)){
                    //提示跳转到登录页面登录
                    ShowLoginDialog.loginDialog(HomeXiMeiVipComboFragmentActivity.this);
                }else {
                    Intent intent = new Intent(HomeXiMeiVipComboFragmentActivity.this,MyComboActivity.class);
                    intent.putExtra("tag","HomeFragment");
                    startActivity(intent);
                }

            }
        });
        // Insertion order sets the page order: the HD fragment becomes page 0 and the DZ fragment
        // page 1.
        HomeXiMeiVipComboHDFragment hdFragment = new HomeXiMeiVipComboHDFragment();
        HomeXiMeiVipComboDZFragment dzFragment = new HomeXiMeiVipComboDZFragment();
        mFragments.add(hdFragment);
        mFragments.add(dzFragment);
    }

}

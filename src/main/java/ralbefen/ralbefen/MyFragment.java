/*
 * Builds the personal-centre tab and fills it from local preferences or the server. It sizes the
 * title bar from LoginActivity's screen fields and decides what to show: the WeChat avatar and
 * name stored in "wx_userInfo", server data fetched by POSTing user_id to /user/index, or
 * logged-out defaults. A daily sign-in button compares today's yyyy-MM-dd string with the one
 * saved in the "date" preferences. When they differ it POSTs to /user/sign and, on code "200",
 * saves today's date and disables the button. Most entry rows check login first, then either open
 * the login dialog or start the matching activity. initView must run before initData, and it runs
 * again on resume, pause and stop to refresh from storage.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ShowLoginDialog;
import tools.YCJRoundImageView;

import utils.YcjUrl;

//个人中心Fragment
public class MyFragment extends Fragment {
    /**
     * Inflated once in onCreateView; each initView call searches this same root, so it gets the
     * same widget objects back and the listeners attached in initData stay in place.
     */
    private View view;//fragment的view
    private LinearLayout linear_top;//上部标题的LinearLayout
    private LinearLayout layout_set;//右上角的设置布局-------带图标

    private LinearLayout ll_touxiang,ll_yu_e,ll_jifen,ll_duihuan,ll_taocan,
            ll_aiche,ll_dizhi,ll_fulidao,ll_kefu,ll_more;//个人信息 ll_touxiang-------点击签到

    /**
     * Copied from LoginActivity's static fields on every initView call and only used to size
     * linear_top.
     */
    private int screenWidth;//屏幕宽度
    private int screenHeight;//屏幕高度

    private YCJRoundImageView img_user_touxiang;//用户头像
    private TextView text_user_name;//用户名字
    private TextView text_sign_in;//签到
    private TextView text_yu_e;//余额
    private TextView text_jifen;//我的积分

    /**
     * Re-read from the "userInfo" preferences on each initView; the value "login" together with an
     * empty WeChat avatar URL triggers getUserMessage.
     */
    private String login_state;
    /**
     * A non-empty value from "wx_userInfo" selects the WeChat display branch in initView, which is
     * checked ahead of login_state.
     */
    private String headimgurl;//微信头像

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_fragment,container,false);
        // Runs before initView, which may already send the /user/index request.
        YcjUrl.initHttp();//初始化xUtils

        // Must precede initData, because the listeners are attached to fields that only initView
        // assigns.
        initView();//初始化各个控件
        initData();//初始化控件的监听事件
        return view;
    }

    //初始化控件的监听事件
    private void initData() {
        //1、签到
        text_sign_in.setOnClickListener(new View.OnClickListener() {
            // The login dialog opens when YcjUrl.isLoggedOut returns true, and only the false branch
            // goes on to the date check. The same check guards the personal data, balance, points,
            // package, car and address entries.
            @Override
            public void onClick(View v) {
                //先判断是否已经登录
                if (YcjUrl.isLoggedOut(getActivity())){
                    //未登录弹出登录对话框
                    ShowLoginDialog.loginDialog(getActivity());
                }else {
                    //已登录，判断是否已经签了到
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                    // Same pattern as the stored date, so plain string equality tells whether the
                    // saved sign-in is today; the day changes at local midnight by the device
                    // clock.
                    String nowDate = df.format(new Date());// new Date()为获取当前系统时间

                    //获取保存的签到的日期
                    SharedPreferences dateShare = getActivity().getSharedPreferences("date", Context.MODE_PRIVATE);
                    String signDate = dateShare.getString("date","");//获取上次签到的日期

                    // The empty string is the getString default, meaning no sign-in date has been
                    // saved on this device yet.
                    if (signDate.equals("")){//从未签到过
                        //执行签到操作
                        signIn();
                    }else {
                        // Any other saved day, earlier or later than today, goes on to signIn.
                        if (signDate.equals(nowDate)){//日期相等，表示当天已经签到了
                            YcjUrl.showToast(getActivity(),"您已经签到了！");
                        }else {//日期不等，进行签到操作
                            //执行签到操作
                            signIn();
                        }
                    }
                }
            }
        });

        //2、更多
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入更多页面
                Intent intent = new Intent(getActivity(),MyMoreActivity.class);
                startActivity(intent);
            }
        });

        //3、设置
        layout_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入设置页面
                Intent intent = new Intent(getActivity(),MySettingActivity.class);
                // Request code 11001; onActivityResult reacts to result code 11011 and ignores the
                // request code.
                startActivityForResult(intent,11001);//需要实时进入该fragment实时刷新头像
            }
        });

        //4、进入个人资料页面(登录后才能进入)
        ll_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否已经登录
                if (YcjUrl.isLoggedOut(getActivity())){
                    //未登录弹出登录对话框
                    ShowLoginDialog.loginDialog(getActivity());
                }else {
                    //已登录，进入个人资料页面
                    Intent intent = new Intent(getActivity(),MySettingEditPersonalDataActivity.class);
                    startActivity(intent);
                }
            }
        });

        //5、余额
        ll_yu_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否已经登录
                if (YcjUrl.isLoggedOut(getActivity())){
                    //未登录弹出登录对话框
                    ShowLoginDialog.loginDialog(getActivity());
                }else {
                    //已登录，进入相关页面(我的钱包----余额)
                    Intent intent = new Intent(getActivity(),MyWalletActivity.class);
                    // MyWalletActivity receives "yue" here and "jifen" from the points row, so one
                    // screen serves both entries.
                    intent.putExtra("mark","yue");
                    startActivity(intent);
                }
            }
        });

        //6、积分
        ll_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否已经登录
                if (YcjUrl.isLoggedOut(getActivity())){
                    //未登录弹出登录对话框
                    ShowLoginDialog.loginDialog(getActivity());
                }else {
                    //已登录，进入相关页面(我的钱包-----积分)
                    Intent intent = new Intent(getActivity(),MyWalletActivity.class);
                    intent.putExtra("mark","jifen");
                    startActivity(intent);
                }
            }
        });

        //7、我的套餐
        ll_taocan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否已经登录
                if (YcjUrl.isLoggedOut(getActivity())){
                    //未登录弹出登录对话框
                    ShowLoginDialog.loginDialog(getActivity());
                }else {
                    //已登录，进入相关页面
                    Intent intent = new Intent(getActivity(),MyComboActivity.class);
                    // MyComboActivity receives the extra "tag" with the value "HomeFragment" from
                    // this entry.
                    intent.putExtra("tag","HomeFragment");//我的套餐填写一个标识
                    startActivity(intent);
                }
            }
        });

        //8、积分兑换
        ll_duihuan.setOnClickListener(new View.OnClickListener() {
            // Points exchange, online service and the more page open without any login check.
            @Override
            public void onClick(View v) {
                //无需登录
                //进入相关页面
                Intent intent = new Intent(getActivity(),MyExchangeActivity.class);
                startActivity(intent);
            }
        });

        //9、爱车选
        ll_aiche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否已经登录
                if (YcjUrl.isLoggedOut(getActivity())){
                    //未登录弹出登录对话框
                    ShowLoginDialog.loginDialog(getActivity());
                }else {
                    //已登录，进入相关页面
                    Intent intent = new Intent(getActivity(),MyCarActivity.class);
                    startActivity(intent);
                }

            }
        });

        //10、收货地址
        ll_dizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否已经登录
                if (YcjUrl.isLoggedOut(getActivity())){
                    //未登录弹出登录对话框
                    ShowLoginDialog.loginDialog(getActivity());
                }else {
                    //已登录，进入相关页面
                    Intent intent = new Intent(getActivity(),MyAddressActivity.class);
                    startActivity(intent);
                }

            }
        });

        //11、福利岛
        ll_fulidao.setOnClickListener(new View.OnClickListener() {
            // Only a prompt dialog is shown; no activity is started.
            @Override
            public void onClick(View v) {
                //该服务暂时未提供，点击显示暂不提供该服务---------------
                YcjUrl.showPromptDialog(getContext(),"该服务暂未开通！");

            }
        });
        //12、在线客服
        ll_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //无需登录
                //进入相关页面
                Intent intent = new Intent(getActivity(),MyOnLineServiceActivity.class);
                startActivity(intent);
            }
        });
    }

    //签到时执行的操作
    private void signIn() {
        //1、url
        String url = YcjUrl.URL + "/user/sign";
        //2、参数
        //得到user_id
        SharedPreferences userMessage = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Empty when no user_id was saved; the request is still sent with that empty value.
        String user_id = userMessage.getString("user_id","");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id",user_id);
        // Sets xUtils' HTTP cache expiry for this request to 1000 * 10 = 10,000 ms, i.e. 10
        // seconds.
        http.configCurrentHttpCacheExpiry(1000 * 10);
        // Asynchronous POST: the reply arrives later in onSuccess or onFailure, so the button
        // stays clickable until a "200" reply disables it.
        http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String demoJson = info.result;
                System.out.println("返回的json字符串："+demoJson);
                try {
                    JSONObject demo = new JSONObject(demoJson);
                    // Both "code" and "message" must be present, or getString throws
                    // JSONException; the catch only prints the stack trace and shows no toast.
                    String code = demo.getString("code");
                    String message = demo.getString("message");
                    // Android's getString turns a numeric value into text, so either 200 or "200"
                    // in the JSON matches here.
                    if (code.equals("200")){
                        //签到成功
                        YcjUrl.showToast(getActivity(),"签到成功！");
                        text_sign_in.setText("已签到");//设置为已签到
                        // Disabling clicks, together with the saved date checked in onClick and
                        // initView, keeps a second request from being sent on the same day.
                        text_sign_in.setClickable(false);//点击无用

                        //签到成功，将本次签到的日期保存
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                        // Computed when the reply arrives, so a request sent just before midnight
                        // records the new day.
                        String nowDate = df.format(new Date());// new Date()为获取当前系统时间
                        SharedPreferences dateShare = getActivity().getSharedPreferences("date", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dateShare.edit();//获取编辑器
                        editor.putString("date", nowDate);
                        // apply writes to disk in the background but updates the in-memory value
                        // at once, so an immediate initView already sees today's date.
                        editor.apply();

                    }else {
                        //签到失败
                        System.out.println(message);
                        // Any code other than "200" ends here without saving the date, so the user
                        // can try again.
                        YcjUrl.showToast(getActivity(),"签到失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Network or HTTP errors land here; nothing is saved and the button keeps its state.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                //签到失败
                YcjUrl.showToast(getActivity(),"签到失败,请检查您的网络是否连通！");
            }
        });
    }

    //初始化各个控件
    private void initView() {
        //获取屏幕的宽度和高度
        screenHeight = LoginActivity.screenHeight;//获取屏幕的高度
        // Static values filled in by LoginActivity; if they were never set they are 0, and the bar
        // gets a width and height of 0.
        screenWidth = LoginActivity.screenWidth;//获取屏幕的宽度

        //上部控件
        linear_top = view.findViewById(R.id.linear_top);
        //设置高度
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();//取控件当前的布局参数
        // For example, screenHeight 1920 gives 0.07 * 1920 = 134.4, which the int cast truncates
        // to 134 pixels.
        linearParams_title.height = (int)(0.07 * screenHeight);//控件的高度
        linearParams_title.width = screenWidth;//控件的宽度
        // Reapplying the params makes the view lay itself out again with the new size.
        linear_top.setLayoutParams(linearParams_title);//使设置好的布局参数应用到控件

        //设置----带图标
        layout_set = view.findViewById(R.id.layout_set);

        //1、个人信息的跳转是在初始化的时候进行判断---初始化则点击签到
        ll_touxiang = view.findViewById(R.id.ll_touxiang);
        text_sign_in = view.findViewById(R.id.text_sign_in);//签到按钮
        img_user_touxiang = view.findViewById(R.id.img_user_touxiang);//用户头像
        text_user_name = view.findViewById(R.id.text_user_name);//用户名字
        ll_yu_e = view.findViewById(R.id.ll_yu_e);//余额布局(刚进入初始化显示未登录-------余额设为0)
        text_yu_e = view.findViewById(R.id.text_yu_e);//余额
        ll_jifen = view.findViewById(R.id.ll_jifen);//积分布局(刚进入初始化显示未登录----积分设为0)
        text_jifen = view.findViewById(R.id.text_jifen);//积分

        //2、图标的布局
        ll_taocan = view.findViewById(R.id.ll_taocan);//我的套餐
        ll_duihuan = view.findViewById(R.id.ll_duihuan);//积分兑换
        ll_aiche = view.findViewById(R.id.ll_aiche);//爱车选
        ll_dizhi = view.findViewById(R.id.ll_dizhi);//收货地址
        ll_fulidao = view.findViewById(R.id.ll_fulidao);//福利岛
        ll_kefu = view.findViewById(R.id.ll_kefu);//在线客服
        ll_more = view.findViewById(R.id.ll_more);//更多服务

        //控件设置字体大小
        TextView text_title = view.findViewById(R.id.text_title);//“我的”
        TextView tv_a = view.findViewById(R.id.tv_a);//我的套餐
        TextView tv_b = view.findViewById(R.id.tv_b);//积分兑换
        TextView tv_c = view.findViewById(R.id.tv_c);//爱车选
        TextView tv_d = view.findViewById(R.id.tv_d);//收货地址
        TextView tv_e = view.findViewById(R.id.tv_e);//福利岛
        TextView tv_f = view.findViewById(R.id.tv_f);//在线客服
        TextView tv_g = view.findViewById(R.id.tv_g);//更多服务
        // These sizes are reapplied on every initView call, so repeated lifecycle calls just set
        // the same values again.
        YcjUrl.setTextSize(tv_g,16);
        YcjUrl.setTextSize(tv_f,16);
        YcjUrl.setTextSize(tv_e,16);
        YcjUrl.setTextSize(tv_d,16);
        YcjUrl.setTextSize(tv_c,16);
        YcjUrl.setTextSize(tv_b,16);
        YcjUrl.setTextSize(tv_a,16);
        YcjUrl.setTextSize(text_title,20);
        YcjUrl.setTextSize(text_user_name,16);
        YcjUrl.setTextSize(text_sign_in,15);

        //签到状态
        //获取保存的签到的日期
        SharedPreferences dateShare = getActivity().getSharedPreferences("date", Context.MODE_PRIVATE);
        // Same read as in the sign-in listener, so the button text follows the stored day each
        // time the view is refreshed.
        String signDate = dateShare.getString("date","");//获取上次签到的日期
        //获取当前系统时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String nowDate = df.format(new Date());// new Date()为获取当前系统时间
        // Never signed in: only the text is set, and clickability stays as it was.
        if (signDate.equals("")){
            //从未签到过
            text_sign_in.setText("签到");
        }else {
            if (signDate.equals(nowDate)){//日期相等，表示当天已经签到了
                text_sign_in.setText("已签到");//设置为已签到
                text_sign_in.setClickable(false);//点击无用
            }else {//日期不等
                // Re-enables the button after the day changes, undoing the setClickable(false)
                // from an earlier sign-in.
                text_sign_in.setText("签到");
                text_sign_in.setClickable(true);
            }
        }

        // (刚进入初始化显示未登录--------用户头像设置为登录，用户名字设置为点击输入用户名，余额设为0，积分设为0)获取是否登录成功，若登录成功直接访问系统的接口，若登录失败，判断登录方式
        SharedPreferences login = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // "login" is the only value this method treats as logged in.
        login_state = login.getString("login_state","");//获取登录状态
        //获取微信登录保存的数据
        SharedPreferences wxUserInfo = getActivity().getSharedPreferences("wx_userInfo", Context.MODE_PRIVATE);
        headimgurl = wxUserInfo.getString("headimgurl","");//头像
        String nickname = wxUserInfo.getString("nickname","");//昵称

        //初始化设置----是显示未登录还是已登录---------最重要
        if (!headimgurl.equals("")){//微信登录
            if (!headimgurl.equals("") && !headimgurl.equals("")){//微信头像非空-------显示微信头像
                // BitmapUtils loads it off the main thread; a failed load leaves the shown avatar.
                new BitmapUtils(getActivity()).display(img_user_touxiang, headimgurl);
            }else {
                img_user_touxiang.setImageResource(R.mipmap.nantou);//显示未登录状态下的头像
            }
            //用户名字
            if (!nickname.equals("") && !nickname.equals("")){
                // The empty hint hides the placeholder behind the nickname.
                text_user_name.setText(nickname);//微信昵称
                text_user_name.setHint("");
            }else {
                text_user_name.setText("");
                text_user_name.setHint("点击输入用户名");
            }
        }else {//系统登录直接调用系统登录的接口-
            //分为两种情况-----1、已登录，请求接口显示相关信息。2、未登录，显示未登录状态的头像之类的
            if (login_state.equals("login") && headimgurl.equals("")){
                //登录状态-----调用登录接口获取信息(登录账号登录的用户)
                getUserMessage();
            }else {
                // Reached when login_state is anything other than "login"; the avatar, name,
                // balance and points fall back to logged-out defaults.
                if (!login_state.equals("login") && headimgurl.equals("")){
                    //未登录状态，设置头像为未登录状态下显示的头像，余额设为0，积分设为0
                    img_user_touxiang.setImageResource(R.mipmap.nantou);
                    text_user_name.setText("");
                    text_user_name.setHint("点击输入用户名");
                    // Balance and points are reset to "0" only here; the WeChat branch leaves them
                    // unchanged.
                    text_yu_e.setText("0");
                    text_jifen.setText("0");
                }
            }
        }
    }

    //当从登录页面或者设置页面回退回来时----需要重新刷新页面-----将新界面显示------2、退出登录
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so a result of 11011 from any activity this
        // fragment started for a result is handled.
        switch(resultCode){
            case 11011:
                //获取页面回传过来的数据
                String str = data.getStringExtra("login_state");
                // Putting the constant first means a missing extra (null) simply skips the
                // refresh.
                if ("退出".equals(str)){//登录变退出，退出后刷新信息
                    //刷新信息---(两种情况的刷新：1、微信登录----显示保存的微信头像和昵称。2、系统登录-----重新去请求接口)
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("wx_userInfo", Context.MODE_PRIVATE);
                    // If WeChat data is still stored it is shown directly; otherwise the server is
                    // asked through getUserMessage.
                    if (!sharedPreferences.getString("headimgurl","").equals("")){
                        new BitmapUtils(getActivity()).display(img_user_touxiang, sharedPreferences.getString("headimgurl",""));
                        text_user_name.setText(sharedPreferences.getString("nickname",""));
                    }else {
                        getUserMessage();//获取用户信息
                    }
                }
                break;
        }
    }

    //调用接口，获取用户信息
    private void getUserMessage() {
        //1、url
        String url = YcjUrl.URL + "/user/index";
        //2、参数
        //得到user_id
        SharedPreferences userMessage = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Reads the same "userInfo" user_id that signIn sends.
        String user_id = userMessage.getString("user_id","");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id",user_id);
        http.configCurrentHttpCacheExpiry(1000 * 10);
        http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String demoJson = info.result;
                System.out.println("返回的json字符串："+demoJson);
                try {
                    JSONObject demo = new JSONObject(demoJson);
                    String code = demo.getString("code");
                    String message = demo.getString("message");
                    // "data" is taken as a string and parsed again below, before code is checked;
                    // a reply without an object there goes to the catch and shows no toast.
                    String data = demo.getString("data");

                    //data字符串是一个JSONObject
                    JSONObject json = new JSONObject(data);
                    if (code.equals("200")){
                        //登录成功
                        String headimg = json.getString("headimg");//头像----地址
                        String nickname = json.getString("nickname");//个人昵称
                        // Points are shown as the raw string from the server.
                        String user_integral = json.getString("user_integral");//积分
                        String user_money = json.getString("user_money");//余额

                        // An empty avatar URL falls back to the bundled default image.
                        if (!headimg.equals("")){
                            new BitmapUtils(img_user_touxiang.getContext()).display(img_user_touxiang, headimg);
                        }else {
                            img_user_touxiang.setImageResource(R.mipmap.nantou);//头像
                        }
                        if (!nickname.equals("")){
                            text_user_name.setText(nickname);//昵称
                            text_user_name.setHint("");
                        }else {
                            text_user_name.setText("");
                            text_user_name.setHint("点击输入用户名");
                        }

                        if (!user_integral.equals("")){
                            text_jifen.setText(user_integral);
                        }else {
                            text_jifen.setText("0");
                        }
                        if (!user_money.equals("")){
                            //需要将分变为四舍五入，元
                            int m = Integer.parseInt(user_money);
                            float s = m/(float)100;
                            float f_money = (float) (Math.round(s*100))/100;
                            text_yu_e.setText(String.valueOf(f_money));
                        }else {
                            text_yu_e.setText("0");
                        }
                    }else {
                        //登录失败
                        System.out.println(message);
                        // Non-"200" codes only show a toast; the fields keep what initView last
                        // set.
                        Toast.makeText(getActivity(),"登录失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                //网络请求失败
                System.out.println("登录失败！！");
                // Request failures only show a toast; the widgets keep their current content.
                YcjUrl.showToast(getActivity(),"网络请求失败！请检查您的网络是否连通！");
            }
        });
    }

    //为了实时刷新数据
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the preferences and redraws each time the tab comes back, which also sends
        // /user/index again when logged in through the system account.
        initView();
    }

    //为了实时刷新数据
    @Override
    public void onPause() {
        super.onPause();
        // The same refresh runs on pause, so a system-account login sends another request here.
        initView();
    }

    //为了实时刷新数据
    @Override
    public void onStop() {
        super.onStop();
        // The refresh also runs on stop, with the same request for a system-account login.
        initView();
    }

    //通过服务器返回的网络图片的url------用BitMap返回
    public static Bitmap getHttpBitmap(String url) {
        // A static helper that shares no state with the fragment; it returns null for a malformed
        // URL, an I/O error or data that doesn't decode. As a blocking network call, it can't run
        // on Android's main thread.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // A timeout of 0 means waiting for the connection without limit.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the bytes are not an image.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}

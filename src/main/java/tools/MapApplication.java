/*
 * Runs once when the app process starts: creates the shared WeChat IWXAPI with APP_ID, registers
 * the app and calls YcjUrl.initHttp.
 */
package tools;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import utils.YcjUrl;

/**
 * 应用入口：注册微信并放宽主线程网络限制
 */
public class MapApplication extends Application {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Set in onCreate and null before that.
     */
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        YcjUrl.initHttp();
    }
}

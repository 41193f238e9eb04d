// Stand-in for the old WeChat SDK (not served by any registry here; sign-in, payment and sharing are not rebuilt): behaves as on a phone without WeChat, except that a sign-in request (SendAuth.Req) is answered as WeChat does once its user confirms: <app package>.wxapi.WXEntryActivity is started with a new auth code. handleIntent hands the handler a SendAuth.Resp when the intent has the extra "_wxapi_sendauth_resp_token" (the auth code) and/or "_wxapi_baseresp_errcode" (int, default 0 = ERR_OK); "_wxapi_sendauth_resp_state" gives its state.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/** Makes the IWXAPI of an app id. */
public class WXAPIFactory {
    public static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_ERR_CODE, 0)
                        .putExtra(EXTRA_CODE, UUID.randomUUID().toString()).putExtra(EXTRA_STATE, ((SendAuth.Req) req).state));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null
                        || !intent.hasExtra(EXTRA_CODE) && !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

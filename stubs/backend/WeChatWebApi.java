// Stand-in for WeChat's web API (the sign-in service's own host, api.weixin.qq.com, can't be had here; not rebuilt):
// the two GET calls the app's WXEntryActivity makes, for one WeChat account, served by the backend stand-in's HTTP server.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** GET /sns/oauth2/access_token (an auth code for a token and the account's openid) and GET /sns/userinfo (the account's profile for a token). */
class WeChatWebApi implements HttpHandler {
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        BackendServer.parse(null, (query == null ? "" : query).getBytes(StandardCharsets.UTF_8), q, null);
        Map<String, Object> r = new HashMap<>();
        String path = ex.getRequestURI().getPath(), code = q.getOrDefault("code", ""), token = q.getOrDefault("access_token", "");
        if (path.equals("/sns/oauth2/access_token") && !code.isEmpty() && usedCodes.add(code)) {
            String openid = "o" + UUID.nameUUIDFromBytes(q.getOrDefault("appid", "").getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, openid);
            r.put("access_token", token);
            r.put("openid", openid);
        } else if (path.equals("/sns/userinfo") && tokens.containsKey(token) && tokens.get(token).equals(q.get("openid"))) {
            String host = ex.getRequestHeaders().getFirst("Host");
            r.put("openid", tokens.get(token));
            r.put("nickname", "微信用户");
            r.put("sex", "1");
            r.put("headimgurl", "http://" + host + "/img/item.png");
        } else {
            r.put("errcode", path.endsWith("access_token") ? 40029 : 40001);
            r.put("errmsg", path.endsWith("access_token") ? "invalid code" : "invalid credential");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        BackendServer.send(ex, 200, new Gson().toJson(r).getBytes(StandardCharsets.UTF_8));
    }
}

package stub.wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.digest.DigestUtils;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Plain stand-in of the WeChat API (api.weixin.qq.com) for the tests, which cannot reach the real
 * one: an HTTPS server on 127.0.0.1:443. It holds in memory the apps and followers that a test
 * gives it and what the library sends it, and builds each answer from the request; a wrong request
 * gets WeChat's {"errcode":..., "errmsg":...}. It serves with the key in the trust store that the
 * test JVM is given (stubs/wechat.p12), and stubs/hosts points api.weixin.qq.com at it (pom.xml).
 */
public class WechatStandIn {

    private static WechatStandIn instance;

    /** appid -> secret */
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    /** access_token -> appid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** openid -> profile, in the order they followed */
    private final Map<String, JSONObject> followers = Collections.synchronizedMap(new LinkedHashMap<>());
    /** web login code, then its access_token -> openid */
    private final Map<String, String> oauthCodes = new ConcurrentHashMap<>();
    private final Map<String, String> oauthTokens = new ConcurrentHashMap<>();
    /** mini-program js_code -> {openid, session_key} */
    private final Map<String, String[]> jsCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> cards = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** path -> each request's JSON body, or its query where it has none */
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    private volatile List<JSONObject> templates = new ArrayList<>();

    /**
     * Starts the stand-in once for the JVM and answers it.
     */
    public static synchronized WechatStandIn start() throws Exception {
        if (instance == null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            WechatStandIn standIn = new WechatStandIn();
            server.createContext("/", standIn::handle);
            server.start();
            instance = standIn;
        }
        return instance;
    }

    public void addApp(String appId, String secret) {
        apps.put(appId, secret);
    }

    public void addFollower(String openId, JSONObject profile) {
        followers.put(openId, profile);
    }

    public void setTemplates(List<JSONObject> templates) {
        this.templates = templates;
    }

    /**
     * The code that the authorize page hands the browser of a follower who allows the web login.
     */
    public String oauthCode(String openId) {
        String code = UUID.randomUUID().toString();
        oauthCodes.put(code, openId);
        return code;
    }

    /**
     * The js_code of a user's login in a mini-program.
     */
    public String jsCode(String openId) {
        byte[] sessionKey = DigestUtils.md5(UUID.randomUUID().toString());
        String code = UUID.randomUUID().toString();
        jsCodes.put(code, new String[]{openId, Base64.getEncoder().encodeToString(sessionKey)});
        return code;
    }

    /**
     * The session_key that jscode2session gives for the js_code.
     */
    public String sessionKey(String jsCode) {
        return jsCodes.get(jsCode)[1];
    }

    public byte[] image(String url) {
        return images.get(url);
    }

    public List<JSONObject> received(String path) {
        return received.getOrDefault(path, Collections.emptyList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            answer = answer(exchange.getRequestURI().getPath(), query, body, exchange.getRequestHeaders().getFirst("Content-Type"));
        } catch (RuntimeException e) {
            answer = error(-1, "system error: " + e.getMessage());
        }
        byte[] bytes;
        String type;
        if (answer instanceof byte[] image) {
            bytes = image;
            type = "image/png";
        } else if (answer instanceof String text) {
            // sns/userinfo: UTF-8 with no charset named, as WeChat sends it
            bytes = text.getBytes(UTF_8);
            type = "text/plain";
        } else {
            bytes = ((JSONObject) answer).toJSONString().getBytes(UTF_8);
            type = "application/json; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object answer(String path, Map<String, String> query, byte[] body, String contentType) {
        boolean json = contentType != null && contentType.contains("json") && body.length > 0;
        JSONObject request = json ? JSON.parseObject(new String(body, UTF_8)) : new JSONObject(new LinkedHashMap<>(query));
        received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(request);
        switch (path) {
            case "/cgi-bin/token":
                if (!"client_credential".equals(query.get("grant_type")) || !knownApp(query)) {
                    return error(40125, "invalid appid or appsecret");
                }
                // Tokens put here are never removed, so each stays good for the life of the JVM.
                // WeChat's access_token lapses after the 7200 seconds that expires_in states.
                return ok().fluentPut("access_token", issue(tokens, query.get("appid"))).fluentPut("expires_in", 7200);
            case "/sns/oauth2/access_token": {
                // Removing the code makes it single-use, as in WeChat. An unused code here never
                // lapses, though, while WeChat's web login code expires after five minutes unused.
                String openId = knownApp(query) ? oauthCodes.remove(query.getOrDefault("code", "")) : null;
                if (openId == null) {
                    return error(40029, "invalid code");
                }
                return ok().fluentPut("access_token", issue(oauthTokens, openId)).fluentPut("openid", openId).fluentPut("scope", "snsapi_userinfo");
            }
            case "/sns/userinfo": {
                String openId = oauthTokens.get(query.getOrDefault("access_token", ""));
                if (openId == null || !openId.equals(query.get("openid"))) {
                    return error(40001, "invalid credential").toJSONString();
                }
                return profile(openId).toJSONString();
            }
            case "/sns/jscode2session": {
                String[] session = knownApp(query) ? jsCodes.remove(query.getOrDefault("js_code", "")) : null;
                if (session == null) {
                    return error(40029, "invalid code");
                }
                return new JSONObject().fluentPut("openid", session[0]).fluentPut("session_key", session[1]);
            }
            default:
                if (!tokens.containsKey(query.getOrDefault("access_token", ""))) {
                    return error(40001, "invalid credential, access_token is invalid or not latest");
                }
                return withToken(path, query, request, body, contentType);
        }
    }

    private Object withToken(String path, Map<String, String> query, JSONObject request, byte[] body, String contentType) {
        switch (path) {
            case "/cgi-bin/ticket/getticket":
                if (!List.of("jsapi", "wx_card").contains(query.get("type"))) {
                    return error(40097, "invalid args");
                }
                return ok().fluentPut("ticket", UUID.randomUUID().toString()).fluentPut("expires_in", 7200);
            case "/cgi-bin/template/get_all_private_template":
                return new JSONObject().fluentPut("template_list", templates);
            case "/cgi-bin/message/template/send":
                if (!followers.containsKey(request.getString("touser"))) {
                    return error(43004, "require subscribe");
                }
                // The msgid here is the count of template sends received so far, not an identifier
                // assigned the way WeChat assigns its own.
                return ok().fluentPut("msgid", received(path).size());
            case "/cgi-bin/message/subscribe/send":
                // Only the presence of touser and template_id is checked. WeChat also rejects a
                // template_id that the app does not have.
                if (request.getString("touser") == null || request.getString("template_id") == null) {
                    return error(47003, "argument invalid");
                }
                return ok();
            case "/cgi-bin/user/get":
                return userList(query.get("next_openid"));
            case "/cgi-bin/user/info": {
                if (!followers.containsKey(query.getOrDefault("openid", ""))) {
                    return error(40003, "invalid openid");
                }
                return profile(query.get("openid")).fluentPut("subscribe", 1);
            }
            case "/cgi-bin/media/uploadimg": {
                byte[] media = part(body, contentType, "media");
                if (media == null || media.length == 0) {
                    return error(41005, "media data missing");
                }
                String url = "http://mmbiz.qpic.cn/mmbiz_png/" + DigestUtils.sha1Hex(media) + "/0";
                images.put(url, media);
                return new JSONObject().fluentPut("url", url);
            }
            case "/wxa/getwxacodeunlimit":
            case "/cgi-bin/wxaapp/createwxaqrcode": {
                // a code for a scene (and page), or a QR code for a page path
                String required = path.startsWith("/wxa/") ? "scene" : "path";
                if (request.getString(required) == null) {
                    return error(40097, "invalid args: " + required + " is required");
                }
                // The image is a blank square of the asked width, not a scannable code. The width
                // is not held to the 280 to 1280 range that WeChat applies to getwxacodeunlimit.
                return png(request.getIntValue("width") > 0 ? request.getIntValue("width") : 430);
            }
            case "/card/create": {
                JSONObject card = request.getJSONObject("card");
                if (card == null || card.getString("card_type") == null) {
                    return error(40097, "invalid args");
                }
                String cardId = "p" + newId();
                cards.put(cardId, card);
                return ok().fluentPut("card_id", cardId);
            }
            case "/card/update":
            case "/card/get":
            case "/card/qrcode/create":
                return card(path, request);
            default:
                return error(404, "unknown api " + path);
        }
    }

    /**
     * card/update, card/get and card/qrcode/create: each names a card that card/create made.
     */
    private Object card(String path, JSONObject request) {
        boolean qrcode = "/card/qrcode/create".equals(path);
        String cardId = qrcode ? (String) JSONPath.eval(request, "$.action_info.card.card_id") : request.getString("card_id");
        JSONObject card = cardId == null ? null : cards.get(cardId);
        if (card == null) {
            return error(40073, "invalid card_id");
        }
        if (qrcode) {
            String ticket = newId();
            return ok().fluentPut("ticket", ticket).fluentPut("show_qrcode_url", "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + ticket);
        }
        if ("/card/get".equals(path)) {
            return ok().fluentPut("card", card);
        }
        JSONObject memberCard = card.getJSONObject("member_card");
        request.getJSONObject("member_card").forEach((key, value) -> {
            if (value instanceof JSONObject && memberCard.get(key) instanceof JSONObject) {
                memberCard.getJSONObject(key).putAll((JSONObject) value);
            } else {
                memberCard.put(key, value);
            }
        });
        return ok().fluentPut("send_check", false);
    }

    /**
     * A copy of the follower's profile with the openid.
     */
    private JSONObject profile(String openId) {
        return new JSONObject(new LinkedHashMap<>(followers.get(openId))).fluentPut("openid", openId);
    }

    private static byte[] png(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private JSONObject userList(String nextOpenId) {
        List<String> openIds;
        synchronized (followers) {
            openIds = new ArrayList<>(followers.keySet());
        }
        int from = 0;
        if (nextOpenId != null && !nextOpenId.isEmpty()) {
            from = openIds.indexOf(nextOpenId) + 1;
            if (from == 0) {
                return error(40003, "invalid next_openid");
            }
        }
        // One call returns every follower after next_openid, while WeChat's user/get returns at
        // most 10000 openids per call.
        List<String> page = openIds.subList(from, openIds.size());
        JSONObject res = new JSONObject().fluentPut("total", openIds.size()).fluentPut("count", page.size());
        if (page.isEmpty()) {
            return res.fluentPut("next_openid", "");
        }
        return res.fluentPut("data", new JSONObject().fluentPut("openid", page)).fluentPut("next_openid", page.get(page.size() - 1));
    }

    private boolean knownApp(Map<String, String> query) {
        String secret = query.get("secret");
        return secret != null && secret.equals(apps.get(query.getOrDefault("appid", "")));
    }

    private static String issue(Map<String, String> issued, String owner) {
        String value = newId();
        issued.put(value, owner);
        return value;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject ok() {
        return new JSONObject(new LinkedHashMap<>()).fluentPut("errcode", 0).fluentPut("errmsg", "ok");
    }

    private static JSONObject error(int errcode, String errmsg) {
        return new JSONObject(new LinkedHashMap<>()).fluentPut("errcode", errcode).fluentPut("errmsg", errmsg);
    }

    /**
     * Parameter names are matched without regard to case, as the token call sends appId.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return query;
    }

    /**
     * The bytes of the named part of a multipart/form-data body, null where it has none.
     */
    private static byte[] part(byte[] body, String contentType, String name) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return null;
        }
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                return part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
            }
        }
        return null;
    }
}

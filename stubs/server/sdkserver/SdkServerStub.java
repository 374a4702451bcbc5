/*
 * Stand-in for the SDK's HTTP server (stubs/): a small working replacement of sdk.gamehub.example,
 * written from the SDK's callers, with its state (accounts, mailed codes, orders, role data) in
 * memory. It speaks HTTPS on 127.0.0.1 with a key and self-signed certificate for the server's name
 * that it makes with the JDK's keytool and that only this JVM trusts; start() points the JVM's HTTPS
 * proxy setting at its tunnel, so the URLs in util/Constants stay as they are. Requests and replies
 * are gzip of the SDK's encoding (util/Encrypt) under the key that the server shares with lx_game's
 * getK().
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerStub {
    /** The server's side of the shared key. */
    private static final char[] K = { 'q', '7', 'L', 'x', 'G', '2', 'm', 'Z', 'k', '9' };
    private static final String HOST = "sdk.gamehub.example";
    private static final String BASE = "https://" + HOST + "/";
    private static SdkServerStub running;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> mailed = new HashMap<>(); // session id -> {e-mail, code}
    private final Map<String, String> lastCode = new HashMap<>(); // e-mail -> code
    private final Map<String, String> platformUsers = new HashMap<>(); // "google:id" -> account
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, JSONObject> roles = new HashMap<>(); // account -> {type: role json}
    public final int port;

    private static class Account {
        String name, password, imei, token;
    }

    private static class Order {
        String id, user, sign, key;
        int money;
        boolean paid;
    }

    private static class Refusal extends Exception {
        Refusal(String msg) {
            super(msg);
        }
    }

    private SdkServerStub() throws Exception {
        SSLContext tls = tls();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serve);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        int target = server.getAddress().getPort();
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = proxy.getLocalPort();
        daemon(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client, target));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Starts the stub once per JVM and points https.proxyHost/https.proxyPort at its tunnel. */
    public static synchronized SdkServerStub start() throws Exception {
        if (running == null) {
            System.setProperty("java.awt.headless", "true");
            running = new SdkServerStub();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(running.port));
            System.out.println("[sdk-server] listening on 127.0.0.1:" + running.port);
        }
        return running;
    }

    /** The last code mailed to this address, as its owner reads it from the mail. */
    public synchronized String mailedCode(String email) {
        return lastCode.get(email);
    }

    public synchronized boolean isPaid(String orderId) {
        Order order = orders.get(orderId);
        return order != null && order.paid;
    }

    /** The role data stored for an account under a type, or null. */
    public synchronized String role(String account, int type) {
        JSONObject byType = roles.get(account);
        return byType == null ? null : byType.optString(String.valueOf(type), null);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        if (path.startsWith("/img/")) {
            out = image(path.contains("logo") ? new Color(0x1565C0) : new Color(0xF9A825));
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            JSONObject reply;
            try {
                String text = decode(body);
                System.out.println("[sdk-server] " + path + " " + text);
                reply = reply(1, "成功", handle(path, new JSONObject(text)));
            } catch (Refusal r) {
                reply = reply(0, r.getMessage(), null);
            } catch (Exception e) {
                reply = reply(-1, "请求无效: " + e.getMessage(), null);
            }
            out = encode(reply.toString());
        }
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject handle(String path, JSONObject req) throws Refusal, JSONException {
        switch (path) {
        case "/init.php":
            need(req, "a", "缺少应用id");
            return data("a", BASE + "img/logo.png", "b", BASE + "img/float.png");
        case "/oneRegister.php": {
            String name;
            do {
                name = "lx" + (100000 + random.nextInt(900000));
            } while (accounts.containsKey(name));
            return data("a", name, "b", secret(8));
        }
        case "/registernew.php":
            return session(create(need(req, "a", "请输入账号"), need(req, "b", "请输入密码"), req));
        case "/login.php": {
            Account account = account(req.optString("a"));
            if (!account.password.equals(req.optString("b"))) {
                throw new Refusal("密码错误");
            }
            return session(account);
        }
        case "/send.php":
        case "/sendlogin.php": {
            String email = need(req, "a", "请输入邮箱");
            String code = String.valueOf(100000 + random.nextInt(900000));
            String sessionId = secret(16);
            mailed.put(sessionId, new String[] { email, code });
            lastCode.put(email, code);
            System.out.println("[sdk-server] mail to " + email + ": 验证码 " + code);
            return data("username", email, "sessionid", sessionId);
        }
        case "/emailregister.php":
            checkCode(req, need(req, "a", "请输入邮箱"));
            return session(create(req.optString("a"), need(req, "b", "请输入密码"), req));
        case "/loginemail.php":
            checkCode(req, need(req, "a", "请输入邮箱"));
            return session(account(req.optString("a")));
        case "/restpsw.php": {
            Account account = account(req.optString("a"));
            String password = need(req, "b", "请输入新密码");
            checkCode(req, account.name);
            account.password = password;
            return data();
        }
        case "/googlelogin.php":
        case "/facebooklogin.php": {
            String platform = path.startsWith("/google") ? "gg_" : "fb_";
            String user = need(req, "j", "缺少平台用户id");
            String name = platformUsers.get(platform + user);
            if (name == null) {
                name = create(platform + user, secret(8), req).name;
                platformUsers.put(platform + user, name);
            }
            return session(accounts.get(name));
        }
        case "/order.php": {
            Order order = new Order();
            order.user = account(req.optString("c")).name;
            order.money = req.optInt("b");
            if (order.money <= 0) {
                throw new Refusal("金额错误");
            }
            order.id = "LX" + System.currentTimeMillis() + orders.size();
            order.sign = secret(16);
            order.key = secret(24);
            orders.put(order.id, order);
            return data("a", order.id, "b", String.valueOf(order.money), "c", order.sign);
        }
        case "/googlepay/googlepay.php": {
            Order order = orders.get(req.optString("g"));
            if (order == null || order.paid || !order.user.equals(req.optString("c"))
                    || order.money != req.optInt("b") || !order.sign.equals(req.optString("m"))) {
                throw new Refusal("订单无效");
            }
            return data("b", order.key);
        }
        case "/googlepay/notify_url.php": {
            Order order = orders.get(req.optString("a"));
            JSONObject purchase = new JSONObject(need(req, "d", "缺少支付数据"));
            if (order == null || order.paid || order.money != req.optInt("g")
                    || !order.id.equals(purchase.optString("developerPayload"))
                    || !req.optString("c").equals(purchase.optString("productId"))
                    || purchase.optInt("purchaseState", -1) != 0) {
                throw new Refusal("订单不匹配");
            }
            order.paid = true;
            return data();
        }
        case "/setgameinfo.php": {
            String name = account(req.optString("a")).name;
            roles.computeIfAbsent(name, n -> new JSONObject()).put(String.valueOf(req.optInt("c")), need(req, "d", "缺少角色信息"));
            return data();
        }
        case "/logout.php": {
            Account account = account(req.optString("a"));
            if (account.token == null || !account.token.equals(req.optString("c"))) {
                throw new Refusal("登录状态无效");
            }
            account.token = null;
            return data();
        }
        case "/searchUserBuImeil.php": {
            Account found = null;
            for (Account account : accounts.values()) {
                if (account.imei != null && account.imei.equals(req.optString("a"))) {
                    found = account;
                }
            }
            if (found == null) {
                throw new Refusal("该设备没有账号");
            }
            return data("a", found.name, "b", found.password);
        }
        default:
            throw new Refusal("未知接口 " + path);
        }
    }

    private static String need(JSONObject req, String key, String refusal) throws Refusal {
        String value = req.optString(key, "");
        if (value.isEmpty()) {
            throw new Refusal(refusal);
        }
        return value;
    }

    private Account account(String name) throws Refusal {
        Account account = accounts.get(name);
        if (account == null) {
            throw new Refusal("账号不存在");
        }
        return account;
    }

    private Account create(String name, String password, JSONObject req) throws Refusal {
        if (accounts.containsKey(name)) {
            throw new Refusal("账号已存在");
        }
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.imei = req.optString("e", null);
        accounts.put(name, account);
        return account;
    }

    /** A mailed code is good once, for the address it was mailed to. */
    private void checkCode(JSONObject req, String email) throws Refusal {
        String[] sent = mailed.get(req.optString("j"));
        if (sent == null || !sent[0].equals(email) || !sent[1].equals(req.optString("k"))) {
            throw new Refusal("验证码错误");
        }
        mailed.remove(req.optString("j"));
    }

    private JSONObject session(Account account) throws JSONException {
        account.token = secret(32);
        return data("a", account.name, "b", account.password, "c", account.token, "d", System.currentTimeMillis() / 1000);
    }

    private String secret(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(chars.charAt(random.nextInt(chars.length())));
        }
        return out.toString();
    }

    private static JSONObject data(Object... pairs) throws JSONException {
        JSONObject data = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(byte[] body) throws IOException {
        String text;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            text = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        String[] numbers = text.substring(1, text.length() - 1).split("_");
        StringBuilder base64 = new StringBuilder();
        for (int i = 0; i < numbers.length; i++) {
            base64.append((char) (Integer.parseInt(numbers[i]) - K[i % K.length]));
        }
        return new String(Base64.getMimeDecoder().decode(base64.toString()), StandardCharsets.UTF_8);
    }

    private static byte[] encode(String json) throws IOException {
        String base64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        StringBuilder text = new StringBuilder("s");
        for (int i = 0; i < base64.length(); i++) {
            text.append(i == 0 ? "" : "_").append(base64.charAt(i) + K[i % K.length]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.append('k').toString().getBytes(StandardCharsets.US_ASCII));
        }
        return out.toByteArray();
    }

    /** The server's key and certificate, made anew for each run; the context also trusts that certificate. */
    private static SSLContext tls() throws Exception {
        Path store = Files.createTempDirectory("sdk-server").resolve("tls.p12");
        String secret = "sdk-server";
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", secret,
                "-keypass", secret).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, secret.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, secret.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** The proxy's side of CONNECT: reads the request head, answers 200, then pipes the bytes both ways to the HTTPS server. */
    private static void tunnel(Socket client, int target) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), target)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
                c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    server.getInputStream().transferTo(c.getOutputStream());
                    c.shutdownOutput();
                } catch (IOException e) {
                    // the other side closed
                }
            });
            in.transferTo(server.getOutputStream());
        } catch (IOException e) {
            // the client or the server closed
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "sdk-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** A small plain placeholder image: one solid square. */
    private static byte[] image(Color color) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

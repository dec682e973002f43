// Stand-in for the game's channel/library server (203.0.113.1), the SDK's account server
// (user.sdk.example) and its pay server (pay.sdk.example), used by runs and tests in place of the
// real remote servers, on 127.0.0.1; nothing leaves the machine. start() points the JVM's
// http.proxyHost/http.proxyPort at its http server and https.proxyHost/https.proxyPort at a CONNECT
// front that pipes each tunnel to its TLS server (same handler), so the app's own absolute URLs stay
// as written. The TLS server uses a certificate the build makes with keytool (target/standin.p12, for
// the three hosts); start() sets HttpsURLConnection's default socket factory to one that trusts only
// it, and the app's certificate and host name checks stay on.
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.syrovia.sdk.GlobalCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Servers {
	private static final String CHANNEL = "203.0.113.1";
	private static final String LIB = "target/native/libtestcpp.so";

	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	private final SSLContext ssl = SSLContext.getInstance("TLS");
	private final List<User> users = new ArrayList<User>();
	private final Set<String> loggedIn = new HashSet<String>();
	private final Map<String, String> codes = new HashMap<String, String>(); // sms path + phone -> code
	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001;
	private volatile boolean paid;
	private volatile boolean empty;
	private volatile int soVersion = 1;
	private volatile boolean soWithUrl = true;
	private volatile String soMd5;

	private static class User {
		String customerid, account, pwd, phone, email, token;
		int type;
		boolean bindPhone;
	}

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		Fail(GlobalCode c) {
			this(c.getCode(), c.getMsg());
		}
	}

	private Servers() throws IOException, GeneralSecurityException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		char[] pass = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new ByteArrayInputStream(file("target/standin.p12")), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		tls.createContext("/", this::serve);
	}

	public static Servers start() throws IOException {
		Servers s;
		try {
			s = new Servers();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		s.server.start();
		s.tls.start();
		daemon(s::tunnels);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s.front.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(s.ssl.getSocketFactory());
		return s;
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The https proxy: answers each CONNECT and pipes the tunnel's bytes to and from the TLS server. */
	private void tunnels() {
		try {
			while (true) {
				Socket c = front.accept();
				daemon(() -> tunnel(c));
			}
		} catch (IOException e) {
			// stop() closed the front
		}
	}

	private void tunnel(Socket c) {
		try (c; Socket s = new Socket("127.0.0.1", tls.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int n = 0, b; n < 4 && (b = in.read()) >= 0;) // the CONNECT request ends with an empty line
				n = b == "\r\n\r\n".charAt(n) ? n + 1 : b == '\r' ? 1 : 0;
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
			daemon(() -> {
				try {
					in.transferTo(s.getOutputStream());
					s.shutdownOutput();
				} catch (IOException e) {
					// a side closed
				}
			});
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// a side closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** The latest SMS code "sent" to phone, read back from the log; null if none. */
	public String lastSms(String phone) {
		String prefix = "SMS to " + phone + ": ", code = null;
		synchronized (log) {
			for (String line : log)
				if (line.startsWith(prefix))
					code = line.substring(prefix.length());
		}
		return code;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** While set, every answer is a 200 with an empty body, as a broken server or gateway gives. */
	public void answerEmpty(boolean empty) {
		this.empty = empty;
	}

	public void publishLibrary(int version, boolean withUrl, String md5) {
		soVersion = version;
		soWithUrl = withUrl;
		soMd5 = md5;
	}

	public synchronized void addUser(String account, String pwd, String phone, String email) {
		User u = newUser(account, pwd, 1);
		u.phone = phone;
		u.email = email;
		u.bindPhone = phone != null;
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
		boolean post = "POST".equals(ex.getRequestMethod());
		Map<String, String> f = form(post ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : uri.getRawQuery());
		String line = ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https://" + host : "") + uri + (post ? " " + f : "");
		Object a;
		try {
			a = answer(host, uri.getPath(), f);
		} catch (IOException e) {
			a = null;
		}
		if (empty)
			a = "";
		byte[] out = a instanceof byte[] ? (byte[]) a : String.valueOf(a == null ? "not found" : a).getBytes(UTF_8);
		say(line + " -> " + (a instanceof String ? a : a == null ? "404" : out.length + " bytes"));
		ex.getResponseHeaders().set("Content-Type", a instanceof String ? "application/json;charset=UTF-8" : a == null ? "text/plain" : "application/octet-stream");
		ex.sendResponseHeaders(a == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object answer(String host, String path, Map<String, String> f) throws IOException {
		if (CHANNEL.equals(host)) {
			if (path.equals("/cg_channel/crossgate/server/api/client.php") && "getchannel".equals(f.get("operation"))) {
				JSONObject j = new JSONObject(true);
				j.put("soversion", soVersion);
				if (soWithUrl)
					j.put("sourl", "http://" + CHANNEL + "/cg_channel/lib/libtestcpp.so");
				j.put("somd5", soMd5 != null ? soMd5 : md5hex(file(LIB)));
				return j.toJSONString();
			}
			if (path.equals("/cg_channel/lib/libtestcpp.so"))
				return file(LIB);
			if (path.equals("/cg_channel/apk/game.apk"))
				return file("target/app.ap_");
			return null;
		}
		boolean pay = "pay.sdk.example".equals(host) && path.equals("/app/order/create");
		if (!pay && !"user.sdk.example".equals(host))
			return null;
		try {
			return reply(0, GlobalCode.Succ.getMsg(), pay ? pay(f) : account(path, f));
		} catch (Fail e) {
			return e.code == 404 ? null : reply(e.code, e.getMessage(), null);
		}
	}

	private String account(String path, Map<String, String> f) {
		check(f);
		f.values().removeIf(String::isEmpty);
		String phone = f.get("phone"), username = f.get("username"), pwd = f.get("pwd"), acc;
		User u;
		switch (path) {
		case "/regist/quick/":
			u = newUser(null, UUID.randomUUID().toString().substring(0, 8), 2);
			u.account = "g" + u.customerid;
			return login(u);
		case "/login/app/":
			u = find(req(f, "account"));
			req(f, "pwd");
			if (u == null)
				throw new Fail(GlobalCode.AccountNotExist);
			if (!pwd.equals(u.pwd))
				throw new Fail(GlobalCode.PwdInputError);
			return login(u);
		case "/login/quick/":
			u = byId(req(f, "customerid"));
			if (!req(f, "token").equals(u.token))
				throw new Fail(GlobalCode.AppTokeError);
			return login(u);
		case "/sms/regist/":
		case "/sms/phoneBind":
		case "/sms/fpwd/":
			if (!req(f, "phone").matches("\\d{11}"))
				throw new Fail(GlobalCode.ParaValiError);
			if (path.equals("/sms/fpwd/") && find(phone) == null)
				throw new Fail(GlobalCode.AccountNotExist);
			if (!path.equals("/sms/fpwd/") && find(phone) != null)
				throw new Fail(GlobalCode.AccountExistError);
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(path + phone, code);
			// The code is only printed and added to the log, where lastSms reads it back; no text
			// message reaches the phone, as it would from a real SMS gateway.
			say("SMS to " + phone + ": " + code);
			return "60";
		case "/regist/app/":
		case "/regist/bind/":
			u = path.equals("/regist/bind/") ? byId(req(f, "customerid")) : null;
			req(f, "pwd");
			acc = username != null ? username : req(f, "phone");
			if (find(acc) != null)
				throw new Fail(GlobalCode.AccountExistError);
			if (username == null)
				useCode("/sms/regist/", phone, f.get("smscode"));
			if (u == null)
				u = newUser(null, null, 1);
			u.account = acc;
			u.pwd = pwd;
			u.type = 1;
			if (username == null) {
				u.phone = phone;
				u.bindPhone = true;
			}
			return login(u);
		case "/bind/phone/":
			u = byId(req(f, "customerid"));
			useCode("/sms/phoneBind", req(f, "phone"), f.get("smscode"));
			u.phone = phone;
			u.bindPhone = true;
			return json(u);
		case "/pwd/reset/mobile/":
			req(f, "phone");
			if (!req(f, "pwd").equals(req(f, "pwd2")))
				throw new Fail(GlobalCode.ParaValiError);
			useCode("/sms/fpwd/", phone, f.get("smscode"));
			u = find(phone);
			if (u == null)
				throw new Fail(GlobalCode.AccountNotExist);
			u.pwd = pwd;
			return null;
		case "/email/fpwd/":
			String email = req(f, "email");
			u = find(req(f, "username"));
			if (u == null || !email.equals(u.email))
				throw new Fail(GlobalCode.AccountNotExist);
			// No mail is sent and no reset link or token is made: the line is only printed and
			// logged, and the password stays as it was.
			say("MAIL to " + email + ": reset link for " + username);
			return null;
		default:
			throw new Fail(404, null);
		}
	}

	private String pay(Map<String, String> f) {
		check(f);
		if (!loggedIn.contains(f.get("customerid")))
			throw new Fail(GlobalCode.LoginStatusError);
		String id = f.get("cp_orderid"), fee = f.get("pay_fee");
		if (!Arrays.asList("1", "2", "3").contains(f.get("pay_channel_id")) || id == null || id.isEmpty()
				|| fee == null || !fee.matches("[1-9][0-9]*"))
			throw new Fail(GlobalCode.ParaValiError);
		if (orders.containsKey(id))
			throw new Fail(GlobalCode.RepreatReqError);
		orders.put(id, f);
		// Payment is decided only by the flag that setPaid sets, never by a payment channel. An
		// unpaid order has already been stored in orders by this point, so a retry with the same
		// cp_orderid gets the repeat-request error instead of this 3001 answer.
		if (!paid)
			throw new Fail(3001, "订单未支付");
		return id;
	}

	/** appid/appkey, then the signature: md5hex(md5hex(secret + all value characters sorted descending)). */
	private static void check(Map<String, String> f) {
		if (!"1001".equals(f.get("appid")) || !"moli_app_key".equals(f.get("appkey")))
			throw new Fail(GlobalCode.ReqIllegalError);
		StringBuilder all = new StringBuilder();
		for (Map.Entry<String, String> e : f.entrySet())
			if (!e.getKey().equals("sign"))
				all.append(e.getValue());
		char[] cs = all.toString().toCharArray();
		Arrays.sort(cs);
		char[] desc = new char[cs.length];
		for (int i = 0; i < cs.length; i++)
			desc[i] = cs[cs.length - 1 - i];
		String once = md5hex(("moli_app_secret" + new String(desc)).getBytes(UTF_8));
		if (!md5hex(once.getBytes(UTF_8)).equals(f.get("sign")))
			throw new Fail(GlobalCode.SignError);
	}

	private static String req(Map<String, String> f, String name) {
		String v = f.get(name);
		if (v == null)
			throw new Fail(GlobalCode.ParaValiError);
		return v;
	}

	private void useCode(String purpose, String phone, String code) {
		if (code == null || !code.equals(codes.get(purpose + phone)))
			throw new Fail(GlobalCode.SmsCodeError);
		codes.remove(purpose + phone);
	}

	private User newUser(String account, String pwd, int type) {
		User u = new User();
		u.customerid = String.valueOf(nextId++);
		u.account = account;
		u.pwd = pwd;
		u.type = type;
		users.add(u);
		return u;
	}

	private User find(String accountOrPhone) {
		for (User u : users)
			if (accountOrPhone.equals(u.account) || accountOrPhone.equals(u.phone))
				return u;
		return null;
	}

	private User byId(String customerid) {
		for (User u : users)
			if (u.customerid.equals(customerid))
				return u;
		throw new Fail(GlobalCode.AccountNotExist);
	}

	private String login(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		loggedIn.add(u.customerid);
		return json(u);
	}

	private static String json(User u) {
		JSONObject j = new JSONObject(true);
		j.put("customerid", u.customerid);
		j.put("account", u.account);
		j.put("token", u.token);
		j.put("type", u.type);
		j.put("bindPhone", u.bindPhone);
		return j.toJSONString();
	}

	private static String reply(int code, String msg, String result) {
		JSONObject j = new JSONObject(true);
		j.put("code", code);
		j.put("msg", msg);
		if (result != null)
			j.put("result", result);
		return j.toJSONString();
	}

	private void say(String line) {
		System.out.println(line);
		log.add(line);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		if (s != null && !s.isEmpty())
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				f.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
			}
		return f;
	}

	private static byte[] file(String name) throws IOException {
		return Files.readAllBytes(Paths.get(System.getProperty("user.dir"), name));
	}

	private static String md5hex(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

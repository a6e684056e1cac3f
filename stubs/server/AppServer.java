/*
 * Stand-in for the app's own backend server (the UMS/CMS/FCS/BKS APIs behind ApiHttpClient.BASE_URL,
 * the two multipart task URLs, the OSS bucket "ifishing" and the detail pages), which can't be had here.
 * Written from the app's callers (api/, http/, login/, side/, fishing/, task/, model/, data/Place).
 * It listens on 127.0.0.1 only, contacts nothing, keeps its state in memory (optionally in a file)
 * and answers each call from that state. Verification codes are logged to stdout (there is no SMS).
 *
 *   java stubs/server/AppServer.java [--port 8081] [--state FILE] [--base-url http://127.0.0.1:8081/]
 *
 * Tests: AppServer s = new AppServer(port, null, null).start(); ... s.lastCode(); s.log(); s.stop();
 * News items (nothing in the app publishes them): s.addNews(title, content).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

	@SuppressWarnings("serial")
	static class User implements Serializable {
		int id, gender, score, experience;
		String phone = "", pwd, nick, hx, head = "", union; // union: third-party "LoginModality:UnionID"
	}

	/** A friend-circle post; keys are its photos' object keys in bucket ifishing. */
	@SuppressWarnings("serial")
	static class Post implements Serializable {
		int userId;
		String id, content, lat, lon, addr, time;
		List<String> keys = new ArrayList<>();
	}

	/** A fishing point; f holds the text parts CreateFishingPointTask sends (title, content, ...). */
	@SuppressWarnings("serial")
	static class Point implements Serializable {
		int id, userId;
		double lat, lng;
		Map<String, String> f = new HashMap<>();
		List<String> keys = new ArrayList<>();
	}

	/** A news item (content type 1); nothing in the app makes one: addNews, or the state file. */
	@SuppressWarnings("serial")
	static class News implements Serializable {
		String id, title, content, time;
	}

	@SuppressWarnings("serial")
	static class Comment implements Serializable {
		int userId;
		String content, level, time;
	}

	@SuppressWarnings("serial")
	static class Obj implements Serializable {
		byte[] data;
		String type;
		long modified;
	}

	@SuppressWarnings("serial")
	static class State implements Serializable {
		Map<Integer, User> users = new LinkedHashMap<>();
		Map<String, Integer> tokens = new HashMap<>();
		Map<String, String> codes = new HashMap<>(); // "phone/validateType" -> code
		Map<String, Post> posts = new LinkedHashMap<>();
		Map<Integer, Point> points = new LinkedHashMap<>();
		Map<String, List<Comment>> comments = new HashMap<>(); // "contentType:id" -> comments
		Map<String, Set<Integer>> likes = new HashMap<>(); // "contentType:id" -> user ids
		Map<String, Set<Integer>> collections = new HashMap<>(); // "contentType:id" -> user ids
		Map<String, Obj> objects = new HashMap<>(); // objects of bucket ifishing by key
		Map<String, News> news = new LinkedHashMap<>();
		int nextUser = 1, nextPost = 1, nextPoint = 1, nextNews = 1;
	}

	static class Part {
		String name, filename;
		byte[] data;
	}

	// Content types as WebDetailActivity names them: 1 news, 2 friend circle, 3 activity, 4 boat,
	// 5 fishing point, 6 gear. ClickAllPraise's PraiseType maps onto them as WebDetailActivity sets it.
	static final Map<String, String> PRAISE_TYPE = Map.of("3", "1", "1", "2", "5", "3", "2", "4", "4", "5", "6", "6");
	// Comment endpoints: content type and the id parameter each one sends (WebDetailCommentActivity).
	static final Map<String, String[]> COMMENT = Map.of(
			"/CMS/News/NewsComment", new String[] { "1", "NewsID" },
			"/FCS/FriendCircle/RepFriendCircle", new String[] { "2", "FriendCircleID" },
			"/CMS/News/ActivitytComment", new String[] { "3", "ActivityID" },
			"/BKS/Boat/BoatComment", new String[] { "4", "BoatID" },
			"/CMS/News/FishingPointComment", new String[] { "5", "FishPointID" },
			"/CMS/News/FishingGearComment", new String[] { "6", "FishingGearID" });

	static final String LOGIN = "请先登录";

	private final int port;
	private final String stateFile, baseUrl;
	private State s = new State();
	private HttpServer server;
	private ExecutorService executor;
	private final Random random = new Random();
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private volatile String lastCode;
	private int requestNo;

	/** port 0 picks a free one; stateFile and baseUrl may be null (memory only; base URL from the Host header). */
	public AppServer(int port, String stateFile, String baseUrl) {
		this.port = port;
		this.stateFile = stateFile;
		this.baseUrl = baseUrl == null || baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

	public static void main(String[] args) throws IOException {
		int port = 8081;
		String state = null, base = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--state")) state = args[i + 1];
			else if (args[i].equals("--base-url")) base = args[i + 1];
			else throw new IllegalArgumentException("unknown option " + args[i]);
		}
		AppServer app = new AppServer(port, state, base).start();
		app.log("listening on http://127.0.0.1:" + app.port() + "/");
	}

	public AppServer start() throws IOException {
		if (stateFile != null && Files.exists(Paths.get(stateFile))) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(stateFile))) {
				s = (State) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(executor = Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Publishes a news item (as the server's editors would); returns its id. */
	public synchronized String addNews(String title, String content) {
		News n = new News();
		n.id = String.valueOf(s.nextNews++);
		n.title = title;
		n.content = content;
		n.time = now();
		s.news.put(n.id, n);
		return n.id;
	}

	/** The last verification code made (CreateVCodeByMobile), or null. */
	public String lastCode() {
		return lastCode;
	}

	/** Every line logged so far: one per request, plus the codes made. */
	public List<String> log() {
		return new ArrayList<>(log);
	}

	private void log(String line) {
		log.add(line);
		System.out.println("[AppServer] " + line);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			// The raw target: "//FCS/..." would parse as an authority, and the app's paths may end
			// in a space, raw or as %20.
			String raw = ex.getRequestURI().toString(), query = "";
			int q = raw.indexOf('?');
			if (q >= 0) {
				query = raw.substring(q + 1);
				raw = raw.substring(0, q);
			}
			String path = raw.replace("%20", " ").trim().replaceAll("/+", "/");
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = baseUrl != null ? baseUrl : "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
			synchronized (this) {
				log(method + " " + path);
				// The OSS SDK signs its object calls ("Authorization: OSS ...") and, to an IP endpoint,
				// sends them as <endpoint>//<key>: bucket ifishing is named only in the signature.
				boolean signed = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("OSS ");
				// Only the "OSS " prefix of Authorization is looked at: in this stub any
				// signature, key id or bucket is accepted, and all objects share one key space.
				// OSS instead checks the signature against the account's secret and refuses a
				// mismatch with 403 SignatureDoesNotMatch.
				if (signed || path.startsWith("/cn/")) {
					String key = URLDecoder.decode(path.substring(signed ? 1 : 4).replace("+", "%2B"), "UTF-8");
					oss(ex, signed || method.equals("HEAD") ? method : "GET", key, body);
				} else if (path.equals("/page/fc") || path.equals("/page/point") || path.equals("/page/news")) {
					String html = page(path.substring(6), form(query), base);
					send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "没有这个内容" : html).getBytes(StandardCharsets.UTF_8));
				} else {
					String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
					List<Part> parts = type.startsWith("multipart/") ? multipart(body, type) : new ArrayList<>();
					Map<String, String> p = parts.isEmpty() ? form(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
					for (Part part : parts)
						if (part.filename == null) p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
					Map<String, Object> reply;
					try {
						reply = api(path, p, parts, base);
					} catch (RuntimeException e) { // a missing or malformed parameter
						reply = err(400, "参数错误");
					}
					send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
							json(reply == null ? env(404, "没有这个接口", null) : reply).getBytes(StandardCharsets.UTF_8));
				}
				if (stateFile != null && !method.equals("GET") && !method.equals("HEAD")) save();
			}
		} catch (Exception e) {
			log("error: " + e);
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		boolean empty = body == null || ex.getRequestMethod().equals("HEAD") || status == 204;
		ex.sendResponseHeaders(status, empty ? -1 : body.length);
		if (!empty) ex.getResponseBody().write(body);
	}

	private void save() throws IOException {
		Path tmp = Paths.get(stateFile + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(tmp))) {
			out.writeObject(s);
		}
		Files.move(tmp, Paths.get(stateFile), StandardCopyOption.REPLACE_EXISTING);
	}

	/** x-www-form-urlencoded pairs (Volley ends every pair with '&'); also used for query strings. */
	static Map<String, String> form(String text) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	/** multipart/form-data parts, in order; file parts have a filename. */
	static List<Part> multipart(byte[] body, String contentType) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		List<Part> parts = new ArrayList<>();
		if (!bm.find()) return parts;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) + delim.length - 2;
		while (pos >= delim.length - 2 && pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int head = pos + 2, sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int end = indexOf(body, delim, sep + 4);
			if (sep < 0 || end < 0) break;
			String headers = new String(body, head, sep - head, StandardCharsets.UTF_8);
			Part part = new Part();
			part.name = attr(headers, "[; ]name");
			part.filename = attr(headers, "filename");
			part.data = Arrays.copyOfRange(body, sep + 4, end);
			parts.add(part);
			pos = end + delim.length;
		}
		return parts;
	}

	private static String attr(String headers, String name) {
		Matcher m = Pattern.compile("(?i)" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ OSS (bucket ifishing)

	private void oss(HttpExchange ex, String method, String key, byte[] body) throws Exception {
		Obj o = s.objects.get(key);
		ex.getResponseHeaders().set("x-oss-request-id", String.format("%024X", ++requestNo));
		switch (method) {
		case "PUT":
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			s.objects.put(key, o = obj(body, type != null ? type : "application/octet-stream"));
			ex.getResponseHeaders().set("ETag", etag(o));
			send(ex, 200, "application/xml", null);
			return;
		case "DELETE": // like OSS: 204 whether or not the object was there
			s.objects.remove(key);
			send(ex, 204, "application/xml", null);
			return;
		case "GET":
		case "HEAD":
			if (o == null) {
				send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
						+ "<Message>no object with this key</Message><RequestId>" + String.format("%024X", requestNo)
						+ "</RequestId><HostId>127.0.0.1</HostId><Key>" + esc(key) + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
			ex.getResponseHeaders().set("ETag", etag(o));
			ex.getResponseHeaders().set("Last-Modified", rfc822.format(new Date(o.modified)));
			// A Range request header is ignored in this stub, so GET always returns the whole
			// object with 200, unlike OSS, which answers a satisfiable byte range with 206 and
			// only that part.
			send(ex, 200, o.type, o.data);
			return;
		default:
			send(ex, 405, "text/plain", new byte[0]);
		}
	}

	private static Obj obj(byte[] data, String type) {
		Obj o = new Obj();
		o.data = data;
		o.type = type;
		o.modified = System.currentTimeMillis();
		return o;
	}

	private static String etag(Obj o) throws Exception {
		StringBuilder sb = new StringBuilder("\"");
		for (byte b : MessageDigest.getInstance("MD5").digest(o.data)) sb.append(String.format("%02X", b));
		return sb.append('"').toString();
	}

	// ------------------------------------------------------------------ API

	/** The envelope for one call, or null when the path is not an endpoint the app calls. */
	private Map<String, Object> api(String path, Map<String, String> p, List<Part> parts, String base) {
		Integer tokenUser = s.tokens.get(p.getOrDefault("Token", ""));
		User me = tokenUser == null ? null : s.users.get(tokenUser);
		String phone = p.getOrDefault("MobilePhone", "");
		if (COMMENT.containsKey(path)) {
			if (me == null) return err(401, LOGIN);
			String type = COMMENT.get(path)[0], id = p.getOrDefault(COMMENT.get(path)[1], "");
			if (p.getOrDefault("Content", "").isEmpty()) return err(400, "评论内容不能为空");
			if (!exists(type, id)) return err(404, "内容不存在");
			Comment c = new Comment();
			c.userId = me.id;
			c.content = p.get("Content");
			c.level = p.get("Level"); // "5" from boat and fishing-point comments
			c.time = now();
			s.comments.computeIfAbsent(type + ":" + id, k -> new ArrayList<>()).add(c);
			return ok("评论成功", null);
		}
		switch (path) {
		case "/UMS/UM/CreateVCodeByMobile": {
			String type = p.getOrDefault("validateType", "");
			User u = byPhone(phone);
			if (!phone.matches("1\\d{10}")) return err(400, "手机号格式不正确");
			if (!type.matches("[125]")) return err(400, "验证类型错误");
			if (type.equals("1") && u != null) return err(409, "该手机号已注册");
			if (type.equals("2") && u == null) return err(404, "该手机号未注册");
			if (type.equals("5") && u != null) return err(409, "该手机号已被绑定");
			String code = String.format("%06d", random.nextInt(1000000));
			s.codes.put(phone + "/" + type, code);
			lastCode = code;
			log("verification code for " + phone + " (validateType " + type + "): " + code);
			return ok("验证码已发送", null);
		}
		case "/UMS/UM/ReigsterByMobile": {
			String pwd = p.getOrDefault("Password", "");
			if (!phone.matches("1\\d{10}")) return err(400, "手机号格式不正确");
			if (pwd.isEmpty()) return err(400, "密码不能为空");
			if (byPhone(phone) != null) return err(409, "该手机号已注册");
			if (!useCode(phone, "1", p.get("VCode"))) return err(400, "验证码错误");
			User u = newUser();
			u.phone = phone;
			u.pwd = pwd.toLowerCase(Locale.US);
			u.nick = "钓友" + phone.substring(7);
			return ok("注册成功", m("UserId", u.id, "Token", newToken(u)));
		}
		case "/UMS/UM/mLogin": {
			User u = byPhone(p.getOrDefault("UserName", ""));
			if (u == null || u.pwd == null || !u.pwd.equalsIgnoreCase(p.getOrDefault("Pwd", "")))
				return err(401, "用户名或密码错误");
			return ok("登录成功", m("UserId", u.id, "NickName", u.nick, "Token", newToken(u), "HX_Account", u.hx));
		}
		case "/UMS/UM/GetCurrentUser": {
			User u = s.users.get(Integer.valueOf(p.getOrDefault("UserId", "0")));
			return u == null ? err(404, "用户不存在") : ok("", user(u));
		}
		case "/UMS/UM/ThirdPartyLogin": {
			String union = p.getOrDefault("LoginModality", "") + ":" + p.getOrDefault("UnionID", "");
			if (p.getOrDefault("UnionID", "").isEmpty()) return err(400, "缺少第三方账号");
			User u = s.users.values().stream().filter(x -> union.equals(x.union)).findFirst().orElse(null);
			if (u == null) {
				u = newUser();
				u.union = union;
				u.nick = p.getOrDefault("userNickName", "钓友" + u.id);
				u.head = p.getOrDefault("picUrl", "");
				u.gender = Integer.parseInt(p.getOrDefault("gender", "0"));
			}
			return ok("登录成功", m("UserId", String.valueOf(u.id), "HX_Account", u.hx, "Token", newToken(u), "NickName", u.nick));
		}
		case "/UMS/UM/ChangePasswordByMobile": {
			User u = byPhone(phone);
			if (u == null) return err(404, "该手机号未注册");
			if (p.getOrDefault("Password", "").isEmpty()) return err(400, "密码不能为空");
			if (!useCode(phone, "2", p.get("VCode"))) return err(400, "验证码错误");
			u.pwd = p.get("Password").toLowerCase(Locale.US);
			return ok("修改成功", null);
		}
		case "/UMS/UM/EditUserMobilePhone": {
			if (me == null) return err(401, LOGIN);
			if (!phone.matches("1\\d{10}")) return err(400, "手机号格式不正确");
			if (byPhone(phone) != null) return err(409, "该手机号已被绑定");
			if (!useCode(phone, "5", p.get("VCode"))) return err(400, "验证码错误");
			me.phone = phone;
			return ok("修改成功", user(me));
		}
		case "/UMS/UM/ScoreAdd": {
			if (me == null) return err(401, LOGIN);
			me.score += Integer.parseInt(p.getOrDefault("Score", "0"));
			me.experience += Integer.parseInt(p.getOrDefault("Experience", "0"));
			return ok("积分已增加", m("Score", me.score));
		}
		case "/FCS/FriendCircle/SendFriendCircle": {
			if (me == null) return err(401, LOGIN);
			Post post = new Post();
			// Photos: "testfile|*|<sizeKB>|*|<objectKey>|*|<width>|*|<height>" joined by "|@|"
			for (String photo : p.getOrDefault("Photos", "").split("\\|@\\|")) {
				String[] f = photo.split("\\|\\*\\|");
				if (f.length > 2 && !f[2].isEmpty()) post.keys.add(f[2]);
			}
			post.content = p.getOrDefault("content", "");
			if (post.content.isEmpty() && post.keys.isEmpty()) return err(400, "内容不能为空");
			post.id = String.valueOf(s.nextPost++);
			post.userId = me.id;
			post.lon = p.getOrDefault("lon", "0");
			post.lat = p.getOrDefault("lat", "0");
			post.addr = p.getOrDefault("localAdd", "");
			post.time = now();
			s.posts.put(post.id, post);
			return ok("发布成功", m("Id", post.id));
		}
		case "/FCS/FriendCircle/GetMyFriendCircleList": {
			// The app sends its HX account as UserID; a numeric user id is taken too.
			String who = p.getOrDefault("UserID", "");
			List<Object> items = new ArrayList<>();
			for (Post post : s.posts.values()) {
				User u = s.users.get(post.userId);
				if (u != null && (who.equals(u.hx) || who.equals(String.valueOf(u.id)))) items.add(0, post(post, base));
			}
			return ok("", m("Items", items, "HasElse", false));
		}
		case "/FCS/FriendCircle/DeleteFriendCircle": {
			if (me == null) return err(401, LOGIN);
			Post post = s.posts.get(p.getOrDefault("FriendCircleID", ""));
			if (post == null) return err(404, "动态不存在");
			if (post.userId != me.id) return err(403, "不能删除别人的动态");
			s.posts.remove(post.id);
			return ok("删除成功", null);
		}
		case "/FCS/FriendCircle/ClickAllPraise":
		case "/CMS/Collection/CreateCollection": {
			if (me == null) return err(401, LOGIN);
			boolean like = path.endsWith("ClickAllPraise");
			String type = like ? PRAISE_TYPE.get(p.getOrDefault("PraiseType", "")) : p.getOrDefault("Type", "");
			String id = like ? p.getOrDefault("UnionId", "") : p.getOrDefault("Id", "");
			if (!exists(type, id)) return err(404, "内容不存在");
			Set<Integer> set = (like ? s.likes : s.collections).computeIfAbsent(type + ":" + id, k -> new HashSet<>());
			if (set.remove(me.id)) return ok("取消成功", null);
			set.add(me.id);
			return ok(like ? "点赞成功" : "收藏成功", null);
		}
		case "/CMS/News/CreateFishingPoint": {
			if (me == null) return err(401, LOGIN);
			if (p.getOrDefault("title", "").isEmpty()) return err(400, "标题不能为空");
			Point pt = new Point();
			pt.lng = Double.parseDouble(p.get("lon"));
			pt.lat = Double.parseDouble(p.get("lat"));
			pt.id = s.nextPoint++;
			pt.userId = me.id;
			pt.f.putAll(p);
			pt.f.remove("Token");
			for (Part part : parts) {
				if (part.filename == null) continue;
				// The file's extension stays in the key: CirclePhotosActivity looks for ".gif" in the URL.
				int dot = part.filename.lastIndexOf('.');
				String key = "point/" + pt.id + "_" + pt.keys.size() + (dot >= 0 ? part.filename.substring(dot) : "");
				s.objects.put(key, obj(part.data, "application/octet-stream"));
				pt.keys.add(key);
			}
			s.points.put(pt.id, pt);
			return ok("创建成功", m("Id", pt.id));
		}
		case "/CMS/News/NewsList": {
			int page = Math.max(1, Integer.parseInt(p.getOrDefault("PageIndex", "1")));
			int count = Integer.parseInt(p.getOrDefault("Count", "20"));
			List<News> list = new ArrayList<>(s.news.values());
			Collections.reverse(list);
			List<Object> items = new ArrayList<>();
			for (int i = (page - 1) * count; i < Math.min(page * count, list.size()); i++) {
				News n = list.get(i);
				items.add(m("Id", n.id, "Title", n.title, "PublishTime", n.time, "DetailUrl", base + "page/news?id=" + n.id));
			}
			return ok("", m("Items", items, "HasElse", page * count < list.size()));
		}
		case "/CMS/News/GetFishingPointList": {
			int page = Math.max(1, Integer.parseInt(p.getOrDefault("PageIndex", "1")));
			int count = Integer.parseInt(p.getOrDefault("Count", "20"));
			Double lat = number(p.get("Lat")), lng = number(p.get("Lng"));
			String region = p.getOrDefault("RegionID", "");
			List<Point> list = new ArrayList<>();
			for (Point pt : s.points.values()) if (region.equals(pt.f.get("regionID"))) list.add(0, pt);
			if ("1".equals(p.get("Sort")))
				list.sort(Comparator.comparingInt(pt -> -hot(pt)));
			else if (lat != null && lng != null)
				list.sort(Comparator.comparingDouble(pt -> km(lat, lng, pt.lat, pt.lng)));
			List<Object> items = new ArrayList<>();
			for (int i = (page - 1) * count; i < Math.min(page * count, list.size()); i++) items.add(place(list.get(i), base, lat, lng));
			return ok("", m("Items", items, "HasElse", page * count < list.size()));
		}
		default:
			return null;
		}
	}

	private boolean exists(String type, String id) {
		if ("1".equals(type)) return s.news.containsKey(id);
		if ("2".equals(type)) return s.posts.containsKey(id);
		if ("5".equals(type)) return number(id) != null && s.points.containsKey((int) (double) number(id));
		return false; // activities, boats and gear: nothing in the app creates them
	}

	private User byPhone(String phone) {
		for (User u : s.users.values()) if (!phone.isEmpty() && phone.equals(u.phone)) return u;
		return null;
	}

	private User newUser() {
		User u = new User();
		u.id = s.nextUser++;
		u.hx = "hx" + u.id;
		s.users.put(u.id, u);
		return u;
	}

	private String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(token, u.id);
		return token;
	}

	private boolean useCode(String phone, String type, String code) {
		return code != null && code.equals(s.codes.get(phone + "/" + type)) && s.codes.remove(phone + "/" + type) != null;
	}

	private List<Comment> comments(String type, Object id) {
		return s.comments.getOrDefault(type + ":" + id, new ArrayList<>());
	}

	private int count(Map<String, Set<Integer>> map, String type, Object id) {
		return map.getOrDefault(type + ":" + id, Collections.emptySet()).size();
	}

	private int hot(Point pt) {
		return count(s.likes, "5", pt.id) + count(s.collections, "5", pt.id) + comments("5", pt.id).size();
	}

	/** A point's level: the mean of its comments' Level values (0 with none). */
	private double level(Point pt) {
		return comments("5", pt.id).stream().map(c -> number(c.level)).filter(Objects::nonNull).mapToDouble(d -> d).average().orElse(0);
	}

	private static Double number(String text) {
		try {
			return text == null ? null : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A photo's URL: the text after its last "cn/" is the object key (FootPrintActivity's delete). */
	private static String photo(String base, String key) {
		return base + "cn/" + key;
	}

	// JSON of a user as api.UserHX reads it (Gson, by field name), of a post as model.CircleModel, of a point as data.Place.
	private Map<String, Object> user(User u) {
		long posts = s.posts.values().stream().filter(post -> post.userId == u.id).count();
		return m("UserId", String.valueOf(u.id), "HXAccount", u.hx, "NickName", u.nick, "MobilePhone", u.phone, "Gender", u.gender,
				"Head", u.head, "Score", String.valueOf(u.score), "FriendCircles", String.valueOf(posts), "username", u.hx, "nick", u.nick);
	}

	private Map<String, Object> post(Post post, String base) {
		List<Object> urls = new ArrayList<>();
		for (String key : post.keys) urls.add(photo(base, key));
		return m("Id", post.id, "Content", post.content, "Lat", post.lat, "Lon", post.lon, "LocalAdd", post.addr,
				"PublishTime", post.time, "Photoes", urls, "FCDetailUrl", base + "page/fc?id=" + post.id);
	}

	private Map<String, Object> place(Point pt, String base, Double lat, Double lng) {
		return m("Id", pt.id, "Name", pt.f.get("title"), "TopImageUrl", pt.keys.isEmpty() ? null : photo(base, pt.keys.get(0)),
				"DetailUrl", base + "page/point?id=" + pt.id, "CommentCount", comments("5", pt.id).size(),
				"Distance", lat == null || lng == null ? "" : String.format(Locale.US, "%.1f", km(lat, lng, pt.lat, pt.lng)),
				"Level", level(pt), "Lat", pt.lat, "Lng", pt.lng);
	}

	static Map<String, Object> env(int code, String message, Object data) {
		return m("Code", code, "Message", message, "Data", data);
	}

	static Map<String, Object> ok(String message, Object data) {
		return env(200, message, data);
	}

	static Map<String, Object> err(int code, String message) {
		return env(code, message, null);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static String json(Object o) {
		if (o == null) return "null";
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
			return j.toString();
		}
		if (o instanceof Collection) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object item : (Collection<?>) o) j.add(json(item));
			return j.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	// ------------------------------------------------------------------ detail pages

	/**
	 * A friend-circle post (kind "fc", content type 2), news item ("news", type 1) or fishing point ("point", type 5) as a page for
	 * WebDetailActivity's WebView: photos call lovingfish.jumpToPic(position, urls as a JSON array),
	 * the point's navigation link lovingfish.jumpToNavigater; the app calls getpraise() after a like
	 * and getcomm() after a comment, and both reload the page from the server's state.
	 */
	private String page(String kind, Map<String, String> q, String base) {
		String id = q.getOrDefault("id", ""), type = kind.equals("fc") ? "2" : kind.equals("news") ? "1" : "5";
		if (!exists(type, id)) return null;
		Integer viewer = s.tokens.get(q.getOrDefault("token", ""));
		StringBuilder body = new StringBuilder();
		List<String> keys;
		String title;
		if (type.equals("2")) {
			Post post = s.posts.get(id);
			User u = s.users.get(post.userId);
			title = u == null ? "" : u.nick;
			keys = post.keys;
			body.append("<p>").append(esc(post.content)).append("</p><p class=\"info\">").append(esc(post.addr))
					.append(" · ").append(post.time).append("</p>");
		} else if (type.equals("1")) {
			News n = s.news.get(id);
			title = n.title;
			keys = new ArrayList<>();
			body.append("<p>").append(esc(n.content)).append("</p><p class=\"info\">").append(n.time).append("</p>");
		} else {
			Point pt = s.points.get((int) (double) number(id));
			title = pt.f.get("title");
			keys = pt.keys;
			body.append("<p>").append(esc(pt.f.get("content"))).append("</p><p class=\"info\">").append(esc(pt.f.get("localAdd")))
					.append(" · ").append(String.format(Locale.US, "%.1f", level(pt))).append(" 分</p><p class=\"info\">");
			for (String k : new String[] { "pointType", "cbCashType", "fishType", "linkName", "linkNum" })
				body.append(esc(pt.f.get(k))).append(" ");
			body.append("</p><p><a href=\"javascript:void(0)\" onclick=\"lovingfish.jumpToNavigater('0','')\">导航</a></p>");
		}
		List<Object> urls = new ArrayList<>();
		for (int i = 0; i < keys.size(); i++) {
			urls.add(photo(base, keys.get(i)));
			body.append("<img src=\"").append(esc(photo(base, keys.get(i)))).append("\" onclick=\"pic(").append(i).append(")\">");
		}
		Set<Integer> likes = s.likes.getOrDefault(type + ":" + id, Collections.emptySet());
		body.append("<p id=\"praise\">").append(viewer != null && likes.contains(viewer) ? "已赞 " : "赞 ").append(likes.size())
				.append("</p><h4>评论 ").append(comments(type, id).size()).append("</h4>");
		for (Comment c : comments(type, id)) {
			User u = s.users.get(c.userId);
			body.append("<p class=\"comment\"><b>").append(esc(u == null ? "" : u.nick)).append("</b> ").append(esc(c.content))
					.append(" <span class=\"info\">").append(c.time).append("</span></p>");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}img{width:31%;margin:1%}"
				+ ".info{color:#888;font-size:12px}</style><script>var pics=" + json(urls) + ";"
				+ "function pic(i){lovingfish.jumpToPic(String(i),JSON.stringify(pics));}"
				+ "function getpraise(){location.reload();}function getcomm(){location.reload();}</script></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

package com.qualevio.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's own server, which is not in this repository: a small HTTP proxy-form
 * server on 127.0.0.1 that answers every request the app makes (see shared SERVER.md) from its own
 * state, seeded from stubs/seed.tsv. The hosting JVM points http(s).proxyHost/Port at it; the one
 * https host (app.example) is served over TLS inside the CONNECT tunnel with stubs/app.example.p12.
 * Run by itself: java com.qualevio.stubs.WeilinServer PORT
 */
public class WeilinServer {
	static final String STUBS = "stubs/";
	static final String PICTURE_HOST = "http://img.example/pic/";
	static final String DOWNLOAD_HOST = "http://download.example/";

	static class User {
		int id, mark;
		String imei, name, phone = "", email = "", description = "";
		List<Integer> communities = new ArrayList<Integer>();
		int current;
	}

	static class Community {
		int id;
		String name, city, district, description;
		double latitude, longitude;
	}

	static class Information {
		int id, userId, communityId, price;
		String text, createdTime;
		boolean closed;
		List<Integer> pictures = new ArrayList<Integer>();
	}

	static class Collection {
		int id, userId, informationId;
	}

	static class ChatMessage {
		int id, from, to;
		String text, createdTime;
		boolean read;
	}

	final Map<String, User> usersByImei = new LinkedHashMap<String, User>();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Community> communities = new LinkedHashMap<Integer, Community>();
	final Map<Integer, Information> informations = new LinkedHashMap<Integer, Information>();
	final Map<Integer, byte[]> pictures = new LinkedHashMap<Integer, byte[]>();
	final List<Collection> collections = new ArrayList<Collection>();
	final List<ChatMessage> messages = new ArrayList<ChatMessage>();
	final List<String> feedbacks = new ArrayList<String>();
	final List<String[]> towers = new ArrayList<String[]>();
	final List<String[]> wifis = new ArrayList<String[]>();
	int latestVersion;
	String updateFile;
	int nextId = 1;
	SSLContext tls;

	public static void main(String[] args) throws Exception {
		WeilinServer server = new WeilinServer();
		server.listen(Integer.parseInt(args[0]));
		System.out.println("weilin server replacement on 127.0.0.1:" + args[0]);
		Thread.currentThread().join();
	}

	/**
	 * Starts the replacement on the port of http.proxyPort once per JVM; a later call, from any
	 * class loader, finds it in the system properties and takes it back to the seed, so that each
	 * phone that boots meets the same world.
	 */
	public static void startOrReset() throws Exception {
		synchronized (System.class) {
			Object running = System.getProperties().get("weilin.server");
			if (running == null) {
				WeilinServer server = new WeilinServer();
				server.listen(Integer.parseInt(System.getProperty("http.proxyPort")));
				System.getProperties().put("weilin.server", server);
			} else {
				running.getClass().getMethod("reset").invoke(running);
			}
		}
	}

	WeilinServer() throws Exception {
		reset();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(STUBS + "app.example.p12"), "weilin".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "weilin".toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
	}

	/** Back to the seed of stubs/seed.tsv. */
	public synchronized void reset() throws IOException {
		for (java.util.Collection<?> state : new java.util.Collection<?>[] { usersByImei.values(), users.values(),
				communities.values(), informations.values(), pictures.values(), collections, messages, feedbacks, towers, wifis }) {
			state.clear();
		}
		nextId = 1;
		for (String line : Files.readAllLines(new File(STUBS + "seed.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t");
			if (f[0].equals("community")) {
				Community c = new Community();
				c.id = Integer.parseInt(f[1]);
				c.name = f[2];
				c.city = f[3];
				c.district = f[4];
				c.description = f[5];
				c.latitude = Double.parseDouble(f[6]);
				c.longitude = Double.parseDouble(f[7]);
				communities.put(c.id, c);
			} else if (f[0].equals("user")) {
				User u = user(f[1]);
				u.name = f[2];
				u.phone = f[3];
				u.email = f[4];
				u.description = f[5];
			} else if (f[0].equals("information")) {
				List<byte[]> files = new ArrayList<byte[]>();
				for (String name : f[5].split(",")) {
					files.add(Files.readAllBytes(new File(STUBS + "seed/" + name).toPath()));
				}
				publish(user(f[1]), Integer.parseInt(f[2]), f[4], Integer.parseInt(f[3]), files);
			} else if (f[0].equals("tower")) {
				towers.add(f);
			} else if (f[0].equals("wifi")) {
				wifis.add(f);
			} else if (f[0].equals("version")) {
				latestVersion = Integer.parseInt(f[1]);
				updateFile = f[2];
			}
		}
	}

	void listen(int port) throws IOException {
		final ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			throw new IOException("port " + port + " is taken", e);
		}
		Thread accept = new Thread("weilin-server") {
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						new Thread("weilin-server-connection") {
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	void serve(Socket socket) {
		try {
			Request request = Request.read(socket.getInputStream());
			if (request == null) {
				return;
			}
			if (request.method.equals("CONNECT")) {
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				String host = request.target.split(":")[0];
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
				secure.setUseClientMode(false);
				request = Request.read(secure.getInputStream());
				if (request != null) {
					respond(secure.getOutputStream(), request, "https://" + host);
				}
				secure.close();
			} else {
				respond(socket.getOutputStream(), request, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	void respond(OutputStream out, Request request, String origin) throws IOException {
		URI uri = URI.create(origin + request.target);
		String path = uri.getPath().toLowerCase();
		byte[] body;
		String type = "application/json; charset=utf-8";
		synchronized (this) {
			if (path.startsWith("/pic/")) {
				body = pictures.get(Integer.parseInt(path.substring(5, path.indexOf('.'))));
				type = "image/png";
			} else if (path.equals("/" + updateFile)) {
				body = new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				type = "application/vnd.android.package-archive";
			} else if (path.equals("/loc/json")) {
				body = gears(new String(request.body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			} else {
				body = toJson(answer(path.endsWith("/") ? path.substring(0, path.length() - 1) : path, request))
						.getBytes(StandardCharsets.UTF_8);
			}
		}
		String status = body == null ? "404 Not Found" : "200 OK";
		if (body == null) {
			body = new byte[0];
		}
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	/** The reply to one of the app's POST requests, as a map that toJson writes. */
	Map<String, Object> answer(String path, Request request) {
		if (path.equals("/information/publish.aspx")) {
			return publish(request);
		}
		Map<String, List<String>> form = request.form();
		User me = user(first(form, "imei"));
		if (path.equals("/message/checkupdate")) {
			Map<String, Object> reply = ok("");
			reply.put("hasUpdate", !newMessages(me).isEmpty());
			reply.put("myUserId", me.id);
			return reply;
		} else if (path.equals("/message/getnewmessages")) {
			List<Object> data = new ArrayList<Object>();
			for (ChatMessage m : newMessages(me)) {
				Map<String, Object> entry = new LinkedHashMap<String, Object>();
				entry.put("anotherUserId", m.from);
				entry.put("anotherUserName", users.get(m.from).name);
				entry.put("createTime", m.createdTime);
				entry.put("messageId", m.id);
				entry.put("orientation", "from");
				entry.put("text", m.text);
				data.add(entry);
			}
			Map<String, Object> reply = ok("");
			reply.put("myUserId", me.id);
			reply.put("data", data);
			return reply;
		} else if (path.equals("/message/setupdate")) {
			me.mark = Math.max(me.mark, number(form, "maxMessageId"));
			return ok("");
		} else if (path.equals("/user/getuserinfo")) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("userID", me.id);
			data.put("userName", me.name);
			data.put("password", "");
			data.put("sex", "");
			data.put("email", me.email);
			data.put("phone", me.phone);
			data.put("description", me.description);
			data.put("image", "");
			data.put("communityID", me.current == 0 ? "" : String.valueOf(me.current));
			Map<String, Object> reply = ok("");
			reply.put("data", data);
			return reply;
		} else if (path.equals("/user/updateusername")) {
			String name = first(form, "username");
			if (name == null || name.trim().isEmpty()) {
				return fail("用户名不能为空");
			}
			me.name = name.trim();
			return ok("修改成功");
		} else if (path.equals("/information/timeline") || path.equals("/information/usertimeline")) {
			boolean mine = path.equals("/information/usertimeline");
			int owner = number(form, "userId") == 0 ? me.id : number(form, "userId");
			List<Information> list = new ArrayList<Information>();
			for (Information info : informations.values()) {
				if (mine ? info.userId == owner : info.communityId == number(form, "communityId") && !info.closed) {
					list.add(info);
				}
			}
			return informationList(page(list, form, null), null);
		} else if (path.equals("/information/getdetail") || path.equals("/information/isclosed")
				|| path.equals("/information/closepublish") || path.equals("/concern/addconcerninformation")
				|| path.equals("/concern/removeconcerninformation")) {
			Information info = informations.get(number(form, "informationId"));
			if (info == null) {
				return fail("信息不存在");
			}
			if (path.equals("/information/isclosed")) {
				Map<String, Object> reply = ok("");
				reply.put("isClosed", info.closed);
				return reply;
			}
			if (path.equals("/information/closepublish")) {
				if (info.userId != me.id) {
					return fail("不能关闭别人的信息");
				}
				if (info.closed) {
					return fail("这条信息已经关闭了");
				}
				info.closed = true;
			}
			Collection collected = null;
			for (Collection c : collections) {
				if (c.userId == me.id && c.informationId == info.id) {
					collected = c;
				}
			}
			if (path.equals("/concern/addconcerninformation")) {
				if (info.closed) {
					return fail("这条信息已经关闭了");
				}
				if (collected == null) {
					collected = new Collection();
					collected.id = nextId++;
					collected.userId = me.id;
					collected.informationId = info.id;
					collections.add(collected);
				}
			}
			if (path.equals("/concern/removeconcerninformation")) {
				if (collected == null) {
					return fail("你没有收藏这条信息");
				}
				collections.remove(collected);
			}
			return informationList(Collections.singletonList(info), null);
		} else if (path.equals("/concern/getconcerninformation")) {
			List<Collection> mine = new ArrayList<Collection>();
			for (Collection c : collections) {
				if (c.userId == me.id) {
					mine.add(c);
				}
			}
			List<Collection> shown = page(mine, form, null);
			List<Information> list = new ArrayList<Information>();
			for (Collection c : shown) {
				list.add(informations.get(c.informationId));
			}
			return informationList(list, shown);
		} else if (path.equals("/location/postlocation")) {
			final double latitude = Double.parseDouble(first(form, "latitude"));
			final double longitude = Double.parseDouble(first(form, "longitude"));
			List<Community> near = new ArrayList<Community>();
			for (Community c : communities.values()) {
				if (distance(c, latitude, longitude) < 5000) {
					near.add(c);
				}
			}
			Collections.sort(near, new Comparator<Community>() {
				public int compare(Community a, Community b) {
					return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
				}
			});
			return communityList("nearbyCommunityList", near, null);
		} else if (path.equals("/location/postcommunity")) {
			List<String> ids = form.get("communityId");
			boolean any = false;
			for (String id : ids == null ? new ArrayList<String>() : ids) {
				Community c = communities.get(Integer.parseInt(id.trim()));
				if (c != null) {
					if (!me.communities.contains(c.id)) {
						me.communities.add(c.id);
					}
					me.current = c.id;
					any = true;
				}
			}
			return any ? concernCommunities(me) : fail("请选择社区");
		} else if (path.equals("/concern/getconcerncommunity")) {
			return concernCommunities(me);
		} else if (path.equals("/location/gethotcommunity")) {
			final Map<Integer, Integer> open = new LinkedHashMap<Integer, Integer>();
			for (Information info : informations.values()) {
				if (!info.closed) {
					open.put(info.communityId, open.containsKey(info.communityId) ? open.get(info.communityId) + 1 : 1);
				}
			}
			List<Community> hot = new ArrayList<Community>();
			for (Integer id : open.keySet()) {
				hot.add(communities.get(id));
			}
			Collections.sort(hot, new Comparator<Community>() {
				public int compare(Community a, Community b) {
					return open.get(b.id) - open.get(a.id);
				}
			});
			return communityList("hotCommunityList", hot, null);
		} else if (path.equals("/message/postmessage")) {
			User to = users.get(number(form, "toUserId"));
			String text = first(form, "text");
			if (to == null) {
				return fail("收信人不存在");
			}
			if (text == null || text.isEmpty()) {
				return fail("发送信息为空");
			}
			ChatMessage m = new ChatMessage();
			m.id = nextId++;
			m.from = me.id;
			m.to = to.id;
			m.text = text;
			m.createdTime = now();
			messages.add(m);
			Map<String, Object> reply = ok("发送成功");
			reply.put("messageId", m.id);
			return reply;
		} else if (path.equals("/message/setread")) {
			for (ChatMessage m : messages) {
				if (m.to == me.id && m.from == number(form, "anotherUserId") && m.id <= number(form, "maxMessageId")) {
					m.read = true;
				}
			}
			return ok("");
		} else if (path.equals("/feedback/postfeedback")) {
			String text = first(form, "text");
			if (text == null || text.trim().isEmpty()) {
				return fail("反馈内容不能为空");
			}
			feedbacks.add(text);
			return ok("反馈提交成功");
		} else if (path.equals("/version/getversion")) {
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			boolean hasNew = latestVersion > number(form, "version");
			entry.put("hasNew", hasNew);
			entry.put("updateURL", hasNew ? DOWNLOAD_HOST + updateFile : "");
			Map<String, Object> reply = ok("");
			reply.put("type", "newVersion");
			reply.put("data", Collections.singletonList(entry));
			return reply;
		}
		return fail("未知的请求 " + path);
	}

	/** publish.aspx: a multipart form of the fields imei, communityID, text, type, price and the pictures. */
	Map<String, Object> publish(Request request) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		List<byte[]> files = new ArrayList<byte[]>();
		request.multipart(fields, files);
		Community community = fields.get("communityID") == null || !fields.get("communityID").matches("[0-9]+") ? null
				: communities.get(Integer.parseInt(fields.get("communityID")));
		if (community == null) {
			return fail("请选择社区");
		}
		String text = fields.get("text");
		if (text == null || text.trim().isEmpty()) {
			return fail("描述不能为空");
		}
		String price = fields.get("price");
		if (price == null || !price.matches("[0-9]{1,9}")) {
			return fail("价格必须是数字");
		}
		if (files.isEmpty()) {
			return fail("请至少添加一张图片");
		}
		publish(user(fields.get("imei")), community.id, text, Integer.parseInt(price), files);
		return ok("发布成功");
	}

	Information publish(User owner, int communityId, String text, int price, List<byte[]> files) {
		Information info = new Information();
		info.id = nextId++;
		info.userId = owner.id;
		info.communityId = communityId;
		info.text = text;
		info.price = price;
		info.createdTime = now();
		for (byte[] file : files) {
			int picture = nextId++;
			pictures.put(picture, file);
			info.pictures.add(picture);
		}
		informations.put(info.id, info);
		return info;
	}

	/** The Gears reply: the first known tower or access point of the request, or {} when none is known. */
	String gears(String request) {
		Matcher tower = Pattern.compile("\"cell_id\":(\\d+),\"location_area_code\":(\\d+),\"mobile_country_code\":\"?(\\d+)\"?,\"mobile_network_code\":\"?(\\d+)\"?").matcher(request);
		while (tower.find()) {
			for (String[] t : towers) {
				if (t[1].equals(tower.group(3)) && t[2].equals(tower.group(4)) && t[3].equals(tower.group(2)) && t[4].equals(tower.group(1))) {
					return location(t[5], t[6], t[7]);
				}
			}
		}
		Matcher wifi = Pattern.compile("\"mac_address\":\"([^\"]+)\"").matcher(request);
		while (wifi.find()) {
			for (String[] w : wifis) {
				if (w[1].equalsIgnoreCase(wifi.group(1))) {
					return location(w[2], w[3], w[4]);
				}
			}
		}
		return "{}";
	}

	static String location(String latitude, String longitude, String accuracy) {
		return "{\"location\":{\"latitude\":" + latitude + ",\"longitude\":" + longitude + ",\"accuracy\":" + accuracy + "}}";
	}

	User user(String imei) {
		User u = usersByImei.get(imei);
		if (u == null) {
			u = new User();
			u.id = nextId++;
			u.imei = imei;
			u.name = "邻居" + u.id;
			usersByImei.put(imei, u);
			users.put(u.id, u);
		}
		return u;
	}

	List<ChatMessage> newMessages(User me) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		for (ChatMessage m : messages) {
			if (m.to == me.id && m.id > me.mark) {
				list.add(m);
			}
		}
		return list;
	}

	/** Newest first, above sinceId or below maxId, at most count (0: all); ids of keys, or of the items. */
	<T> List<T> page(List<T> items, Map<String, List<String>> form, List<Integer> keys) {
		List<T> list = new ArrayList<T>();
		int sinceId = number(form, "sinceId"), maxId = number(form, "maxId"), count = number(form, "count");
		for (int i = items.size() - 1; i >= 0; i--) {
			T item = items.get(i);
			int id = item instanceof Collection ? ((Collection) item).id : ((Information) item).id;
			if ((sinceId == 0 || id > sinceId) && (maxId == 0 || id < maxId) && (count == 0 || list.size() < count)) {
				list.add(item);
			}
		}
		return list;
	}

	Map<String, Object> informationList(List<Information> list, List<Collection> collected) {
		List<Object> data = new ArrayList<Object>();
		for (int i = 0; i < list.size(); i++) {
			Information info = list.get(i);
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("informationId", info.id);
			entry.put("userID", info.userId);
			entry.put("userName", users.get(info.userId).name);
			entry.put("createdTime", info.createdTime);
			entry.put("text", info.text);
			entry.put("price", info.price);
			entry.put("isClosed", info.closed);
			List<Object> images = new ArrayList<Object>();
			for (int picture : info.pictures) {
				Map<String, Object> image = new LinkedHashMap<String, Object>();
				image.put("originalPic", PICTURE_HOST + picture + ".png");
				image.put("middlePic", PICTURE_HOST + picture + ".png");
				image.put("thumbnailPic", PICTURE_HOST + picture + ".png");
				images.add(image);
			}
			entry.put("image", images);
			entry.put("community", communities.get(info.communityId).name);
			if (collected != null) {
				entry.put("userConcernInformationID", collected.get(i).id);
			}
			data.add(entry);
		}
		Map<String, Object> reply = ok("");
		reply.put("type", "informationList");
		reply.put("data", data);
		return reply;
	}

	Map<String, Object> concernCommunities(User me) {
		List<Community> list = new ArrayList<Community>();
		for (int id : me.communities) {
			list.add(communities.get(id));
		}
		return communityList("concernCommunityList", list, me);
	}

	Map<String, Object> communityList(String type, List<Community> list, User me) {
		List<Object> data = new ArrayList<Object>();
		for (Community c : list) {
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("communityID", c.id);
			entry.put("community", c.name);
			entry.put("city", c.city);
			entry.put("district", c.district);
			entry.put("description", c.description);
			if (me != null) {
				entry.put("isCurrent", c.id == me.current);
			}
			data.add(entry);
		}
		Map<String, Object> reply = ok("");
		reply.put("type", type);
		reply.put("data", data);
		return reply;
	}

	static double distance(Community c, double latitude, double longitude) {
		double dLat = Math.toRadians(c.latitude - latitude), dLng = Math.toRadians(c.longitude - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(c.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> ok(String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("success", true);
		reply.put("message", message);
		return reply;
	}

	static Map<String, Object> fail(String message) {
		Map<String, Object> reply = ok(message);
		reply.put("success", false);
		return reply;
	}

	static String first(Map<String, List<String>> form, String key) {
		List<String> values = form.get(key);
		return values == null ? null : values.get(0);
	}

	static int number(Map<String, List<String>> form, String key) {
		String value = first(form, key);
		return value == null || !value.trim().matches("-?[0-9]+") ? 0 : Integer.parseInt(value.trim());
	}

	static String toJson(Object value) {
		if (value instanceof Map) {
			StringBuilder s = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				s.append(s.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
			}
			return s.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder s = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				s.append(s.length() > 1 ? "," : "").append(toJson(item));
			}
			return s.append(']').toString();
		}
		if (value instanceof String) {
			return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
		}
		return String.valueOf(value);
	}

	/** One HTTP request: method, target (absolute URL in proxy form, or host:port for CONNECT), headers, body. */
	static class Request {
		String method, target;
		Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];

		static Request read(InputStream in) throws IOException {
			String line = line(in);
			if (line == null || line.isEmpty()) {
				return null;
			}
			Request r = new Request();
			String[] parts = line.split(" ");
			r.method = parts[0];
			r.target = parts[1];
			while ((line = line(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				r.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			if (r.headers.containsKey("content-length")) {
				r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
			}
			return r;
		}

		static String line(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r') {
					line.write(c);
				}
			}
			return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
		}

		/** The app's form body: key=value pairs split on '&', values URL-decoded; a key may repeat. */
		Map<String, List<String>> form() {
			Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String key = pair.substring(0, eq).trim();
					if (!form.containsKey(key)) {
						form.put(key, new ArrayList<String>());
					}
					form.get(key).add(URLDecoder.decode(pair.substring(eq + 1).trim(), StandardCharsets.UTF_8));
				}
			}
			return form;
		}

		/** Splits a multipart/form-data body into its text fields and the contents of its files. */
		void multipart(Map<String, String> fields, List<byte[]> files) {
			String contentType = headers.get("content-type");
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find()) {
					continue;
				}
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					if (bytes.length > 0) {
						files.add(bytes);
					}
				} else {
					fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}
	}
}

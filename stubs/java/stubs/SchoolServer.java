package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the school's server (admin.php and member.php), for running and testing the app
 * here. It answers every request the app sends, computing each reply from the data file
 * stubs/school-data.txt and from what earlier requests changed. Changes live in memory for as long
 * as it runs. It uses only the JDK's own HTTP server.
 *
 * Start alone: mvn -q test-compile exec:exec@server (port 8080, -Dserver.port=N for another).
 */
public class SchoolServer {

	static class Teacher {
		int id, classId;
		String user, password, role;
		boolean enabled;
	}

	static class Student {
		int id, age, allowSignout, levelId, typeId, classId, grade, schoolId, exp, currentGrade;
		String name, levelName, typeName, tel, outCode;
		boolean valid;
		long inTime, outTime;
	}

	static class Item {
		int id, evaType, beginLevel, endLevel, displayDay;
		String name, explain;
		List<String[]> subs = new ArrayList<String[]>();
	}

	static class Race {
		int id;
		String name;
		List<String[]> subs = new ArrayList<String[]>(); // id, mark, rank, exp, halo
	}

	private final Map<Integer, Teacher> teachers = new LinkedHashMap<Integer, Teacher>();
	private final Map<Integer, Student> students = new LinkedHashMap<Integer, Student>();
	private final List<Item> items = new ArrayList<Item>();
	private final List<Race> races = new ArrayList<Race>();
	private final Map<Integer, String> schools = new LinkedHashMap<Integer, String>();
	private final List<String[]> messages = new ArrayList<String[]>(); // student, time, parent
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** teacher id -> (day midnight in seconds -> stored answers) */
	private final Map<Integer, TreeMap<Long, List<String>>> submittedDays = new HashMap<Integer, TreeMap<Long, List<String>>>();
	/** student id -> lines of its records (observations and prizes) */
	private final Map<Integer, List<String>> records = new HashMap<Integer, List<String>>();
	/** When the items and races last changed: the start of this server. */
	private final long itemsTime = System.currentTimeMillis() / 1000L;
	private HttpServer http;
	/** The actions asked for, in order (a=...), for whoever drives this stand-in. */
	public final List<String> actions = new java.util.concurrent.CopyOnWriteArrayList<String>();

	public SchoolServer(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("teacher")) {
				Teacher t = new Teacher();
				t.id = Integer.parseInt(f[1]);
				t.user = f[2];
				t.password = f[3];
				t.role = f[4];
				t.enabled = f[5].equals("1");
				t.classId = Integer.parseInt(f[6]);
				teachers.put(t.id, t);
			} else if (f[0].equals("student")) {
				Student s = new Student();
				s.id = Integer.parseInt(f[1]);
				s.name = f[2];
				s.age = Integer.parseInt(f[3]);
				s.allowSignout = Integer.parseInt(f[4]);
				s.levelId = Integer.parseInt(f[5]);
				s.levelName = f[6];
				s.typeId = Integer.parseInt(f[7]);
				s.typeName = f[8];
				s.classId = Integer.parseInt(f[9]);
				s.tel = f[10];
				s.grade = Integer.parseInt(f[11]);
				s.schoolId = Integer.parseInt(f[12]);
				s.outCode = f[13];
				s.exp = Integer.parseInt(f[14]);
				s.currentGrade = Integer.parseInt(f[15]);
				s.valid = f[16].equals("1");
				students.put(s.id, s);
			} else if (f[0].equals("observe")) {
				Item item = new Item();
				item.id = Integer.parseInt(f[1]);
				item.name = f[2];
				item.explain = f[3];
				item.evaType = Integer.parseInt(f[4]);
				item.beginLevel = Integer.parseInt(f[5]);
				item.endLevel = Integer.parseInt(f[6]);
				item.displayDay = Integer.parseInt(f[7]);
				for (String sub : f[8].isEmpty() ? new String[0] : f[8].split(",")) {
					item.subs.add(sub.split(":"));
				}
				items.add(item);
			} else if (f[0].equals("race")) {
				Race race = new Race();
				race.id = Integer.parseInt(f[1]);
				race.name = f[2];
				for (String sub : f[3].split(",")) {
					race.subs.add(sub.split(":"));
				}
				races.add(race);
			} else if (f[0].equals("school")) {
				schools.put(Integer.parseInt(f[1]), f[2]);
			} else if (f[0].equals("message")) {
				messages.add(new String[] { f[1], f[2], f[3] });
			}
		}
	}

	/** Starts on the given loopback port (0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Ends the sessions of one teacher, as a login of the same account elsewhere does. */
	public synchronized String loginElsewhere(String user, String password) {
		return login(user, password, new ArrayList<String>());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		SchoolServer server = new SchoolServer(Paths.get("stubs", "school-data.txt"));
		System.out.println("school server stand-in on http://127.0.0.1:" + server.start(port));
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		// 请求体按 & 和第一个 = 拆分；文字字段按 URL 编码解码，Base64 的 datas、datas_ex 不解码，+ / = 和换行都保留
		Map<String, String> form = parse(new String(body, StandardCharsets.UTF_8));
		List<String> cookies = new ArrayList<String>();
		String session = null;
		String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookieHeader != null) {
			for (String c : cookieHeader.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv[0].equals("PHPSESSID") && kv.length == 2) {
					session = kv[1];
				}
			}
		}
		String reply;
		String contentType = "text/plain; charset=utf-8";
		synchronized (this) {
			String action = query.getOrDefault("a", "");
			actions.add(action);
			Integer teacherId = session == null ? null : sessions.get(session);
			if (action.equals("appLogin")) {
				reply = login(form.getOrDefault("username", ""), form.getOrDefault("password", ""), cookies);
			} else if (action.equals("openstudent")) {
				reply = studentPage(Integer.parseInt(query.get("student_id")), query.get("teacher_id"));
				contentType = "text/html; charset=utf-8";
			} else if (teacherId == null) {
				reply = "09";
			} else {
				reply = answer(action, query, form, teachers.get(teacherId), session);
			}
		}
		for (String c : cookies) {
			exchange.getResponseHeaders().add("Set-Cookie", c);
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				String key = pair.substring(0, eq);
				map.put(key, key.startsWith("datas") ? value : URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private String login(String user, String password, List<String> cookies) {
		if (user.isEmpty()) {
			return "03";
		}
		Teacher teacher = null;
		for (Teacher t : teachers.values()) {
			if (t.user.equals(user)) {
				teacher = t;
			}
		}
		if (teacher == null) {
			return "02";
		}
		if (password.length() < 6) {
			return "04";
		}
		if (!teacher.password.equals(password)) {
			return "01";
		}
		if (!teacher.role.equals("teacher")) {
			return "07";
		}
		if (!teacher.enabled) {
			return "08";
		}
		// 同一账号再次登录时，原来的会话失效
		final int teacherId = teacher.id;
		sessions.values().removeIf(id -> id == teacherId);
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, teacher.id);
		cookies.add("PHPSESSID=" + session + "; Path=/");
		cookies.add("an_userid=" + teacher.id + "; Path=/");
		return "00||" + teacher.id;
	}

	private String answer(String action, Map<String, String> query, Map<String, String> form, Teacher teacher, String session) {
		switch (action) {
		case "appLogout":
			sessions.remove(session);
			return "00";
		case "appProfile":
			return changePassword(teacher, form);
		case "last_date":
			TreeMap<Long, List<String>> days = submittedDays.get(teacher.id);
			return days == null || days.isEmpty() ? "" : String.valueOf(days.lastKey());
		case "is_observe_update":
		case "is_race_update":
			return itemsTime > Long.parseLong(query.getOrDefault("update_time", "0")) ? "00" + itemsTime : "01";
		case "get_observe":
			return "00" + join(observeRecords());
		case "get_race":
			return "00" + join(raceRecords());
		case "get_students":
			return classStudents(teacher);
		case "newwords":
			return newMessages(teacher, Long.parseLong(form.getOrDefault("gtime", "0")));
		case "submit_observe":
			return submitObserve(teacher, form);
		case "submit_student_race":
			return submitRace(form);
		case "add_in":
			return pickUp(teacher, form.getOrDefault("student_id", ""));
		case "edit_out":
			return signOut(teacher, form.getOrDefault("out_code", ""));
		case "get_schools":
			List<String> list = new ArrayList<String>();
			for (Map.Entry<Integer, String> school : schools.entrySet()) {
				list.add(record("id", school.getKey(), "pubs_name", school.getValue()));
			}
			return "00" + join(list);
		case "get_students_for_school":
			return schoolStudents(Integer.parseInt(form.getOrDefault("pub_school_id", "0")));
		default:
			return "99";
		}
	}

	private String changePassword(Teacher teacher, Map<String, String> form) {
		String newPassword = form.getOrDefault("new_password", "");
		String confirm = form.getOrDefault("confirm_password", "");
		String old = form.getOrDefault("old_password", "");
		if (!teacher.password.equals(old)) {
			return "01";
		}
		if (newPassword.length() < 6) {
			return "04";
		}
		if (!newPassword.matches("[A-Za-z0-9]{6,20}")) {
			return "02";
		}
		if (!newPassword.equals(confirm)) {
			return "03";
		}
		if (newPassword.equals(old)) {
			return "05";
		}
		teacher.password = newPassword;
		return "00";
	}

	private List<String> observeRecords() {
		List<String> list = new ArrayList<String>();
		for (Item item : items) {
			List<String> subs = new ArrayList<String>();
			for (String[] sub : item.subs) {
				subs.add(quote(record("observe_sub_id", Integer.parseInt(sub[0]), "observe_sub_name", sub[1])));
			}
			list.add(record("observe_item_id", item.id, "observe_item_name", item.name, "explain", item.explain,
					"eva_type", item.evaType, "begin_level", item.beginLevel, "end_level", item.endLevel,
					"display_day", item.displayDay, "sub", "[" + String.join(",", subs) + "]"));
		}
		return list;
	}

	private List<String> raceRecords() {
		List<String> list = new ArrayList<String>();
		for (Race race : races) {
			List<String> subs = new ArrayList<String>();
			for (String[] sub : race.subs) {
				subs.add(quote(record("race_sub_id", Integer.parseInt(sub[0]), "race_mark", sub[1],
						"rank", Integer.parseInt(sub[2]), "exp", Integer.parseInt(sub[3]), "halo_id", Integer.parseInt(sub[4]))));
			}
			list.add(record("race_id", race.id, "race_name", race.name, "sub", "[" + String.join(",", subs) + "]"));
		}
		return list;
	}

	private String classStudents(Teacher teacher) {
		if (teacher.classId == 0) {
			return "05";
		}
		List<String> list = new ArrayList<String>();
		for (Student s : students.values()) {
			if (s.classId == teacher.classId) {
				list.add(record("student_id", s.id, "student_name", s.name, "student_age", s.age,
						"allow_signout", s.allowSignout, "level_id", s.levelId, "current_exp", s.exp,
						"current_grade", s.currentGrade, "type_id", s.typeId, "tel", s.tel,
						"in_time", s.inTime, "out_time", s.outTime, "type_name", s.typeName, "level_name", s.levelName));
			}
		}
		return list.isEmpty() ? "01" : "00" + join(list);
	}

	private String newMessages(Teacher teacher, long gtime) {
		long newest = gtime;
		List<String> ids = new ArrayList<String>();
		for (String[] m : messages) {
			Student s = students.get(Integer.parseInt(m[0]));
			long time = Long.parseLong(m[1]);
			if (s != null && s.classId == teacher.classId && time > gtime) {
				ids.add(Base64.getEncoder().encodeToString(("\"" + s.id + "\"").getBytes(StandardCharsets.UTF_8)));
				newest = Math.max(newest, time);
			}
		}
		if (ids.isEmpty()) {
			return "03";
		}
		return "00" + ids.size() + "||" + newest + "||" + String.join("||", ids);
	}

	private String submitObserve(Teacher teacher, Map<String, String> form) {
		long date;
		JsonArray datas, datasEx;
		try {
			date = Long.parseLong(form.get("date").trim());
			datas = JsonArray.parse(new String(Base64.getMimeDecoder().decode(form.get("datas")), StandardCharsets.UTF_8));
			datasEx = JsonArray.parse(new String(Base64.getMimeDecoder().decode(form.get("datas_ex")), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			return "01";
		}
		TreeMap<Long, List<String>> days = submittedDays.computeIfAbsent(teacher.id, k -> new TreeMap<Long, List<String>>());
		if (days.containsKey(date)) {
			return "02";
		}
		List<String> answers = new ArrayList<String>();
		for (Map<String, String> a : datas.objects) {
			String subName = subName(Integer.parseInt(a.get("observe_sub_id")));
			answers.add(a.get("student_id") + ":" + subName);
			addRecord(Integer.parseInt(a.get("student_id")), "观察 " + day(date) + " " + subName);
		}
		for (Map<String, String> a : datasEx.objects) {
			String name = itemName(Integer.parseInt(a.get("observe_item_id")));
			String text = name.replaceFirst("%d", a.get("ex1")).replaceFirst("%d", a.get("ex2"));
			answers.add(a.get("student_id") + ":" + text);
			addRecord(Integer.parseInt(a.get("student_id")), "观察 " + day(date) + " " + text);
		}
		days.put(date, answers);
		return "00";
	}

	private String subName(int subId) {
		for (Item item : items) {
			for (String[] sub : item.subs) {
				if (Integer.parseInt(sub[0]) == subId) {
					return item.name + "：" + sub[1];
				}
			}
		}
		return String.valueOf(subId);
	}

	private String itemName(int itemId) {
		for (Item item : items) {
			if (item.id == itemId) {
				return item.name;
			}
		}
		return String.valueOf(itemId);
	}

	private String submitRace(Map<String, String> form) {
		Student s = students.get(Integer.parseInt(form.getOrDefault("student_id", "0")));
		if (s == null) {
			return "01学生不存在";
		}
		int subId = Integer.parseInt(form.getOrDefault("race_sub_id", "0"));
		for (Race race : races) {
			for (String[] sub : race.subs) {
				if (Integer.parseInt(sub[0]) == subId) {
					addRecord(s.id, "比赛 " + day(Long.parseLong(form.get("race_date"))) + " " + race.name + " "
							+ sub[1] + " " + form.getOrDefault("comment", ""));
					return "00";
				}
			}
		}
		return "02奖项不存在";
	}

	private String pickUp(Teacher teacher, String id) {
		if (!id.matches("\\d+")) {
			return "01";
		}
		Student s = students.get(Integer.parseInt(id));
		if (s == null) {
			return "02";
		}
		if (s.classId != teacher.classId) {
			return "06";
		}
		if (!s.valid) {
			return "08";
		}
		if (s.inTime != 0) {
			return "03" + s.name;
		}
		s.inTime = System.currentTimeMillis() / 1000L;
		return "00" + s.name;
	}

	private String signOut(Teacher teacher, String code) {
		if (!code.startsWith("OT")) {
			return "01";
		}
		Student s = null;
		for (Student st : students.values()) {
			if (st.outCode.equals(code)) {
				s = st;
			}
		}
		if (s == null) {
			return "02";
		}
		if (s.classId != teacher.classId) {
			return "06";
		}
		if (!s.valid) {
			return "08";
		}
		if (s.inTime == 0) {
			return "05" + s.name;
		}
		if (s.outTime != 0) {
			return "03" + s.name;
		}
		s.outTime = System.currentTimeMillis() / 1000L;
		return "00" + s.name + "||" + s.outTime + "||" + s.id;
	}

	private String schoolStudents(int schoolId) {
		List<String> list = new ArrayList<String>();
		for (Student s : students.values()) {
			if (s.schoolId == schoolId) {
				list.add(record("student_id", s.id, "student_name", s.name, "grade", s.grade, "tel", s.tel,
						"in_time", s.inTime, "out_time", s.outTime));
			}
		}
		return "00" + join(list);
	}

	private String studentPage(int studentId, String teacherId) {
		Student s = students.get(studentId);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>成长轨迹</title></head><body>");
		if (s == null) {
			return html.append("<p>学生不存在</p></body></html>").toString();
		}
		html.append("<h1>").append(s.name).append("</h1><p>老师 ").append(teacherId).append("</p><ul>");
		for (String line : records.getOrDefault(studentId, new ArrayList<String>())) {
			html.append("<li>").append(line).append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	private void addRecord(int studentId, String line) {
		records.computeIfAbsent(studentId, k -> new ArrayList<String>()).add(line);
	}

	private static String day(long seconds) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000L));
	}

	private static String join(List<String> jsonRecords) {
		List<String> encoded = new ArrayList<String>();
		for (String r : jsonRecords) {
			encoded.add(Base64.getEncoder().encodeToString(r.getBytes(StandardCharsets.UTF_8)));
		}
		return String.join("||", encoded);
	}

	/** A JSON object of the given name/value pairs: numbers stay numbers, the rest are strings. */
	private static String record(Object... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(quote((String) pairs[i])).append(':');
			Object v = pairs[i + 1];
			sb.append(v instanceof Number ? v.toString() : quote(v.toString()));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	/** Reads the flat JSON arrays of objects the app submits: [{"a":1,"b":"x"},...]. */
	static class JsonArray {
		final List<Map<String, String>> objects = new ArrayList<Map<String, String>>();
		private static final Pattern OBJECT = Pattern.compile("\\{([^{}]*)\\}");
		private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[\\d.]+)");

		static JsonArray parse(String text) {
			String t = text.trim();
			if (!t.startsWith("[") || !t.endsWith("]")) {
				throw new IllegalArgumentException("not a JSON array");
			}
			JsonArray array = new JsonArray();
			Matcher m = OBJECT.matcher(t);
			while (m.find()) {
				Map<String, String> object = new HashMap<String, String>();
				Matcher p = PAIR.matcher(m.group(1));
				while (p.find()) {
					object.put(p.group(1), p.group(3) != null ? p.group(3) : p.group(2));
				}
				array.objects.add(object);
			}
			return array;
		}
	}
}

// Stand-in for the city's web API (the real server can't be had here): a small HTTP server on the
// JDK's com.sun.net.httpserver that keeps service requests, archives and push tokens in memory and
// reads calendar events, library branches and the city-info pages from the data files in
// resources/cityserver/.
package cityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class CityServer {
	/** Date patterns of the app's AppConfig.dateTimeShortFormat and AppConfig.dateFormat. */
	static final String DATE_TIME = "MM/dd/yyyy HH:mm";
	static final String DATE = "MM/dd/yyyy";
	/** Where the city-info pages are served (AppConfig.getCityInfoBaseUrl), each at its code. */
	static final String CITY_INFO = "/CityInfo/";
	/** The `flag` codes of /UserRequestArchive (AppConfig.RequestType's archive save / remove). */
	static final int FLAG_SAVE = 1;
	static final int FLAG_REMOVE = 2;

	private static class UserRequest {
		long id;
		Map<String, String> fields;
		String status = "Open";
		Date date = new Date();
		List<byte[]> photos;
	}

	private final HttpServer server;
	private final JSONArray events;
	private final JSONArray branches;
	private final JSONArray cityInfo;
	private final Map<Long, UserRequest> requests = new LinkedHashMap<Long, UserRequest>();
	private final Map<Long, Set<Long>> archives = new HashMap<Long, Set<Long>>();
	private final Set<String> pushTokens = new LinkedHashSet<String>();
	private long lastRequestId = 0;
	private long lastArchiveId = 0;

	private CityServer(int port) throws IOException {
		events = readData("events.json");
		branches = readData("libraries.json");
		cityInfo = readData("cityinfo.json");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts the stand-in on 127.0.0.1 at the given port (0 picks a free one). */
	public static CityServer start(int port) throws IOException {
		CityServer cs = new CityServer(port);
		cs.server.start();
		return cs;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Acting as city staff: gives a stored request a new status (for example "Closed"). Returns
	 * false when no request has that id.
	 */
	public synchronized boolean setRequestStatus(long id, String status) {
		UserRequest r = requests.get(id);
		if (r == null)
			return false;
		r.status = status;
		return true;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		start(port);
		System.out.println("City server stand-in on http://127.0.0.1:" + port);
	}

	private static JSONArray readData(String name) throws IOException {
		try (InputStream in = CityServer.class.getResourceAsStream("/cityserver/" + name)) {
			return (JSONArray) new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (org.json.simple.parser.ParseException e) {
			throw new IOException(name + ": " + e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object answer;
		try {
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				switch (path) {
				case "/CalendarMonth": answer = calendarMonth(q); break;
				case "/CalendarEvent": answer = calendarEvent(q); break;
				case "/LibraryBranch": answer = libraryBranches(q); break;
				case "/PushSynch": answer = pushSynch(q); break;
				case "/UserRequestMM": answer = submitRequest(q, ex); break;
				case "/UserRequestStatus": answer = requestStatuses(q); break;
				case "/UserRequestArchive": answer = q.containsKey("id") ? archivedRequest(q) : moveArchive(q); break;
				case "/UserRequestArchiveSummary": answer = archiveSummary(q); break;
				case "/UserRequestAttachment": answer = attachment(q); break;
				default: answer = path.startsWith(CITY_INFO) ? cityInfoPage(path.substring(CITY_INFO.length()), q.get("lang")) : null;
				}
			}
			if (answer == null) {
				code = 404;
				answer = error("not found");
			}
		} catch (Exception e) {
			code = 400;
			answer = error(String.valueOf(e));
		}
		byte[] body;
		if (answer instanceof byte[]) {
			body = (byte[]) answer;
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else if (answer instanceof String) {
			body = ((String) answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else {
			body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject error(String msg) {
		JSONObject o = new JSONObject();
		o.put("Error", msg);
		return o;
	}

	/** Splits the raw query; values are %XX-decoded, a '+' stays a '+'. */
	static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0)
					q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return q;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static List<String> list(String csv) {
		List<String> l = new ArrayList<String>();
		if (csv != null)
			for (String s : csv.split(","))
				if (s.trim().length() > 0)
					l.add(s.trim());
		return l;
	}

	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	private static Date parse(String s, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.US).parse(s);
	}

	/** The field in the asked language (a "Nm_es" beside "Nm") when the data file has it. */
	private static Object localized(JSONObject o, String field, String lang) {
		Object v = (lang == null || lang.isEmpty()) ? null : o.get(field + "_" + lang);
		return v != null ? v : o.get(field);
	}

	// ---- calendar ----

	private static Calendar dayOf(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Whether the event recurs on that day: by day of the month or by weekday (0 is Sunday). */
	private static boolean occursOn(JSONObject evt, Calendar day) {
		JSONArray monthDays = (JSONArray) evt.get("MonthDays");
		JSONArray weekDays = (JSONArray) evt.get("WeekDays");
		return (monthDays != null && monthDays.contains((long) day.get(Calendar.DAY_OF_MONTH)))
				|| (weekDays != null && weekDays.contains((long) (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY)));
	}

	/** The event's start on that day, from its "Start" time (HH:mm). */
	private static Calendar startOn(JSONObject evt, Calendar day) {
		String[] hm = ((String) evt.get("Start")).split(":");
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		return c;
	}

	/**
	 * The whole weeks (Sunday to Saturday) that hold the month of `dte` (MM/dd/yyyy), one entry a
	 * day with that day's events of the asked topics.
	 */
	private JSONArray calendarMonth(Map<String, String> q) throws ParseException {
		Calendar day = dayOf(parse(q.get("dte"), DATE));
		List<String> topics = list(q.get("topic"));
		day.set(Calendar.DAY_OF_MONTH, 1);
		int month = day.get(Calendar.MONTH);
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		JSONArray days = new JSONArray();
		while (day.get(Calendar.MONTH) == month || days.size() % 7 != 0 || days.isEmpty()) {
			JSONArray dayEvents = new JSONArray();
			for (Object o : events) {
				JSONObject evt = (JSONObject) o;
				if ((topics.isEmpty() || topics.contains(evt.get("Topic"))) && occursOn(evt, day)) {
					JSONObject e = new JSONObject();
					e.put("Id", evt.get("Id"));
					e.put("Nm", localized(evt, "Nm", q.get("lang")));
					e.put("Dt", format(startOn(evt, day).getTime(), DATE_TIME));
					dayEvents.add(e);
				}
			}
			JSONObject d = new JSONObject();
			d.put("Dt", format(day.getTime(), DATE_TIME));
			d.put("Events", dayEvents);
			days.add(d);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/** One event's details for the day of `dte`; null (not found) when it does not occur then. */
	private JSONObject calendarEvent(Map<String, String> q) throws ParseException {
		Calendar day = dayOf(parse(q.get("dte"), DATE_TIME));
		for (Object o : events) {
			JSONObject evt = (JSONObject) o;
			if (String.valueOf(evt.get("Id")).equals(q.get("id")) && occursOn(evt, day)) {
				String lang = q.get("lang");
				JSONObject d = new JSONObject();
				for (String f : new String[] { "Nm", "Loc", "Adr", "City", "Zip", "Cost", "Cntc", "Phn", "Eml", "Url", "Desc" })
					d.put(f, localized(evt, f, lang));
				d.put("Id", evt.get("Id"));
				d.put("Lat", evt.get("Lat"));
				d.put("Lon", evt.get("Lon"));
				Calendar start = startOn(evt, day);
				SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
				d.put("sDte", format(start.getTime(), DATE_TIME));
				if (evt.get("Hours") != null) {
					Calendar end = (Calendar) start.clone();
					end.add(Calendar.HOUR_OF_DAY, ((Number) evt.get("Hours")).intValue());
					d.put("eDte", format(end.getTime(), DATE_TIME));
					d.put("Time", time.format(start.getTime()) + " - " + time.format(end.getTime()));
				} else {
					d.put("eDte", "");
					d.put("Time", time.format(start.getTime()));
				}
				return d;
			}
		}
		return null;
	}

	// ---- libraries and push ----

	private JSONArray libraryBranches(Map<String, String> q) {
		JSONArray out = new JSONArray();
		for (Object o : branches) {
			JSONObject b = (JSONObject) o;
			JSONObject r = new JSONObject();
			for (String f : new String[] { "AdrLines", "Hrs", "Id", "ImgUrl", "Lat", "Lon", "Nm", "Phn" })
				r.put(f, localized(b, f, q.get("lang")));
			out.add(r);
		}
		return out;
	}

	/** Keeps the device's push token, replacing the `old` one; Code 0 when stored. */
	private JSONObject pushSynch(Map<String, String> q) {
		String tok = q.get("tok");
		JSONObject r = new JSONObject();
		if (tok == null || tok.isEmpty()) {
			r.put("Code", 1);
		} else {
			if (q.get("old") != null)
				pushTokens.remove(q.get("old"));
			pushTokens.add(tok);
			r.put("Code", 0);
		}
		return r;
	}

	// ---- city info ----

	/** The item's page as plain HTML, in Spanish for lang "es" and English otherwise; null for an unknown code. */
	private String cityInfoPage(String code, String lang) {
		for (Object o : cityInfo) {
			JSONObject item = (JSONObject) o;
			if (item.get("Code").equals(code)) {
				StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
				String title = (String) localized(item, "Title", lang);
				html.append(title).append("</title></head><body><h1>").append(title).append("</h1>");
				for (Object p : (JSONArray) localized(item, "Body", lang))
					html.append("<p>").append(p).append("</p>");
				return html.append("</body></html>").toString();
			}
		}
		return null;
	}

	// ---- service requests ----

	/** Stores the query's fields and the multipart body's parts as photos; Code is the new id. */
	private JSONObject submitRequest(Map<String, String> q, HttpExchange ex) throws IOException {
		UserRequest r = new UserRequest();
		r.id = ++lastRequestId;
		r.fields = q;
		r.photos = multipartParts(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		requests.put(r.id, r);
		JSONObject o = new JSONObject();
		o.put("Code", r.id);
		return o;
	}

	/** The contents of each part of a multipart/form-data body (none for another body). */
	static List<byte[]> multipartParts(String contentType, byte[] body) {
		List<byte[]> parts = new ArrayList<byte[]>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return parts;
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int next = indexOf(body, delim, start);
			int content = indexOf(body, headEnd, start);
			if (next < 0 || content < 0 || content > next)
				break;
			// the part's content ends with the CRLF that comes before the next delimiter
			parts.add(Arrays.copyOfRange(body, content + headEnd.length, Math.max(content + headEnd.length, next - 2)));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The stored status of each known id in `ids`. */
	private JSONObject requestStatuses(Map<String, String> q) {
		JSONArray statuses = new JSONArray();
		for (String id : list(q.get("ids"))) {
			UserRequest r = requests.get(Long.parseLong(id));
			if (r != null) {
				JSONObject s = new JSONObject();
				s.put("Id", r.id);
				s.put("Status", r.status);
				statuses.add(s);
			}
		}
		JSONObject o = new JSONObject();
		o.put("Statuses", statuses);
		return o;
	}

	/** Moves the ids into (SAVE) or out of (REMOVE) archive `aId`, a new archive when empty. */
	private JSONObject moveArchive(Map<String, String> q) {
		String aId = q.get("aId");
		long archiveId = (aId == null || aId.isEmpty()) ? ++lastArchiveId : Long.parseLong(aId);
		lastArchiveId = Math.max(lastArchiveId, archiveId);
		Set<Long> archive = archives.get(archiveId);
		if (archive == null) {
			archive = new LinkedHashSet<Long>();
			archives.put(archiveId, archive);
		}
		int flag = Integer.parseInt(q.get("flag"));
		for (String s : list(q.get("ids"))) {
			Long id = Long.parseLong(s);
			if (flag == FLAG_SAVE && requests.containsKey(id)) {
				for (Set<Long> other : archives.values())
					other.remove(id);
				archive.add(id);
			} else if (flag == FLAG_REMOVE) {
				archive.remove(id);
			}
		}
		JSONObject o = new JSONObject();
		o.put("Id", archiveId);
		o.put("Total", archive.size());
		return o;
	}

	private UserRequest archived(Map<String, String> q, String idParam) {
		Set<Long> archive = archives.get(Long.parseLong(q.get("aId")));
		Long id = Long.parseLong(q.get(idParam));
		return (archive != null && archive.contains(id)) ? requests.get(id) : null;
	}

	/** One archived request with the keys of its photos (each served at host + key). */
	private JSONObject archivedRequest(Map<String, String> q) {
		UserRequest r = archived(q, "id");
		if (r == null)
			return null;
		String[][] names = { { "Address", "loc" }, { "Latitude", "lat" }, { "Longitude", "lon" },
				{ "IssueType", "reqType" }, { "Description", "desc" }, { "MediaType", "mediaTyp" },
				{ "WasteType", "wasteTyp" }, { "TimeToReach", "timeToReach" }, { "TimeOccur", "timeOccur" },
				{ "DayOccur", "dayOccur" } };
		JSONObject o = new JSONObject();
		for (String[] n : names)
			o.put(n[0], r.fields.get(n[1]));
		o.put("Id", String.valueOf(r.id));
		o.put("Dte", format(r.date, DATE_TIME));
		o.put("Status", r.status);
		JSONArray attachments = new JSONArray();
		for (int i = 0; i < r.photos.size(); i++) {
			JSONObject a = new JSONObject();
			a.put("Key", "/UserRequestAttachment?aId=" + q.get("aId") + "&id=" + r.id + "&n=" + i);
			attachments.add(a);
		}
		o.put("Attachments", attachments);
		return o;
	}

	private byte[] attachment(Map<String, String> q) {
		UserRequest r = archived(q, "id");
		int n = Integer.parseInt(q.get("n"));
		return (r != null && n < r.photos.size()) ? r.photos.get(n) : null;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * The requests of archive `aId` sent between sDte and eDte (MM/dd/yyyy, both days included),
	 * of the types in reqTyps and statuses in stats; im 1 keeps those with photos, 2 those
	 * without, 0 both.
	 */
	private JSONObject archiveSummary(Map<String, String> q) throws ParseException {
		Set<Long> archive = archives.get(Long.parseLong(q.get("aId")));
		Date from = parse(q.get("sDte"), DATE);
		Calendar to = dayOf(parse(q.get("eDte"), DATE));
		to.add(Calendar.DAY_OF_MONTH, 1);
		List<String> types = list(q.get("reqTyps"));
		List<String> stats = list(q.get("stats"));
		int im = Integer.parseInt(q.get("im"));
		JSONArray rows = new JSONArray();
		if (archive != null) {
			for (Long id : archive) {
				UserRequest r = requests.get(id);
				boolean photos = r.photos.size() > 0;
				if (!r.date.before(from) && r.date.before(to.getTime())
						&& types.contains(r.fields.get("reqType")) && stats.contains(r.status)
						&& (im == 0 || (im == 1) == photos)) {
					JSONObject o = new JSONObject();
					o.put("Id", r.id);
					o.put("Dte", format(r.date, DATE_TIME));
					o.put("Lat", number(r.fields.get("lat")));
					o.put("Lon", number(r.fields.get("lon")));
					o.put("ReqTyp", r.fields.get("reqType"));
					o.put("Sta", r.status);
					rows.add(o);
				}
			}
		}
		JSONObject o = new JSONObject();
		o.put("UsrReqs", rows);
		return o;
	}
}

/*
 * Stand-in for the game's server (deals, leaderboards, win reports, server time and aliases). It is a
 * plain program, not a rebuild of that server: the app reaches it through the JVM's HTTP proxy setting
 * (http.proxyHost / http.proxyPort), and it answers by request path, whatever the host.
 * Deals come from a data file (system property "gameserver.deals", default stubs/gameserver/deals.txt):
 * '#' comment lines, then one deal a line: "<gid> <deck104> <solution-draw1> <solution-draw3>".
 * Scores and aliases are kept in memory only; HttpServer's one dispatcher thread answers every request.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Loads every deal once in the constructor, then serves requests through handle, which picks deal,
 * report, alias or an inline time answer by path. A Refused becomes its own status and any other
 * RuntimeException becomes 400, both with the body ERR. Reports stored by report under "gid/draw"
 * are what deal later ranks into its score, best-moves and first-play boards, and aliases set by
 * alias name the players in those boards. Only the deal and report paths pass through checkSigned.
 */
public final class GameServer {
	private static final String SIGNATURE = "&signature=";
	private static final Comparator<Report> BY_SCORE = new Comparator<Report>() {
		public int compare(Report a, Report b) {
			// Higher score first, by negating both scores; on a tie the lower time wins, so 500/80
			// ranks above 500/90.
			if (a.score != b.score)
				return Integer.compare(-a.score, -b.score);
			return Integer.compare(a.time, b.time);
		}
	};
	private static final Comparator<Report> BY_MOVES = new Comparator<Report>() {
		public int compare(Report a, Report b) {
			// Fewest moves first; on a tie the lower time wins.
			if (a.moves != b.moves)
				return Integer.compare(a.moves, b.moves);
			return Integer.compare(a.time, b.time);
		}
	};

	/** One win report: the reporter's uuid and what was reported. */
	private static final class Report {
		final String uuid;
		final int score;
		final int moves;
		final int time;
		final boolean firstPlay;

		Report(String uuid, int score, int moves, int time, boolean firstPlay) {
			this.uuid = uuid;
			this.score = score;
			this.moves = moves;
			this.time = time;
			this.firstPlay = firstPlay;
		}
	}

	/** A request the server refuses, with its HTTP status. */
	private static final class Refused extends RuntimeException {
		final int status;

		Refused(int status) {
			this.status = status;
		}
	}

	private final HttpServer http;
	private final Map<Integer, String[]> deals = new LinkedHashMap<Integer, String[]>(); // gid -> {gid, deck, solution draw 1, solution draw 3}
	/**
	 * Deal ids in file order, since the LinkedHashMap keeps the order in which keys were inserted;
	 * used to pick a deal by date or at random.
	 */
	private final List<Integer> gids;
	/**
	 * The lists only grow and are never trimmed.
	 */
	private final Map<String, List<Report>> reports = new HashMap<String, List<Report>>(); // "gid/draw" -> reports
	private final Map<String, String> aliases = new HashMap<String, String>(); // uuid -> alias
	private final Random random = new Random();

	private GameServer(int port, Path dealsFile) throws IOException {
		for (String line : Files.readAllLines(dealsFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			// Fields are split on single spaces, so a double space makes an empty field, the count
			// is no longer 4, and the line is rejected.
			String[] f = line.trim().split(" ");
			if (f.length != 4)
				throw new IOException("bad deal line in " + dealsFile + ": " + line);
			// A non-numeric gid throws NumberFormatException rather than IOException. A repeated
			// gid replaces the earlier fields but keeps the earlier position in gids.
			deals.put(Integer.valueOf(f[0]), f);
		}
		if (deals.isEmpty())
			throw new IOException("no deals in " + dealsFile);
		gids = new ArrayList<Integer>(deals.keySet());
		// Bound to loopback only, so only clients on the same machine can connect.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				GameServer.this.handle(ex);
			}
		});
		http.start();
	}

	/** Starts on port (0 = any free port) with the deals of the "gameserver.deals" file. */
	public static GameServer start(int port) throws IOException {
		return start(port, Paths.get(System.getProperty("gameserver.deals", "stubs/gameserver/deals.txt")));
	}

	public static GameServer start(int port, Path dealsFile) throws IOException {
		return new GameServer(port, dealsFile);
	}

	/**
	 * Gives the real port when the server was started on port 0.
	 */
	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Arguments: port [deals file]. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: GameServer <port> [deals file]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		GameServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("Stand-in game server on port " + server.getPort() + ", " + server.deals.size() + " deals");
	}

	private void handle(HttpExchange ex) throws IOException {
		// Kept raw and undecoded, so checkSigned hashes exactly the text that was sent.
		String query = ex.getRequestURI().getRawQuery();
		int status = 200;
		String body;
		try {
			// Parsed before the path is checked, so a bad % escape gives 400 even on an unknown
			// path.
			Map<String, String> p = params(query);
			switch (ex.getRequestURI().getPath()) {
			case "/Solitaire/VerifiedA.php":
				body = deal(checkSigned(query, p));
				break;
			case "/Solitaire/ReportStatsA.php":
				body = report(checkSigned(query, p));
				break;
			case "/Solitaire/getTime.php":
				body = "<string>" + System.currentTimeMillis() / 1000 + "</string>";
				break;
			case "/Solitaire/CreateAlias.php":
				// Needs no signature; a missing "a" reaches alias as null and gets "ERR M".
				body = alias(need(p, "u"), p.get("a"));
				break;
			default:
				throw new Refused(404);
			}
		} catch (Refused e) {
			status = e.status;
			body = "ERR";
		} catch (RuntimeException e) { // missing or malformed parameter
			status = 400;
			body = "ERR";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// XML answers start with "<"; OK and ERR answers are sent as plain text.
		ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/xml" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String deal(Map<String, String> p) {
		int draw = drawMode(p.get("d"));
		String c = p.get("c");
		// A date picks the deal of the day and "g" is ignored: the epoch day mod the deal count
		// indexes gids, and floorMod keeps dates before 1970 non-negative. With 3 deals,
		// 1970-01-05 (day 4) gives index 1.
		int g = c != null ? gids.get(Math.floorMod(parseDate(c).toEpochDay(), gids.size()))
				: Integer.parseInt(need(p, "g"));
		// Asks for a random deal.
		if (g == 0)
			g = gids.get(random.nextInt(gids.size()));
		String[] deal = deals.get(g);
		if (deal == null)
			throw new Refused(404);
		// Read only after the lookup, so an unknown gid gives 404 before a missing statRows gives
		// 400.
		int rows = Integer.parseInt(need(p, "statRows"));
		List<Report> all = reports.getOrDefault(g + "/" + draw, List.of());
		List<Report> firstPlays = new ArrayList<Report>();
		for (Report r : all) {
			if (r.firstPlay)
				firstPlays.add(r);
		}
		// Draw 1 takes field 2 of the deal line and draw 3 takes field 3.
		return "<deal><id>" + g + "</id><deck>" + deal[1] + "</deck><solution>" + deal[draw == 1 ? 2 : 3] + "</solution>"
				+ board("scores", all, BY_SCORE, rows) + board("bestmoves", all, BY_MOVES, rows)
				+ board("firstplayscores", firstPlays, BY_SCORE, rows) + "</deal>";
	}

	/** The rows of one board: each player's best report, ranked, at most rows of them. */
	private String board(String tag, List<Report> list, Comparator<Report> order, int rows) {
		// Sorting a copy best-first means the first report seen for a uuid is that player's best
		// one. With rows 0 the loop stops at once; a negative value never matches, so every player
		// is listed.
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		Set<String> seen = new HashSet<String>();
		List<Report> sorted = new ArrayList<Report>(list);
		Collections.sort(sorted, order);
		for (Report r : sorted) {
			if (seen.size() == rows)
				break;
			if (!seen.add(r.uuid))
				continue;
			// Players without an alias show as ".".
			sb.append("<i><alias>").append(aliases.getOrDefault(r.uuid, ".")).append("</alias><score>").append(r.score)
					.append("</score><moves>").append(r.moves).append("</moves><time>").append(r.time).append("</time></i>");
		}
		return sb.append("</").append(tag).append(">").toString();
	}

	private String report(Map<String, String> p) {
		// Here the draw mode comes from "n", not "d". The gid goes through parseInt, so "007" and
		// "7" share one key.
		String key = Integer.parseInt(need(p, "g")) + "/" + drawMode(p.get("n"));
		List<Report> list = reports.get(key);
		if (list == null) {
			list = new ArrayList<Report>();
			reports.put(key, list);
		}
		// The arguments are all read before add, so a missing field stores no report, though the
		// empty list may already be in the map. Only "1" marks a first play.
		list.add(new Report(need(p, "a"), Integer.parseInt(need(p, "s")), Integer.parseInt(need(p, "m")),
				Integer.parseInt(need(p, "t")), "1".equals(p.get("f"))));
		return "OK";
	}

	private String alias(String uuid, String alias) {
		// The trimmed form is what gets stored.
		if (alias == null || (alias = alias.trim()).isEmpty())
			return "ERR M";
		// Allows 1 to 30 characters: Unicode letters and digits, space, underscore and hyphen.
		if (!alias.matches("[\\p{L}\\p{N} _-]{1,30}"))
			return "ERR B";
		// Taken means taken by another uuid, ignoring case; a player may re-set their own alias
		// with a different case.
		for (Map.Entry<String, String> e : aliases.entrySet())
			if (!e.getKey().equals(uuid) && e.getValue().equalsIgnoreCase(alias))
				return "ERR D";
		aliases.put(uuid, alias);
		return "OK " + alias;
	}

	private static int drawMode(String d) {
		// A null or non-numeric value throws NumberFormatException, which handle turns into 400.
		int draw = Integer.parseInt(d);
		if (draw != 1 && draw != 3)
			throw new IllegalArgumentException("draw " + d);
		return draw;
	}

	/** yyyy-MM-dd or yyyyMMdd. */
	private static LocalDate parseDate(String c) {
		return LocalDate.parse(c, c.length() == 8 ? DateTimeFormatter.BASIC_ISO_DATE : DateTimeFormatter.ISO_LOCAL_DATE);
	}

	/** The parameters, if the query's signature is the MD5 of everything before "&signature=". */
	private static Map<String, String> checkSigned(String query, Map<String, String> p) {
		// Uses the last marker, so the signature must end the query and any earlier "&signature="
		// counts as signed text. For example, "g=5&d=1&signature=" must be followed by the MD5 of
		// "g=5&d=1".
		int i = query == null ? -1 : query.lastIndexOf(SIGNATURE);
		if (i < 0 || !md5(query.substring(0, i)).equalsIgnoreCase(query.substring(i + SIGNATURE.length())))
			throw new Refused(403);
		return p;
	}

	/** Hex MD5 of the UTF-8 bytes, 32 lowercase digits. */
	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// Treats the digest as positive, and %032x pads it with leading zeros to 32 digits.
			return String.format("%032x", new BigInteger(1, d));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null)
			throw new IllegalArgumentException("missing " + name);
		return v;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return p;
	}
}

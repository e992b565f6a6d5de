package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The stand-in game server answers the app's four requests, reached as a proxy the way the app reaches it. */
public class GameServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		File deals = tmp.newFile("deals.txt");
		Files.writeString(deals.toPath(), "# gid deck sol1 sol3\n7 " + "Q3".repeat(52) + " CB1000 CB3111\n9 " + "K1".repeat(52) + " 222 333\n");
		server = GameServer.start(0, deals.toPath());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Status code and body of a GET to http://x.<host>.example/Solitaire/<path>, signed when asked. */
	private String get(String host, String path, boolean signed) throws Exception {
		int q = path.indexOf('?');
		String url = "http://x." + host + ".example/Solitaire/" + path + (signed ? "&signature=" + GameServer.md5(path.substring(q + 1)) : "");
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getPort()));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		int code = c.getResponseCode();
		try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
			return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String deal(String params) throws Exception {
		return get("gameserver", "VerifiedA.php?&v=0" + params + "&z=1&statRows=1&statTabs=3&b=1", true);
	}

	@Test
	public void dealsByNumberAndByDayWithTheDrawModesSolution() throws Exception {
		assertTrue(deal("&d=3&g=9").startsWith("200 <deal><id>9</id><deck>K1K1"));
		assertTrue(deal("&d=3&g=9").contains("<solution>333</solution><scores></scores><bestmoves></bestmoves><firstplayscores></firstplayscores></deal>"));
		assertTrue(deal("&d=1&g=7").contains("<solution>CB1000</solution>"));
		assertTrue(deal("&d=1&g=0").matches("200 <deal><id>[79]</id>.*"));
		String daily = deal("&d=1&g=0&c=2026-12-17").substring(0, 20);
		assertEquals(daily, deal("&d=3&g=0&c=20261217").substring(0, 20));
		assertEquals(daily.contains("<id>7<") ? "<id>9<" : "<id>7<", deal("&d=1&g=0&c=2026-12-18").substring(10, 16));
		assertEquals("404 ERR", deal("&d=1&g=8"));
		assertEquals("403 ERR", get("gameserver", "VerifiedA.php?&v=0&d=1&g=7&statRows=1&signature=0123", false));
	}

	@Test
	public void reportsRankInTheBoardsOfTheirDealAndDrawMode() throws Exception {
		get("alias-server", "CreateAlias.php?&u=u1&a=Ann", false);
		assertEquals("200 OK", get("gameserver", "ReportStatsA.php?&g=7&m=90&t=30&a=u1&u=0&h=0&s=600&n=3&f=1&v=0", true));
		get("gameserver", "ReportStatsA.php?&g=7&m=80&t=25&a=u2&u=0&h=0&s=500&n=3&f=0&v=0", true);
		get("gameserver", "ReportStatsA.php?&g=7&m=10&t=25&a=u3&u=0&h=0&s=900&n=1&f=1&v=0", true);
		assertTrue(deal("&d=3&g=7").endsWith("<scores><i><alias>Ann</alias><score>600</score><moves>90</moves><time>30</time></i></scores>"
				+ "<bestmoves><i><alias>.</alias><score>500</score><moves>80</moves><time>25</time></i></bestmoves>"
				+ "<firstplayscores><i><alias>Ann</alias><score>600</score><moves>90</moves><time>30</time></i></firstplayscores></deal>"));
		assertEquals("403 ERR", get("gameserver", "ReportStatsA.php?&g=7&m=1&t=25&a=u1&s=9&n=3&f=1&v=0&signature=00", false));
	}

	@Test
	public void serverTimeIsThisMachinesEpochSeconds() throws Exception {
		String time = get("dailyserver", "getTime.php", false);
		long seconds = Long.parseLong(time.substring("200 <string>".length(), time.indexOf("</string>")));
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 5);
	}

	@Test
	public void aliasesAreUniqueAndChecked() throws Exception {
		assertEquals("200 OK Ann B", get("alias-server", "CreateAlias.php?&u=u1&a=Ann+B", false));
		assertEquals("200 ERR D", get("alias-server", "CreateAlias.php?&u=u2&a=ann%20b", false));
		assertEquals("200 OK Ann-C", get("alias-server", "CreateAlias.php?&u=u1&a=Ann-C", false));
		assertEquals("200 OK Ann B", get("alias-server", "CreateAlias.php?&u=u2&a=Ann+B", false));
		assertEquals("200 ERR M", get("alias-server", "CreateAlias.php?&u=u2&a=", false));
		assertEquals("200 ERR B", get("alias-server", "CreateAlias.php?&u=u2&a=%3Cb%3E", false));
	}
}

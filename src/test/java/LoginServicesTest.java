import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.List;
import java.lang.reflect.Field;
import java.net.InetAddress;

import org.junit.Test;

import sco.tta12.utils.TTAProperties;

/** LoginApp's logins of UNIX users and administrators, and with load distribution, against the server stand-in. */
public class LoginServicesTest extends BrowserTest {
	static final String FRED = ".../_ens/o=Example/ou=Sales/cn=Fred Bloggs";
	/**
	 * The hint shown when the user has no load object and logs in to this server.
	 */
	static final String NO_LOAD_OBJECT = "You have no home server: logging in here.";

	/** the page that the login page sends the browser to in StateFrame, with the server's address and the user's name */
	private String bootstrap(String address, String user) {
		// The user's name is sent URL-encoded, so spaces become '+' and '/' and '=' become %2F and
		// %3D.
		return "showDocument StateFrame http://" + address + ":" + m_webPort
			+ "/java/../cgi-bin/ttawebtop.cgi/?action=bootstrap&un=" + user + "&ts=";
	}

	@Test
	public void unixUserLogsInToTheOrganisationsWebtop() throws Exception {
		server("");
		openLogin("--", "SmartIconHost", "ASADPort=" + m_asadPort, "ObjectCount=1");
		login("jdoe", "unix");
		// The UNIX user's name and the organisation's webtop both appear URL-encoded in the tray's
		// page address.
		assertTrue(await("showDocument _self ").contains("user=...%2F_dns%2Ftta.example%2F_user%2Fjdoe&webtop=...%2F_ens%2Fo%3DExample&"));
		assertEquals("Text Editor", awaitTray().IconDisplayName(0));
	}

	@Test
	public void administratorsTrayShowsTheLicenceWarning() throws Exception {
		server("");
		openLogin("--", "SmartIconHost", "ASADPort=" + m_asadPort, "ObjectCount=3");
		login("Jane Smith", "secret");
		// Only the administrator's login is sent to the licence page in DisplayFrame; Fred's login
		// below must show nothing there.
		assertEquals("showDocument DisplayFrame http://localhost:" + m_webPort
			+ "/cgi-bin/ttalicense.cgi/?mode=evaluation&expired=yes&daysleft=5", await("showDocument DisplayFrame"));
		closeBrowser();
		openLogin("--", "SmartIconHost", "ASADPort=" + m_asadPort, "ObjectCount=2");
		login(FRED, "sales");
		awaitTray();
		assertNotPrinted("showDocument DisplayFrame");
	}

	@Test
	public void loginStoresTheMSTSCLocation() throws Exception {
		server("");
		openLogin();
		login(FRED, "sales");
		Field location = TTAProperties.class.getDeclaredField("s_MSTSCLoc");
		location.setAccessible(true);
		// Polls the static field for up to 500 tries of 20 ms, about ten seconds, since it is set
		// after the login completes.
		for (int tries = 0; tries < 500 && location.get(null) == null; tries++) {
			Thread.sleep(20);
		}
		assertEquals("../mstsc/msrdp.cab", location.get(null));
	}

	@Test
	public void sharedNameIsChosenThenSentToItsServer() throws Exception {
		server("loaddistribution");
		openLogin();
		login("Fred Bloggs", "");
		List list = (List) find(List.class).elementAt(0);
		for (int tries = 0; tries < 500 && list.getItemCount() < 2; tries++) {
			Thread.sleep(20);
		}
		int sales = list.getItem(0).endsWith("ou=Sales)") ? 0 : 1;
		choose(list, sales);
		click((java.awt.Component) find(java.awt.Button.class).elementAt(0));
		await(bootstrap("localhost", "...%2F_ens%2Fo%3DExample%2Fou%3DSales%2Fcn%3DFred+Bloggs"));
		awaitText(label(0), NO_LOAD_OBJECT);
		closeBrowser();
		openLogin();
		login("Fred Bloggs", "");
		awaitText(label(0), SHARED_NAME);
		// A name typed while the list is showing is sent as it stands instead of a choice from the
		// list.
		login("Nobody", "");	// typed over the list
		await(bootstrap("localhost", "Nobody"));
	}

	@Test
	public void userWithoutALoadObjectLogsInHere() throws Exception {
		server("loaddistribution");
		String[][] cases = { // the name typed, the user name sent on, the hint
			{ "Nobody", "Nobody", NO_LOAD_OBJECT },
			{ "", "...%2F_anon%2Fanon0", "Your home server could not be found: logging in here." } };
		for (int i = 0; i < cases.length; i++) {
			openLogin();
			login(cases[i][0], "");
			await(bootstrap("localhost", cases[i][1]));
			awaitText(label(0), cases[i][2]);
			closeBrowser();
		}
	}

	@Test
	public void pagesUserLogsInHereAndIsLaterSentHere() throws Exception {
		server("loaddistribution");
		openLogin("name_edit_text=Jane%20Smith");
		LoginApp app = (LoginApp) find(LoginApp.class).elementAt(0);
		Thread.sleep(300);
		// After 300 ms the thread is still alive, because downloading waits until the user is
		// known to belong to this server.
		assertTrue(app.m_Thread.isAlive());	// no download before the user is known to belong here
		login("Jane Smith", "secret");
		await("showDocument _self ");
		app.m_Thread.join(10000);
		assertFalse(app.m_Thread.isAlive());
		closeBrowser();
		openLogin();
		login("Jane Smith", "");
		// On the later login this server is the user's home, so the bootstrap page is addressed by
		// its numeric IP address rather than "localhost".
		await(bootstrap(InetAddress.getByName("localhost").getHostAddress(), "Jane+Smith"));
	}
}

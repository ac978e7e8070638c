import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;

import sco.tta12.utils.DELoader;

/** LoginApp in the browser stand-in against the server stand-in. */
public class LoginTest extends BrowserTest {
	/**
	 * The hint after a login starts with this, followed by the person's common name.
	 */
	static final String WELCOME = "Welcome, ";

	@Before
	public void startServer() throws Exception {
		server("");
	}

	@Test
	public void loginPageShowsServerFieldsAndSecurityHint() throws Exception {
		openLogin("name_edit_text=Fred%20Bloggs");
		assertEquals(InetAddress.getLocalHost().getHostName(), label(6).getText());
		assertEquals("Fred Bloggs", ((TextField) find(TextField.class).elementAt(0)).getText());
		assertEquals("", ((TextField) find(TextField.class).elementAt(1)).getText());
		assertEquals("Enter your name and password. The connection is not encrypted.", label(0).getText());
	}

	@Test
	public void anonymousNameEditTextLeavesTheNameEmpty() throws Exception {
		// The anonymous name is not put in the name field.
		openLogin("name_edit_text=.../_anon/anon0");
		assertEquals("", ((TextField) find(TextField.class).elementAt(0)).getText());
	}

	@Test
	public void pageOfAnotherReleaseGoesToTheEntryPage() throws Exception {
		// A page of another release goes to the entry page before any text field is made.
		openLogin("TTAVersion=1.1");
		assertEquals("showDocument _top http://localhost:" + m_webPort + "/index.html", await("showDocument"));
		assertEquals(0, find(TextField.class).size());
	}

	@Test
	public void personLogsInToTheTargetFrame() throws Exception {
		openLogin("TargetFrame=WebtopFrame");
		Label hint = label(0);
		login("Jane Smith", "secret");
		String shown = await("showDocument WebtopFrame http://localhost:" + m_webPort + "/cgi-bin/ttawebtop.cgi/?action=lightwebtop&user=");
		// The whole address is the failure message, so a mismatch shows what was sent.
		assertTrue(shown, shown.contains("user=...%2F_ens%2Fo%3DExample%2Fcn%3DJane+Smith&"));
		assertEquals(WELCOME + "cn=Jane Smith", hint.getText());
	}

	@Test
	public void failedLoginMarksItAndLetsTheUserTryAgain() throws Exception {
		openLogin();
		String[][] failures = { { "Jane Smith", "wrong" }, { "Nobody", "secret" } };
		for (int i = 0; i < failures.length; i++) {
			login(failures[i][0], failures[i][1]);
			awaitText(label(0), "Login failed: check your name and password, and try again.");
			assertTrue(label(1).isVisible());
			assertTrue(((Button) find(Button.class).elementAt(0)).isEnabled());
			// The hint is cleared so that the next awaitText sees the new failure's text rather
			// than the previous one.
			label(0).setText("");
		}
		login("Jane Smith", "secret");
		await("showDocument _self ");
	}

	@Test
	public void sharedNameListsTheCandidatesToChooseFrom() throws Exception {
		openLogin();
		login("Fred Bloggs", "support");
		awaitText(label(0), SHARED_NAME);
		List list = (List) find(List.class).elementAt(0);
		assertEquals(2, list.getItemCount());
		int support = list.getItem(0).equals("cn=Fred Bloggs (o=Example,ou=Support)") ? 0 : 1;
		assertEquals("cn=Fred Bloggs (o=Example,ou=Sales)", list.getItem(1 - support));
		choose(list, support);
		// After the choice, the name field's text is sent as the name, with Support's password.
		login(((TextField) find(TextField.class).elementAt(0)).getText(), "support");
		assertTrue(await("showDocument _self ").contains("ou%3DSupport%2Fcn%3DFred+Bloggs&"));
		closeBrowser();
		create("cn=Fred Bloggs", "1002");	// a candidate whose name has no '/'
		openLogin();
		login("Fred Bloggs", "support");
		awaitText(label(0), SHARED_NAME);
		assertEquals(3, ((List) find(List.class).elementAt(0)).getItemCount());
		login("Jane Smith", "secret");	// typed over the list
		assertTrue(await("showDocument _self ").contains("cn%3DJane+Smith&"));
	}

	@Test
	public void fullNameLogsIn() throws Exception {
		openLogin();
		login(".../_ens/o=Example/ou=Sales/cn=Fred Bloggs", "sales");
		assertTrue(await("showDocument _self ").contains("ou%3DSales%2Fcn%3DFred+Bloggs&"));
	}

	@Test
	public void laterLoginPageResumesTheSession() throws Exception {
		openLogin();
		login("Jane Smith", "secret");
		await("showDocument _self ");
		openLogin();
		// The second login page finds the session already authenticated and moves on without a new
		// login.
		assertTrue(await("showDocument _self ").contains("user=...%2F_ens%2Fo%3DExample%2Fcn%3DJane+Smith&"));
	}

	@Test
	public void portWithoutAServerGoesToTheEntryPage() throws Exception {
		// The ASAD port points at the web server instead, so no ASAD reply comes and the page goes
		// to the entry page with the _self target.
		String[] page = { "LoginApp", "ASADPort=" + m_webPort };
		browse(page);
		assertEquals("showDocument _self http://localhost:" + m_webPort + "/index.html", await("showDocument"));
	}

	@Test
	public void displayPartDownloadsThenTheThreadEnds() throws Exception {
		openLogin();
		LoginApp app = (LoginApp) find(LoginApp.class).elementAt(0);
		// Waits up to ten seconds for the page's download thread, which must end once the loader
		// reports it is done.
		app.m_Thread.join(10000);
		assertFalse(app.m_Thread.isAlive());
		assertTrue(DELoader.LoadDone());
	}
}

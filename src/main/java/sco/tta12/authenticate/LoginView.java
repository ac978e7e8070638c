package sco.tta12.authenticate;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

/**
 * The login form below the banner: the server's name, the name and password fields, the candidates
 * of a name several users have, the hint with the mark of a failed login, and the login button.
 */
public class LoginView extends Panel {
	private ILoginViewOwner m_owner;
	private String m_serverHost;
	private Image m_banner;
	private TextField m_name = new TextField(24);
	private TextField m_password = new TextField(24);
	private List m_candidates = new List(3, false);
	private Button m_login = new Button("Log In");
	private Label m_bad = new Label("X");
	private Label m_hint = new Label();

	public LoginView(ILoginViewOwner owner, String serverHost) {
		m_owner = owner;
		m_serverHost = serverHost;
	}

	/** false when the banner could not be loaded */
	public boolean init() {
		m_banner = m_owner.getImage("../images/banner.gif");
		MediaTracker tracker = m_owner.getMediaTracker();
		tracker.addImage(m_banner, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {}
		String name = m_owner.getParameter("name_edit_text");
		m_name.setText(name == null ? "" : name);
		m_password.setEchoChar('*');
		m_bad.setForeground(Color.red);
		m_bad.hide();

		Panel form = new Panel(new GridLayout(0, 2, 4, 4));
		form.add(new Label("Server:"));
		form.add(new Label(m_serverHost));
		form.add(new Label("Name:"));
		form.add(m_name);
		form.add(new Label("Password:"));
		form.add(m_password);
		form.add(new Label());
		form.add(m_candidates);
		form.add(new Label());
		form.add(m_login);
		Panel status = new Panel(new BorderLayout());
		status.add("West", m_bad);
		status.add("Center", m_hint);
		setLayout(new BorderLayout());
		add("Center", form);
		add("South", status);
		return !tracker.isErrorAny();
	}

	public Insets insets() {
		return new Insets(m_banner == null ? 0 : Math.max(0, m_banner.getHeight(this)), 0, 0, 0);
	}

	public void paint(Graphics g) {
		if (m_banner != null) {
			g.drawImage(m_banner, 0, 0, this);
		}
	}

	public boolean action(Event e, Object arg) {
		if (e.target == m_login || e.target == m_password) {	// the button, or Enter in the password
			setButtonState("login", true);
			m_owner.buttonClick("login");
			return true;
		}
		return false;
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.LIST_SELECT && e.target == m_candidates) {
			m_name.setText(m_candidates.getSelectedItem());	// the chosen candidate is the name to log in
			return true;
		}
		return super.handleEvent(e);
	}

	public void showHint(String hint) {
		m_hint.setText(hint);
	}

	public String getUsername() {
		return m_name.getText();
	}

	public String getPassword() {
		return m_password.getText();
	}

	public void showBadAuthentication() {
		m_bad.show();
		validate();
	}

	public void hideBadAuthentication() {
		m_bad.hide();
		validate();
	}

	public void setList(Enumeration candidates) {
		m_candidates.removeAll();
		while (candidates.hasMoreElements()) {
			m_candidates.add((String) candidates.nextElement());
		}
	}

	/** a busy button cannot be pressed */
	public void setButtonState(String button, boolean busy) {
		if ("login".equals(button)) {
			m_login.setEnabled(!busy);
		}
	}
}

import sco.tta12.query.XFNName;

/** The login service's entry for a name: its value "result" holds the full names of the users it matches. */
public class LoginXFNName extends XFNName {
	public LoginXFNName(String name) {
		super("_service/sco/tta/login/" + name, 0);
	}
}

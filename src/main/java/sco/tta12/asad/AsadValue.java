package sco.tta12.asad;

/** One value of an attribute, with its locale and syntax. */
public class AsadValue {
	private int m_locale;
	private int m_syntax;
	private AsadBinary m_value;

	public void locale(int locale) {
		m_locale = locale;
	}

	public void syntaxatom(int syntax) {
		m_syntax = syntax;
	}

	public void value(AsadBinary value) {
		m_value = value;
	}

	public AsadBinary value() {
		return m_value;
	}
}

package sco.tta12.asad;

import java.nio.charset.StandardCharsets;

/** An attribute value as the server holds it: bytes, here UTF-8 text. */
public class AsadBinary {
	private byte[] m_bytes;

	public AsadBinary(String s) {
		m_bytes = s.getBytes(StandardCharsets.UTF_8);
	}

	public String toUTF8String() {
		return new String(m_bytes, StandardCharsets.UTF_8);
	}

	public int toInteger() throws NumberFormatException {
		return Integer.parseInt(toUTF8String().trim());
	}
}

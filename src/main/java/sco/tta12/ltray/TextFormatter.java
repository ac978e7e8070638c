package sco.tta12.ltray;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/** Draws the icons' labels on one line, in one font and colour, centred upright and left-justified or centred. */
public class TextFormatter {
	public static final int CENTRE = 6;
	private Font m_font;
	private Color m_color;
	private int m_justification;

	public void setFont(Font font) {
		m_font = font;
	}

	public void setColor(Color color) {
		m_color = color;
	}

	public void setJustification(int justification) {
		m_justification = justification;
	}

	public void draw(Graphics g, String text, Rectangle r) {
		g.setFont(m_font);
		g.setColor(m_color);
		FontMetrics fm = g.getFontMetrics();
		int x = r.x + (m_justification == CENTRE ? (r.width - fm.stringWidth(text)) / 2 : 0);
		g.drawString(text, x, r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
	}
}

/*
 * An icon gets its settings in init, and gets its object by number from the webtop lookup that
 * icons of one view context share. Painting fills the inner area with the background image or
 * colour, bevels the border, then places icon and label by the attach setting; a press shows the
 * open icon and a release launches the object.
 */
package sco.tta12.ltray;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;

import sco.tta12.asad.AsadValue;
import sco.tta12.datastore.DOOrgType;
import sco.tta12.transport.PageResolve;
import sco.tta12.transport.Transport;
import sco.tta12.transport.ViewContext;
import sco.tta12.utils.StringUtils;

/** One object of the webtop in the tray: border, background, icon and label; a press then release launches it. */
public class SmartIcon extends Canvas {
	private static IconNotify s_notify;	// the webtop of the last tray's view, which all its icons share
	public IconNotify m_notify;
	public boolean fMouseDown;
	private IIconHost m_host;
	private TextFormatter m_formatter;
	private boolean m_showLabel;
	private boolean m_showIcon;
	private int m_attachLabelTo;
	private int m_iconSize;
	private Color m_topShadow;
	private Color m_bottomShadow;
	private Color m_bgColor;
	private String m_targetFrame;
	private int m_borderWidth;
	private int m_iconToLabelGap;
	private DOOrgType m_object;
	private Image[] m_images = new Image[3];	// object background, icon, open icon

	/** shows the webtop's object at that number; NoSuchElementException when there is none */
	public void init(IIconHost host, TextFormatter formatter, boolean showLabel, boolean showIcon, int attachLabelTo,
			int iconSize, Color topShadow, Color bottomShadow, Color bgColor, String targetFrame, int borderWidth,
			int iconToLabelGap, Transport transport, ViewContext vc, int objectNumber) throws NoSuchElementException {
		m_host = host;
		m_formatter = formatter;
		m_showLabel = showLabel;
		m_showIcon = showIcon;
		m_attachLabelTo = attachLabelTo;
		m_iconSize = iconSize;
		m_topShadow = topShadow;
		m_bottomShadow = bottomShadow;
		m_bgColor = bgColor;
		m_targetFrame = targetFrame;
		m_borderWidth = borderWidth;
		m_iconToLabelGap = iconToLabelGap;
		// A tray for another view context replaces the shared lookup, whose constructor waits for
		// its lookup replies.
		if (s_notify == null || !s_notify.isFor(vc)) {
			s_notify = new IconNotify(vc);
		}
		m_notify = s_notify;
		// Throws for a number out of range or one that names no object; the settings above stay
		// set even then.
		m_object = m_notify.getObject(objectNumber);
	}

	private String value(String attribute) {
		AsadValue v = m_object == null ? null : m_object.value(attribute);	// null before init
		return v == null ? null : v.value().toUTF8String();
	}

	public String getImageName() {
		return value("icon");
	}

	/** the image of an object that names none */
	public String getFallbackImageName() {
		return "default";
	}

	public String getSortName() {
		return value("name");
	}

	public String getFullName() {
		return m_object.getQualifiedName().getFullName();
	}

	public void setImages(Image[] images) {
		m_images = images;
	}

	public void paint(Graphics g) {
		Dimension d = size();
		int b = m_borderWidth;
		// The inner area leaves out the border on both sides: a 50 by 60 icon with border 2 leaves
		// 46 by 56.
		int w = d.width - 2 * b;
		int h = d.height - 2 * b;
		if (m_images[0] != null) {
			g.drawImage(m_images[0], b, b, w, h, this);
		} else {
			g.setColor(m_bgColor);
			g.fillRect(b, b, w, h);
		}
		// Each pass draws a one-pixel ring i pixels in: top and left in the top shadow, bottom and
		// right in the bottom shadow.
		for (int i = 0; i < b; i++) {	// raised
			g.setColor(m_topShadow);
			g.drawLine(i, i, d.width - 1 - i, i);
			g.drawLine(i, i, i, d.height - 1 - i);
			g.setColor(m_bottomShadow);
			g.drawLine(i, d.height - 1 - i, d.width - 1 - i, d.height - 1 - i);
			g.drawLine(d.width - 1 - i, i, d.width - 1 - i, d.height - 1 - i);
		}

		// the label is attached to the icon's right, bottom, left or top
		int s = m_showIcon ? m_iconSize : 0;
		// The gap counts only when both icon and label are shown; a hidden icon takes no room.
		int gap = m_showIcon && m_showLabel ? m_iconToLabelGap : 0;
		Rectangle icon, label;
		// 0: icon top-centre, label below; 2: icon bottom-centre, label above; 3: icon right,
		// label left; other values: icon left, label right. With w 46 and s 32, case 0 puts the
		// icon at x 7.
		switch (m_attachLabelTo) {
			case 0:
				icon = new Rectangle((w - s) / 2, 0, s, s);
				label = new Rectangle(0, s + gap, w, h - s - gap);
				break;
			case 2:
				icon = new Rectangle((w - s) / 2, h - s, s, s);
				label = new Rectangle(0, 0, w, h - s - gap);
				break;
			case 3:
				icon = new Rectangle(w - s, (h - s) / 2, s, s);
				label = new Rectangle(0, 0, w - s - gap, h);
				break;
			default:
				icon = new Rectangle(0, (h - s) / 2, s, s);
				label = new Rectangle(s + gap, 0, w - s - gap, h);
				break;
		}
		// While pressed, the open icon shows if there is one.
		Image image = fMouseDown && m_images[2] != null ? m_images[2] : m_images[1];
		if (m_showIcon && image != null) {
			g.drawImage(image, b + icon.x, b + icon.y, s, s, this);
		}
		if (m_showLabel && getSortName() != null) {
			// Shifted by the border, as the layout is relative to the inner area.
			label.translate(b, b);
			m_formatter.draw(g, getSortName(), label);
		}
	}

	public boolean mouseEnter(Event e, int x, int y) {
		m_host.showStatus(getSortName());
		return true;
	}

	public boolean mouseExit(Event e, int x, int y) {
		m_host.exitedIcon();
		return true;
	}

	public boolean mouseDown(Event e, int x, int y) {
		fMouseDown = true;
		repaint();
		return true;
	}

	/** launches the object: its launch page in the target frame */
	public boolean mouseUp(Event e, int x, int y) {
		// Only a release after a press on this icon launches it.
		if (fMouseDown) {
			fMouseDown = false;
			repaint();
			try {
				// The page is the webtop script with action=launch, the escaped full name and a
				// timestamp, resolved against the applet's code base; a malformed URL launches
				// nothing.
				m_host.showDocument(new URL(m_host.getApplet().getCodeBase(), PageResolve.getWebtopScript(
					"action=launch&object=" + StringUtils.unicodeToURL(getFullName()))), m_targetFrame);
			} catch (MalformedURLException ex) {}
		}
		return true;
	}
}

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;

import sco.tta12.awtoutofplace.DENameMapper;
import sco.tta12.i18nstr.LocaleMapper;
import sco.tta12.i18nstr.StringManager;
import sco.tta12.ltray.IIconHost;
import sco.tta12.ltray.SmartIcon;
import sco.tta12.ltray.TextFormatter;
import sco.tta12.query.XFNName;
import sco.tta12.transport.PageResolve;
import sco.tta12.transport.TTASocket;
import sco.tta12.transport.Transport;
import sco.tta12.transport.ViewContext;
import sco.tta12.utils.CompString;
import sco.tta12.utils.DELoader;
import sco.tta12.utils.Log;
import sco.tta12.utils.TTAProperties;
import sco.tta12.utils.TTAUtilities;
import sco.tta12.utils.Version;

public class SmartIconHost extends Applet implements Runnable, IIconHost {

	private Thread				m_thread;
	private Panel				m_panel;
	private String[]			m_args;
	private Transport			m_transport;
	private ViewContext			m_vc;
	private	SmartIcon			m_objects[];
	private	int					m_count;
	private MediaTracker		m_tracker;
	private TextFormatter		m_formatter;
	private int					m_mouseIn = -1;
	private String				m_whoIsLoggedInStr;
	
	private boolean				IconsAreLoaded = false;
	

	//Definition of Parameters
	public static final int LAYOUT_VERTICAL		= 0;
	public static final int LAYOUT_HORIZONTAL	= 1;

	/////////////////////////////

	private Image[]		m_Images;				// Icon and host images
	private int			m_nImgWidth;			// Image width
	private int			m_nImgHeight;			// Image height
	private boolean		m_fAllLoaded = false;	// All images loaded?
	private final int	NUM_IMAGES = 3;			// Images needed

	/////////////////////////////

	private int		m_ASADPort;
	private int		m_ObjectNumber;
	private int		m_ObjectCount		= 1;
	private int		m_IconSize			= 32;
	private int		m_ObjectWidth		= 100;
	private int		m_ObjectHeight		= 34;
	private int		m_LayoutStyle;
	private int		m_ObjectGap			= 10;
	private int		m_TopMargin;
	private int		m_BottomMargin;
	private int		m_LeftMargin;
	private int		m_RightMargin;
	private int		m_BorderWidth		= 1;
	private String	m_IconTheme			= "standard";
	private String	m_TargetFrame		= "DisplayFrame";
	private int		m_IconToLabelGap	= 8;
	private boolean	m_ShowLabel			= true;
	private boolean	m_ShowIcon			= true;
	private int		m_AttachLabelTo		= 1;
	private String	m_LabelFont			= "helvetica";
	private int		m_LabelFontSize		= 12;
	private	boolean	fBold				= false;
	private boolean	fItalic				= false;
	private Color	m_LabelColor;
	private Color	m_ObjectTopShadow;
	private Color	m_ObjectBottomShadow;
	private Color	m_ObjectBgColor;
	private Color	m_HostBgColor;
	private String	m_ObjectBgImage;
	private String	m_HostBgImage;
	private int		m_HostBgImageX;
	private	int		m_HostBgImageY;
	private String	m_LoggedInAsFormat;

	//Definition of Parameter names, i.e. PARAM_xxx = "xxx");
	private static String	PARAM_ASADPort				= "ASADPort";
	private static String	PARAM_ObjectNumber			= "ObjectNumber";
	private static String	PARAM_ObjectCount			= "ObjectCount";
	private static String	PARAM_IconSize				= "IconSize";
	private static String	PARAM_ObjectWidth			= "ObjectWidth";
	private static String	PARAM_ObjectHeight			= "ObjectHeight";
	private static String	PARAM_LayoutStyle			= "LayoutStyle";
	private static String	PARAM_ObjectGap				= "ObjectGap";
	private static String	PARAM_TopMargin				= "TopMargin";
	private static String	PARAM_BottomMargin			= "BottomMargin";
	private static String	PARAM_LeftMargin			= "LeftMargin";
	private static String	PARAM_RightMargin			= "RightMargin";
	private static String	PARAM_BorderWidth			= "BorderWidth";
	private static String	PARAM_IconTheme				= "IconTheme";
	private static String	PARAM_TargetFrame			= "TargetFrame";
	private static String	PARAM_IconToLabelGap		= "IconToLabelGap";
	private static String	PARAM_ShowLabel				= "ShowLabel";
	private static String	PARAM_ShowIcon				= "ShowIcon";
	private static String	PARAM_AttachLabelTo			= "AttachLabelTo";
	private static String	PARAM_LabelFont				= "LabelFont";
	private static String	PARAM_LabelColor			= "LabelColor";
	private static String	PARAM_ObjectTopShadow		= "ObjectTopShadow";
	private static String	PARAM_ObjectBottomShadow	= "ObjectBottomShadow";
	private static String	PARAM_ObjectBgColor			= "ObjectBackgroundColor";
	private static String	PARAM_ObjectBgImage			= "ObjectBackgroundImage";
	private static String	PARAM_HostBgColor			= "HostBackgroundColor";
	private static String	PARAM_HostBgImage			= "HostBackgroundImage";
	private static String	PARAM_HostBgImageX			= "HostBackgroundImageXOffset";
	private static String	PARAM_HostBgImageY			= "HostBackgroundImageYOffset";
	private static String	PARAM_LoggedInAsFormat		= "LoggedInAsFormat";

	private static final String	LAYOUT_VERTICAL_STR		= "vertical";
	private static final String	LAYOUT_HORIZONTAL_STR	= "horizontal";
	private static final String	ICON_RIGHT_STR			= "iconright";
	private static final String	ICON_LEFT_STR			= "iconleft";
	private static final String	ICON_BOTTOM_STR			= "iconbottom";
	private static final String	ICON_TOP_STR			= "icontop";
	private static final String	BOLD					= "bold";
	private static final String	ITALIC					= "italic";
	private static final String	PLAIN					= "plain";

	private int flags;

	/**
	 * Reads applet parameters only when args is null; with any args array every lookup returns
	 * null, so each setting keeps its field default.
	 */
	String GetParameter(String name, String[] args) {

		if (args == null) {
			return getParameter(name);
		} else {
			return null; // We need to do something better in this case
		}

    }

    /**
     * Copies each applet parameter into its field, leaving the default in place when the parameter
     * is absent; init calls it before building the formatter and icons, which read these fields.
     */
    void GetParameters(String[] args) {

		String	param;

		// ASADPort
		param = GetParameter(PARAM_ASADPort, args);
		if (param != null)
		{
			// A missing or non-numeric port is only logged, and m_ASADPort stays 0.
			try {
				m_ASADPort = Integer.parseInt(param);
			}
			catch (NumberFormatException n) {
				Log.TTAVlog("SmartIconHost.GetParameters: bad port number");
			}
		} else {
			Log.TTAVlog("SmartIconHost.GetParameters: port number missing");
		}

		// ObjectNumber
		param = GetParameter(PARAM_ObjectNumber, args);
		if (param != null)
		{
			// The numeric parameters from here on are parsed without a catch, so a non-numeric
			// value throws NumberFormatException out of GetParameters and init.
			m_ObjectNumber = Integer.parseInt(param);
		}

		// ObjectCount
		param = GetParameter(PARAM_ObjectCount, args);
		if (param != null)
		{
			// ObjectCount becomes m_count in init and sets both the grid size and the number of
			// icons built.
			m_ObjectCount = Integer.parseInt(param);
		}

		// IconSize
		param = GetParameter(PARAM_IconSize, args);
		if (param != null)
		{
			m_IconSize = Integer.parseInt(param);
		}

		// ObjectWidth
		param = GetParameter(PARAM_ObjectWidth, args);
		if (param != null)
		{
			m_ObjectWidth = Integer.parseInt(param);
		}

		// ObjectHeight
		param = GetParameter(PARAM_ObjectHeight, args);
		if (param != null)
		{
			m_ObjectHeight = Integer.parseInt(param);
		}

		// LayoutStyle
		param = GetParameter(PARAM_LayoutStyle, args);
		if (param != null)
		{
			// Matching ignores case; any value other than the two layout words leaves the style at
			// its default of 0, vertical.
			param = param.toLowerCase();
			param.trim();
			if (param.equals(LAYOUT_VERTICAL_STR))
			{
				m_LayoutStyle = LAYOUT_VERTICAL;
			}
			else if (param.equals(LAYOUT_HORIZONTAL_STR))
			{
				m_LayoutStyle = LAYOUT_HORIZONTAL;
			}
		}

		// ObjectGap
		param = GetParameter(PARAM_ObjectGap, args);
		if (param != null)
		{
			m_ObjectGap = Integer.parseInt(param);
		}

		// TopMargin
		param = GetParameter(PARAM_TopMargin, args);
		if (param != null)
		{
			m_TopMargin = Integer.parseInt(param);
		}

		// BottomMargin
		param = GetParameter(PARAM_BottomMargin, args);
		if (param != null)
		{
			m_BottomMargin = Integer.parseInt(param);
		}

		// LeftMargin
		param = GetParameter(PARAM_LeftMargin, args);
		if (param != null)
		{
			m_LeftMargin = Integer.parseInt(param);
		}

		// RightMargin
		param = GetParameter(PARAM_RightMargin, args);
		if (param != null)
		{
			m_RightMargin = Integer.parseInt(param);
		}

		// BorderWidth
		param = GetParameter(PARAM_BorderWidth, args);
		if (param != null)
		{
			m_BorderWidth = Integer.parseInt(param);
		}

		// IconTheme
		param = GetParameter(PARAM_IconTheme, args);
		if (param != null)
		{
			m_IconTheme = param;
		}

		// TargetFrame
		param = GetParameter(PARAM_TargetFrame, args);
		if (param != null)
		{
			m_TargetFrame = param;
		}

		// IconToLabelGap
		param = GetParameter(PARAM_IconToLabelGap, args);
		if (param != null)
		{
			m_IconToLabelGap = Integer.parseInt(param);
		}

		// ShowLabel
		param = GetParameter(PARAM_ShowLabel, args);
		if (param != null)
		{
			param = param.toLowerCase();
			param.trim();
			// Only the word "true", in any case, enables the label; any other value disables it.
			m_ShowLabel = param.equals("true");
		}

		// ShowIcon
		param = GetParameter(PARAM_ShowIcon, args);
		if (param != null)
		{
			param = param.toLowerCase();
			param.trim();
			m_ShowIcon = param.equals("true");
		}

		// AttachLabelTo
		param = GetParameter(PARAM_AttachLabelTo, args);
		if (param != null)
		{
			// Codes stored: iconright 1, iconbottom 0, iconleft 3, icontop 2, and any other value
			// falls back to 1. Unlike LayoutStyle, this match is case sensitive.
			if (param.equals(ICON_RIGHT_STR))
			{
				m_AttachLabelTo = 1;
			}
			else if (param.equals(ICON_BOTTOM_STR))
			{
				m_AttachLabelTo = 0;
			}
			else if (param.equals(ICON_LEFT_STR))
			{
				m_AttachLabelTo = 3;
			}
			else if (param.equals(ICON_TOP_STR))
			{
				m_AttachLabelTo = 2;
			}
			else
			{
				m_AttachLabelTo = 1;
			}
		}

		// LabelFont
		param = GetParameter(PARAM_LabelFont, args);
		if (param != null)
		{
			int start, end, tmpLength = 0;
			String fontPart;
			int maxLength = param.length();

			// Splits the value on single spaces and reads at most four words. Style words set
			// flags, numbers set the size, and anything else becomes the font name. Example:
			// "helvetica bold 14" gives font "helvetica", bold, size 14; the last word has no
			// following space, so end becomes the length, 17.
			for(start=0; ((tmpLength < 4) && (start < maxLength)); start=(end+1), tmpLength++) {
				end = param.indexOf(" ", start);
				if (end == -1) {
					end =  maxLength;
				}

				fontPart = param.substring(start, end);
				if (BOLD.equalsIgnoreCase(fontPart)) {
					fBold = true;
				} else if (ITALIC.equalsIgnoreCase(fontPart)) {
					fItalic = true;
				} else if (PLAIN.equalsIgnoreCase(fontPart)) {
					// plain style needs no flag
				} else {
					try {
						m_LabelFontSize	= Integer.parseInt(fontPart);
					} catch (NumberFormatException e) {
						m_LabelFont	= fontPart;
					}
				}
			}
		}

		// LabelColor
		param = GetParameter(PARAM_LabelColor, args);
		if (param != null)
		{
			m_LabelColor = parseColor(param);
		} else {
			m_LabelColor = new Color(0, 0, 0);
		}

		// ObjectTopShadow
		param = GetParameter(PARAM_ObjectTopShadow, args);
		if (param != null)
		{
			m_ObjectTopShadow = parseColor(param);
		} else {
			m_ObjectTopShadow = new Color(255, 255, 255);
		}

		// ObjectBottomShadow
		param = GetParameter(PARAM_ObjectBottomShadow, args);
		if (param != null)
		{
			m_ObjectBottomShadow = parseColor(param);
		} else {
			m_ObjectBottomShadow = new Color(0, 0, 0);
		}

		// ObjectBackgroundColor
		param = GetParameter(PARAM_ObjectBgColor, args);
		if (param != null)
		{
			m_ObjectBgColor = parseColor(param);
		} else {
			m_ObjectBgColor = new Color(238, 238, 238);
		}

		// ObjectBackgroundImage
		param = GetParameter(PARAM_ObjectBgImage, args);
		if (param != null)
		{
			m_ObjectBgImage = param;
		}

		// HostBackgroundColor
		param = GetParameter(PARAM_HostBgColor, args);
		if (param != null)
		{
			m_HostBgColor = parseColor(param);
		} else {
			m_HostBgColor = new Color(255, 255, 255);
		}

		// HostBackgroundImage
		param = GetParameter(PARAM_HostBgImage, args);
		if (param != null)
		{
			m_HostBgImage = param;
		}

		// HostBackgroundImageXOffset
		param = GetParameter(PARAM_HostBgImageX, args);
		if (param != null)
		{
			m_HostBgImageX = Integer.parseInt(param);
		}

		// HostBackgroundImageYOffset
		param = GetParameter(PARAM_HostBgImageY, args);
		if (param != null)
		{
			m_HostBgImageY = Integer.parseInt(param);
		}
		//LoggedInAsFormat
		param = GetParameter(PARAM_LoggedInAsFormat, args);
		if (param != null)
		{
			m_LoggedInAsFormat =param;
		}

    }

	/**
	 * Parses a hex RGB string such as "ff0000" into red; any value that does not parse, including
	 * one with a leading "#", becomes mid grey 0x7f7f7f.
	 */
	private Color parseColor(String color) {
		int result = 0;

		try {
			result = Integer.parseInt(color, 16);
		} catch (NumberFormatException e) {
			result = 0x7f7f7f;
		}
		return new Color(result);
	}

    /**
     * Builds the formatter, the icon grid and the status text once; start() calls this again while
     * m_objects is still null, and the null checks below keep a second call from rebuilding parts
     * that already exist.
     */
    public void init() {

    	IconsAreLoaded = false;

		// On a failed version check nothing is set up, m_objects stays null, and each later
		// start() retries init.
		if (!Version.checkTTAVersion(this)) {
			return;
		}

		super.init();
        GetParameters(m_args);

		if (m_formatter == null)
		{
			m_formatter = new TextFormatter();
			int style;
			// Bold plus italic adds the two style constants; italic alone replaces PLAIN.
			if (fBold) {
				style = Font.BOLD;
				if (fItalic) {
					style+=Font.ITALIC;
				}
			} else {
				style = Font.PLAIN;
				if (fItalic) {
					style = Font.ITALIC;
				}
			}

			m_formatter.setFont(new Font(m_LabelFont, style, m_LabelFontSize));
			m_formatter.setColor(m_LabelColor);

			// label below or above the icon is centred
			if (( m_AttachLabelTo == 0 ) ||
				( m_AttachLabelTo == 2 ))
			{
				m_formatter.setJustification(TextFormatter.CENTRE);
			}
		}

		if (m_objects == null)
		{
			// The grid has one row for horizontal layout and one column otherwise, with ObjectGap
			// as both gaps, and holds one SmartIcon per count.
			m_count = m_ObjectCount;
			m_panel = new Panel();
			switch (m_LayoutStyle)
			{
				case LAYOUT_HORIZONTAL:
					m_panel.setLayout( new GridLayout(1, m_count, m_ObjectGap, m_ObjectGap) );
					break;
				case LAYOUT_VERTICAL:
				default:
					m_panel.setLayout( new GridLayout(m_count, 1, m_ObjectGap, m_ObjectGap) );
					break;
			}

			m_objects = new SmartIcon[m_count];

			for (int ii = 0; ii < m_count; ii++)
			{
				m_objects[ii] = new SmartIcon();
				m_objects[ii].resize(new Dimension(m_ObjectWidth, m_ObjectHeight));
				m_panel.add(m_objects[ii]);
			}

			/* Get all the info for the icons */

			boolean fExit = false;
			// The transport and view context are made lazily, once, and shared by all icons; their
			// exceptions are swallowed, so icons can be initialised with null. Each icon gets the
			// number ii + m_ObjectNumber.
			for(int ii = 0; ii < m_count; ii++) {
				try {
					if (m_transport == null)
						m_transport = new Transport(getCodeBase(), m_ASADPort);
				} catch (Exception e) {
				}
				try {
					if (m_vc == null) {
						m_vc = new ViewContext(m_transport, 800, null);
						m_vc.start();
					}
				} catch (Exception ee) {}
				try {
					new DENameMapper (this, m_ASADPort);
					m_objects[ii].init(this, m_formatter, m_ShowLabel, m_ShowIcon, m_AttachLabelTo, m_IconSize,
									   m_ObjectTopShadow, m_ObjectBottomShadow, m_ObjectBgColor, m_TargetFrame,
									   m_BorderWidth, m_IconToLabelGap, m_transport, m_vc, ii + m_ObjectNumber);
				} catch (NoSuchElementException n) {
					// An icon that throws NoSuchElementException aborts setup: m_objects is
					// cleared so the page is left for the entry page below.
					m_objects = null;
					fExit = true;
					break;
				}
				// After the first icon, the total it reports must equal m_count; otherwise setup
				// stops and the browser leaves for the entry page.
				if (ii == 0 && m_objects[0].m_notify != null)
				{	if (m_objects[0].m_notify.getObjectTotal() != m_count)
					{	fExit = true;
						break;
					}
				}
			}
			if (fExit) {
				try {
					// Loads the entry page into the whole window; IconsAreLoaded stays false on
					// this path.
					showDocument(new URL(getCodeBase(),PageResolve.getEntryPage()) , "_top");
				} catch (MalformedURLException mue) {}
				return;
			} else {
				IconsAreLoaded = true;
			}

			// A single GridBag cell with weight 1 in both directions makes the icon panel fill the
			// applet, less the margins.
			GridBagConstraints panelLayout = new GridBagConstraints();

			panelLayout.anchor   = GridBagConstraints.NORTHWEST;
			panelLayout.fill     = GridBagConstraints.BOTH;
			panelLayout.ipadx    = 0;
			panelLayout.ipady    = 0;
			panelLayout.gridx    = 0;
			panelLayout.gridy    = 0;
			panelLayout.gridheight = GridBagConstraints.REMAINDER;
			panelLayout.gridwidth  = GridBagConstraints.REMAINDER;
			panelLayout.weightx  = 1;
			panelLayout.weighty  = 1;

			// Insets are applied only when the four margins add up to more than zero.
			if ((m_TopMargin + m_LeftMargin + m_BottomMargin + m_RightMargin) > 0)
			{
				panelLayout.insets = new Insets(m_TopMargin, m_LeftMargin, m_BottomMargin, m_RightMargin);
			}

			GridBagLayout gb = new GridBagLayout();
			gb.setConstraints(m_panel, panelLayout);

			// Set the panel in the applet with our gridbag constraints
			setLayout(gb);
			add(m_panel);
		}

		/* Set up our colors */
		setBackground(m_HostBgColor);
		// The foreground is set to the background colour too, so the fillRect calls in paint,
		// which draw in the foreground colour, paint the host background colour.
		setForeground(m_HostBgColor);
		m_panel.setBackground(m_HostBgColor);
		m_panel.setForeground(m_HostBgColor);


		/* Format logged in status line */

		if (((m_LoggedInAsFormat != null) &&  (!m_LoggedInAsFormat.equals(""))) && ( m_objects[0] != null ) && (m_objects[0].m_notify != null))
		{	/* Find labels.... */
			final String strPERSONLABEL = "%%PERSONLABEL%%";
			final String strPERSONOBJECTNAME = "%%PERSONOBJECTNAME%%";
			int nIdx1, nLength1;
			int nIdx2, nLength2;
			String str1="", str2="";

			String qName = m_objects[0].m_notify.getWebTopQualifiedName();
			String dName = m_objects[0].m_notify.getWebTopDisplayName();

			// With no display name, the last component of the qualified name is used, and an empty
			// string if neither exists.
			if ((dName == null) || (dName.equals(""))) {
				if (qName != null)
				{
					dName = (new XFNName(qName, 0)).getLastComponent();
				}
				if (dName == null)
				{
					dName = "";
				}
			}
			if (qName == null)
			{
				qName = "";
			}

			nIdx1 = m_LoggedInAsFormat.indexOf(strPERSONLABEL);
			nIdx2 = m_LoggedInAsFormat.indexOf(strPERSONOBJECTNAME);

			// Orders the two placeholders so index 1 is the earlier one, with its length and
			// replacement string; only the first occurrence of each placeholder is replaced. If
			// only one is present, index 2 is set to -1 and just one replacement is made.
			if ((nIdx1 >= 0) && (nIdx2 >= 0))
			{	if (nIdx1 < nIdx2)
				{	nLength1 = strPERSONLABEL.length();
					str1 = dName;
					nLength2 = strPERSONOBJECTNAME.length();
					str2 = qName;
				} else {
					int nTmp = nIdx1;
					nIdx1 = nIdx2;
					nIdx2 = nTmp;
					nLength1 = strPERSONOBJECTNAME.length();
					str1 = qName;
					nLength2 = strPERSONLABEL.length();
					str2 = dName;
				}
			} else if (nIdx2 == -1) {
				nLength1 = strPERSONLABEL.length();
				str1 = dName;
				nIdx2 = -1;
				nLength2 = 0;
			} else if (nIdx1 == -1) {
				nIdx1 = nIdx2;
				nLength1 = strPERSONOBJECTNAME.length();
				str1 = qName;
				nIdx2 = -1;
				nLength2 = 0;
			} else {
				nIdx1 = -1;
				nIdx2 = -1;
				nLength1 = 0;
				nLength2 = 0;
			}

			StringBuffer sb;

			// Example: format "As %%PERSONLABEL%% (%%PERSONOBJECTNAME%%)" with display name "dn"
			// and qualified name "q/dn" becomes "As dn (q/dn)"; a format without placeholders is
			// copied whole.
			if (nIdx1 < 0)
			{
				sb = new StringBuffer(m_LoggedInAsFormat);  /* Copy format string */
			} else {
				sb = new StringBuffer(m_LoggedInAsFormat.substring(0, nIdx1));

				sb.append(str1);   /* replace first label with first string */

				if (nIdx2 < 0)
					sb.append(m_LoggedInAsFormat.substring(nIdx1+nLength1));
				else {
					sb.append(m_LoggedInAsFormat.substring(nIdx1+nLength1, nIdx2));
					sb.append(str2);   /* replace second label with second string */

					sb.append(m_LoggedInAsFormat.substring(nIdx2+nLength2));
				}
			}
			/* We now have sb with label strings replaced by actual names/labels */
			String whoIsLoggedIn;
			// Security levels 1, 2 and 3 pick strings 17, 16 and 15 of table 10, and any other
			// level picks 18; the chosen string is appended after the formatted names.
			switch(TTASocket.getSecurityLevelUsed()) {
				case 1 :
					whoIsLoggedIn = StringManager.getString(10, 17);
					break;
				case 2 :
					whoIsLoggedIn = StringManager.getString(10, 16);
					break;
				case 3 :
					whoIsLoggedIn = StringManager.getString(10, 15);
					break;
				default :
					whoIsLoggedIn = StringManager.getString(10, 18);
					break;
			}
			//add ending
			sb.append(whoIsLoggedIn);
			m_whoIsLoggedInStr = sb.toString();
		} else {
			m_whoIsLoggedInStr = "";
		}

		// When a license warning URL is set, it is shown in the DisplayFrame frame after setup.
		URL licWarnURL = (URL)TTAProperties.getLicWarnURL();
		if (licWarnURL != null) {
			getAppletContext().showDocument(licWarnURL, "DisplayFrame");
		}
    }

    public String getAppletInfo() {
        return "Copyright 1997, 1998 Example Software Corp.  All rights reserved.";
    }

    public String[][] getParameterInfo() {
        String[][] info = {
			{PARAM_IconSize,	"int",	"Image size"},
       	};

        return info;
    }

    public void destroy() {
    }

	/* Paint the host background image if it was loaded,
	 * otherwise fill the applet and the panel with the foreground color
	 */
	public void paint(Graphics g)
	{
		// Slot m_count + 2 holds the host background image loaded by run; until it exists, the
		// applet and panel are filled with the current colour, which init set to the host
		// background colour.
		if ((m_Images == null) || (m_Images.length < (m_count + NUM_IMAGES)) || (m_Images[m_count + 2] == null))
		{
			// With no background image, fills the whole applet using the Graphics object's current
			// colour.
			g.fillRect(0,0,size().width, size().height);

			/* Now paint the m_panel */
			/* This paints it the m_HostBgColor set up in init */

			Graphics pg = m_panel.getGraphics();
			if (pg != null)
			{
				pg.fillRect(0, 0, m_panel.size().width, m_panel.size().height);
				pg.dispose();
			}

		} else {
			// Paint the host background image
			g.drawImage(m_Images[m_count + 2], 0, 0, size().width, size().height, m_HostBgColor, null);
		}

		/* paint the icons and be done with it */

		paintComponents(g);

	}


    /**
     * The loader thread starts only once, even if start runs again; run loads images only if
     * m_objects is already set when it checks.
     */
    public void start() {
        if (m_thread == null) {
            m_thread = new Thread(this);
            m_thread.start();
        }

		if (m_objects == null)
			init();
		repaint();
    }

    public void stop() {
    }

	/**
	 * True only after init has built every icon without hitting an exit condition.
	 */
	public boolean areIconsReady() {
		return IconsAreLoaded;
	}

	public int numberOfIcons() {
		return m_count;
	}


	//Return the Name of the Image for Object no Image
	public String IconImageName(int IconNo) {
		try {
			// An index equal to m_count passes this range test, but the array access then throws
			// and the catch turns it into "Error", as it does for any other exception.
			if ((IconNo >= 0) && (!(IconNo > m_count))) {
				if (m_objects[IconNo].getImageName() != null) {
					return m_objects[IconNo].getImageName();
				} else {
					return "Error";
				}
			} else {
				return "Error";
			}
		} catch (Exception e) {
			return "Error";
		}
	}

	//Return the Display Name for Object no Name
	public String IconDisplayName(int IconNo) {
		try {
			if ((IconNo >= 0) && (!(IconNo > m_count))) {
				if (m_objects[IconNo].getSortName() != null) {
					return m_objects[IconNo].getSortName();
				} else {
					return "Error";
				}
			} else {
				return "Error";
			}
		} catch (Exception e) {
			return "Error";
		}
	}

	//Return the Full Name for Object no Name
	public String IconFullName(int IconNo) {
		try {
			if ((IconNo >= 0) && (!(IconNo > m_count))) {
				if (m_objects[IconNo].getFullName() != null) {
					return m_objects[IconNo].getFullName();
				} else {
					return "Error";
				}
			} else {
				return "Error";
			}
		} catch (Exception e) {
			return "Error";
		}
	}

	//Launch Object no Name
	public String LaunchIconNo ( int IconNo) {

		try {
			if ((IconNo >= 0) &&(!(IconNo > m_count))) {
				// Fakes a click: marking the icon as pressed and sending a mouse-up at 0,0 runs
				// the icon's own launch path; returns "OK" unless the index is rejected or an
				// exception occurs.
				m_objects[IconNo].fMouseDown = true;
				m_objects[IconNo].mouseUp(new Event(m_objects[IconNo],0,null),0,0);
			} else {
				return "Error";
			}
		} catch (Exception e) {
			return "Error";
		}
		return "OK";
	}


	public void defaultCursor() {
		TTAUtilities.defaultCursor(this);
	}

	public void waitCursor() {
		TTAUtilities.waitCursor(this);
	}

	public void showDocument(URL url, String target) {
		getAppletContext().showDocument(url, target);
	}

	public void showStatus(String str) {
	  super.showStatus(str);
	}

	/**
	 * Leaving an icon, or entering or leaving the host, restores the logged-in status line built
	 * by init.
	 */
	public void exitedIcon() {
		showStatus(m_whoIsLoggedInStr);
	}

	public Applet getApplet() {
		return this;
	}

	public boolean mouseEnter(Event evt, int x, int y) {
		exitedIcon();
		return true;
	}

	public boolean mouseExit(Event evt, int x, int y) {
		exitedIcon();
		return true;
	}

	public void run() {

		// Load the icon images
		if ((!m_fAllLoaded) &&
			(m_objects != null) && m_ShowIcon) {
			// Image slots: 0 to m_count - 1 hold the icon images, m_count the shared "_open"
			// image, m_count + 1 the object background, m_count + 2 the host background used by
			// paint.
			m_Images = new Image[m_count + NUM_IMAGES];	// Create image array
			boolean fMyError = true;
			boolean fMyIDErr = true;

			// Fetch the images
			m_tracker = new MediaTracker(this);

			Toolkit tk = Toolkit.getDefaultToolkit();

			for (int i = 0; i < m_count; i++) {
				m_Images[i] = null;

				// image name of the icon
				String imgName = m_objects[i].getImageName();
				// An icon without an image name uses its fallback name; an icon with neither keeps
				// a null slot.
				if (imgName == null || imgName.length() == 0) {
					// fall back to the default image name
					imgName = m_objects[i].getFallbackImageName();
				}
				if (imgName != null && imgName.length() > 0) {
					try {
						// Bare names go under the localised theme path with ".gif" added; names
						// with a slash or scheme are resolved from the code base as they are.
						String fileName = canonicalImageName(imgName, ".gif");
						m_Images[i] = tk.getImage(new URL(getCodeBase(), fileName));
						m_tracker.addImage(m_Images[i], 0);
					} catch (MalformedURLException e) {}
				}
			}

			try {
				m_Images[m_count] = tk.getImage(new URL(getCodeBase(), getImagePath() + "_open.gif"));
			} catch (MalformedURLException e) {}
			m_tracker.addImage(m_Images[m_count], 0);

			// the icons' background, and the tray's that paint() draws
			String[] bgImages = { m_ObjectBgImage, m_HostBgImage };
			for (int i = 0; i < bgImages.length; i++) {
				if (bgImages[i] != null) {
					try {
						// Background image names are turned into absolute URL strings before
						// loading, and a name that cannot be resolved leaves its slot null.
						m_Images[m_count + 1 + i] = tk.getImage(new URL(canonicalImageName(bgImages[i], ".gif")));
						m_tracker.addImage(m_Images[m_count + 1 + i], 0);
					} catch (MalformedURLException e) {}
				}
			}

			try {
				// Blocks this thread until every tracked image has finished or failed; an
				// interrupt skips the error checks, so both flags stay true and m_fAllLoaded stays
				// false.
				m_tracker.waitForAll();
				fMyError = m_tracker.isErrorAny();
				fMyIDErr = m_tracker.isErrorID(2);
			} catch (InterruptedException e) {}

			if (!(fMyError) && !(fMyIDErr))
				m_fAllLoaded = true;

			// Assign images to the icons
			for (int i = 0; i < m_count; i++) {
				// Each icon gets a fresh three-slot array: 0 is the object background, 1 its own
				// image, 2 the shared open image; an icon without its own image gets all three
				// null.
				Image[] images = new Image[NUM_IMAGES];

				if (m_Images[i] != null) {
					images[1] = m_Images[i];
					images[2] = m_Images[m_count];
					images[0] = m_Images[m_count + 1];
				}

				m_objects[i].setImages(images);
				m_objects[i].repaint();
			}
			if (m_Images[0] != null) {	// the first icon's image name may not make a URL
				// getWidth and getHeight return -1 while the size is still unknown.
				m_nImgWidth	= m_Images [0].getWidth	 (this);
				m_nImgHeight= m_Images [0].getHeight (this);
			}
		}

		// Drive the loader until it is done

		while (!DELoader.LoadDone()) {
			DELoader.Load();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {}
			Thread.yield();
		}
	}

	// convenience function to handle the variety of image-names allowed by url
	private final String canonicalImageName(String fileName, String extension) throws MalformedURLException {
		// Returns null for a null or empty name, and callers then see a MalformedURLException from
		// new URL.
		if (fileName == null || fileName.length() < 1) return null;

		String retValue = null;
		if ( ( fileName.startsWith("http://") ) ||
			 ( fileName.startsWith("https://") ) ||
			 ( fileName.startsWith("file://") ) ||
			 ( fileName.startsWith("ftp://") ) ) {
			retValue = new URL(getCodeBase(), fileName).toExternalForm();
		} else if ( fileName.startsWith("/") ) {
			retValue = new URL(getCodeBase(), fileName).toExternalForm();
		} else if ( ( fileName.startsWith("../")) ||
					( fileName.startsWith("./")) ||
					( fileName.indexOf("/") > -1) ) {
			retValue = new URL(getCodeBase(), fileName).toExternalForm();
		} else {
			// Only a bare name with no dot gets the extension, so "inbox" becomes "inbox.gif" but
			// "inbox.png" is left as it is.
			if ( fileName.indexOf('.') == -1 ) {
				// no extension
				fileName = fileName + extension;
			}
			retValue = new URL(getCodeBase(), getImagePath() + fileName).toExternalForm();
		}
		return retValue;
	}
	/**
	 * Builds "../images/<locale name>/<size>/<theme>/", relative to the code base. Example:
	 * IconSize 48 and theme "standard" give ".../48/standard/". Sizes of 1 or less use the 32
	 * folder.
	 */
	private final StringBuffer getImagePath() {
		StringBuffer iconFullPath = CompString.compStringBuffer("../images/%s/", LocaleMapper.getName(TTAProperties.getLocaleToUse()));
		if(m_IconSize > 1) {
			iconFullPath.append(m_IconSize + "/");
		} else {
			iconFullPath.append("32/");
		}
		iconFullPath.append(m_IconTheme);
		iconFullPath.append("/");
		return iconFullPath;
	}
}

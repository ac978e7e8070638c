import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sco.tta12.asad.AsadBinary;
import sco.tta12.asad.AsadValue;
import sco.tta12.authenticate.AuthModel;
import sco.tta12.authenticate.IAuthFeedback;
import sco.tta12.authenticate.ILoginViewOwner;
import sco.tta12.authenticate.LoginView;
import sco.tta12.datastore.DOOrgType;
import sco.tta12.datastore.DSDataObject;
import sco.tta12.datastore.IDSNotification;
import sco.tta12.i18nstr.StringManager;
import sco.tta12.query.DSQueryCreate;
import sco.tta12.query.DSQueryLookup;
import sco.tta12.query.IDSQuery;
import sco.tta12.query.IDSQueryContext;
import sco.tta12.query.QueryChange;
import sco.tta12.query.XFNName;
import sco.tta12.transport.PageResolve;
import sco.tta12.transport.TTASocket;
import sco.tta12.transport.Transport;
import sco.tta12.transport.ViewContext;
import sco.tta12.utils.DELoader;
import sco.tta12.utils.Log;
import sco.tta12.utils.StringUtils;
import sco.tta12.utils.TTAProperties;
import sco.tta12.utils.TTAUtilities;
import sco.tta12.utils.Version;

public class LoginApp extends Applet
		implements IAuthFeedback, ILoginViewOwner, IDSNotification, java.lang.Runnable {
    private boolean m_Active;
    protected Thread m_Thread;
    protected LoginView loginView;
    protected AuthModel authModel;
    protected Transport transport;
    protected ViewContext vc;

    private static final String PARAM_TARGETFRAME = "TargetFrame";
    private static final String PARAM_ASADPORT    = "ASADPort";
    private static final String PARAM_USERNAME    = "UserName";
    private static final String PARAM_ANONLOGIN   = "AnonLogin";

    private static final String PARAM_NAME_EDIT_TEXT = "name_edit_text";
    private static final String DISTRIB_ANON_USER    = ".../_anon/anon0";

    protected String enteredName;
    protected String initialName;
    protected String password;
    protected Hashtable matches;
    protected boolean bAttemptingLogin;

    protected static String codeBase = null;
    protected static Hashtable params = null;
    private boolean m_IsAdministrator = false;
    private URL m_webTopURL;

    private IDSQueryContext queryContext;
    private sco.tta12.query.DSQueryLookup queryOrgObject;  // hierarchy object lookup
    private sco.tta12.query.DSQueryLookup queryUserList;   // get list of candidate users
    private sco.tta12.query.DSQueryLookup queryUserServer; // determine NEG server for user
    private sco.tta12.query.DSQueryLookup queryLicenseDetails;
    private sco.tta12.query.DSQueryLookup queryMSTSCLoc;   // get location of MSTSC download

    /*
     * used for distributed authentication
     */
    private boolean bDistributeLoad = false;
    private boolean bOkayToDownload = false;
    private sco.tta12.query.DSQueryCreate queryCreateUserLoadObject;


    private DOOrgType unixUser;
    private boolean m_DistributedAnonUser = false;

    public LoginApp() {
	super();
        Log.TTAVlog("Login Applet started");
	setLayout(null);
    }

    public String getAppletInfo() {
	return "Tarantella Login Applet, Copyright 1997, 1998 Example Corp";
    }

    public java.net.URL getDocumentBase() {
	// When codeBase is set, a fixed document base is used instead of the page's.
	if (codeBase == null) {
	    return super.getDocumentBase();
	} else {
	    try {
		return new java.net.URL ("http://webhost.example/examples/demo/");
	    } catch (MalformedURLException e) {
		return null;
	    }
	}
    }
    public java.net.URL getCodeBase(){
	if( codeBase == null ){
	    return super.getCodeBase();
	} else {
	  try {
	    return new java.net.URL( codeBase );
	  } catch( MalformedURLException e ){
	    return null;
	  }
	}
      }

    public void clearExistingAuth() {
        if (vc != null) {
	    vc.clearAuth();
	}
    }

    public void init() {
    }

    public void destroy() {
    }

    public void stop() {
    }

    public void start() {
	// _THREAD MODEL__
	// the first place to put code which has the side effect of spawning
	// threads as well as adding lots of components
	// @TODO: refine this!!
        if (Version.checkTTAVersion(this) && Initialise()) {
	    // Drops any view from an earlier start so the applet never holds two, and forgets the old
	    // candidate list.
	    if (loginView != null) {
	      remove(loginView);
	    }
	    loginView = null;
	    if (matches != null) {
		matches.clear();
	    }
	    matches = null;

	    loginView = new LoginView(this, transport.getNegHostname());
	    addComponents();
	    if (!loginView.init()) {
		stop();
	    }

	    String s ;
	    // hint text depends on the security level of the connection
	    switch(TTASocket.getSecurityLevelUsed()){
	     case 1:
	      s = StringManager.getString(3, 23);
	     break;
	     case 2:
	      s = StringManager.getString(3, 22);
	     break;
	     case 3:
	      s = StringManager.getString(3, 21);
	     break;
	     default:
	      s = StringManager.getString(3, 24);
	     break;
	    }
	    loginView.showHint(s);

	    initialName = loginView.getUsername(); // used for load distribution...
	    TTAUtilities.defaultCursor(this);
	    // Only one download thread is ever started, even if start runs again.
	    if( m_Thread == null ) {
	      m_Active = true;
	      m_Thread = new Thread(this);
	      m_Thread.start();
	    }
	} else {
	    stop();
	}
	return;
    }

    //__THREAD MODEL__
    //add code which will only be executed ONCE to startup
    private boolean Initialise(){
      boolean bOk = true;

      // A transport that is still healthy is reused, so a second start does not bootstrap again.
      if( transport == null || ! transport.isHealthy() ) { // it's new or it have to get real one
	try {
	  // Port stays 0 when the parameter is missing or is not a number.
	  int port = 0;
	  String asadport = getParameter(PARAM_ASADPORT);
	  if( asadport != null ) {
	    try {
	      port = Integer.parseInt(asadport);
	    } catch (NumberFormatException nfe){
	      Log.TTAVlog("LoginApp.Initialise: bad port number");
	    }
	  }else{
	    Log.TTAVlog("LoginApp.Initialise: port number missing");
	  }
	  transport = new Transport(getCodeBase(), port);
	  if( transport.hasBootStrapped() ) {
	    vc = new ViewContext(transport, 1000, null);
	    vc.start();
	    // A known base person means a login already exists, so the webtop is shown at once and no
	    // query context or AuthModel is set up.
	    if (vc.getBasePersonName() != null) {
		showWebtop(transport.getLightWebtop(this));
	    } else {
		queryContext = vc.register(this);
		authModel = new AuthModel(vc, false);
	    }
	  }else{
	    transport = null; // get rid of it..
	    URL url;
	    try {
	      // try the alternative entry page...
	      url = new java.net.URL(getCodeBase(), PageResolve.getEntryPage());
	      getAppletContext().showDocument(url);
	    } catch (MalformedURLException murle) {}
	    bOk = false;
	  }
	}catch(IOException ioe) {
	  bOk = false;
	} catch (Exception e){ // belt & braces..
	  bOk = false;
	}
      }
      if( bOk ){ // don't populate this etc. unless we're going ahead..
	bDistributeLoad = transport.getDoLoadDistribution(this);
	// if we're not load distributing, then it's okay now, otherwise
	// we have to wait for the result of the first DSQueryLookup before
	// downloading any content (loading or running the applet may
	// cause content to be downloaded...)
	if( !bDistributeLoad ) {
	  bOkayToDownload = true;
	}
      }
      return bOk;
    }

    protected void addComponents() {
	add(loginView);
	// Fills the applet's area inside its insets.
	loginView.move(insets().left, insets().top);
	loginView.resize(size().width-insets().left-insets().right, size().height-insets().top-insets().bottom);
    }

    protected void attemptLogin() {
	// Guard against a second press while a login is in flight. authComplete and
	// ambiguousAuthentication clear it.
	if (bAttemptingLogin) {
	    return;
	}
	bAttemptingLogin = true;
	if (isActive()) TTAUtilities.waitCursor(this);
	clearExistingAuth();
	loginView.hideBadAuthentication();
        enteredName = loginView.getUsername();

	// if !bDistributeLoad, or the user has not changed
	// their name, we fall through to the rest of this
	// code, which is the classic behaviour of simply logging in
	// however, if bDistributeLoad, and the name has changed
	// we need to find out this guy's server first...
	if (bDistributeLoad && (!enteredName.equals(initialName) || (enteredName.length() == 0 && m_DistributedAnonUser == false))) {
	    // Cleared so that a later attempt with an empty name looks the user up again. On this path
	    // bAttemptingLogin stays set; ambiguousAuthentication clears it when a list comes back.
	    m_DistributedAnonUser = false;
	    String s = StringManager.getString(3, 14);
	    loginView.showHint(s);
	    if (matches != null && matches.containsKey(enteredName)) {	// else a name typed over the list
	      XFNName matchName = (XFNName)matches.get(enteredName);
	      lookupUserServer(matchName.getFullName());
	    } else {
	      lookupUserList(enteredName);
	    }
	    return;

	}
	password = loginView.getPassword();

	loginView.showHint(StringManager.getString(3, 13));
        if (matches != null && matches.containsKey(enteredName)) {	// else a name typed over the list
	    // might be being called because a user was selected from
	    // list (originally came from an ambiguousAuthentication() )
	    XFNName matchName = (XFNName)matches.get(enteredName);
	  authModel.authUser(matchName, password, this);
	} else if (enteredName.startsWith("...")) {
	  // Names starting with "..." are passed as a full XFN name, not as a plain user name.
	  XFNName name = new XFNName(enteredName, 0); // @TODO what about FQ type?
          authModel.authUser(name, "", password, this);
	} else {
          authModel.authUser(null, enteredName, password, this);
	}
      return;
    }

    private void lookupUserList(String enteredName){
      // we can only get here  in load-distribution mode
      String name;
      // An empty name is looked up as the distributed anonymous user.
      if( enteredName.length() == 0)
	name = DISTRIB_ANON_USER;
      else
	name = enteredName;
      try {
          DSQueryLookup q = new DSQueryLookup(new LoginXFNName(name));
	  q.setHeadersOnly(false);
	  if (queryContext == null) return;
	  queryUserList = (DSQueryLookup)queryContext.setQuery(q, true);
      }catch (Exception e) {}
    }

    private void lookupUserServer(String fullName){
      // lookup user load object
      try {
	  DSQueryLookup q = new DSQueryLookup(new LoadXFNName(fullName));
	  q.setHeadersOnly(false);
	  q.setFollowAlias(true);
	  if (queryContext == null) return;
	  queryUserServer = (DSQueryLookup)queryContext.setQuery(q, true);

      }catch (Exception e) {}
    }

    public void startAuth(String lastComponent, String fullName) { }

    public void authProgress(String status) {
	if (loginView != null) {
	  loginView.showHint(status);
	}
    }

    public void badAuthentication(XFNName name, String fQName) {
	authComplete(null, false, false, fQName);
    }

    public boolean goodAuthentication(sco.tta12.datastore.DOOrgType user, boolean prov, String message) {

        m_IsAdministrator = prov;
        // Issued before authComplete runs, so queryLicenseDetails is already set there and the
        // webtop waits for the licence result in newData.
        if (m_IsAdministrator) {
	    lookupLicenseDetails();
        }

	// if we are dealing  with distributed users, then update the user's load object
	if( bDistributeLoad && enteredName != null && enteredName.length() > 0 ){
	  XFNName s = new LoadXFNName();
	  String homeServer = user.getQualifiedName().getFullNameStripLocalHost();
	  updateUserLoadObject(s, homeServer);
	}

	authComplete(user, true, prov, message);
	return true;
    }

    public void ambiguousAuthentication(Vector candidates) {
	String fName; // full name
	String pre = "";
	boolean bPre = true;

	// Shrinks pre to the longest leading run shared by all candidates. With one candidate, pre is
	// that whole name. Once no character is shared, the loop stops early with an empty prefix.
	Enumeration e = candidates.elements();
	while (e != null && e.hasMoreElements()) {
	  fName = (String)e.nextElement();
	  if (bPre) {
	    pre = fName;
	    bPre = false;
	    continue;
	  }
	  int i = 0;
	  int j = fName.length();
	  while (i < pre.length() && i < j && pre.charAt(i) == fName.charAt(i)) {
	    i++;
	  }
	  if (i == 0) {
	      pre = "";
	      break;
	  } else if (i < pre.length()) {
	      pre = pre.substring(0, i);       // truncate prefix
	  }
	}
	// h ends just after the second '/' from the end of the shared prefix, or after the only one.
	// It stays 0 when the prefix holds no '/'. Each key's id then starts at h, so the shared part
	// of the path is dropped from the list.
	int h = 0;
	int n = 0;
	int k = 0;
	for (k = pre.length() - 1; k >= 0; k--)
	  if (pre.charAt(k) == '/') {
	    h = k + 1;
	    if (++n == 2) break;			// make root after second '/'
	  }

	// Keys are the text shown in the list. attemptLogin and newData find a picked entry with the
	// same key, so the key format must not change on its own.
	matches = new Hashtable();
	e = candidates.elements();
	while (e != null && e.hasMoreElements()) {
	  fName = (String)e.nextElement();
	  k = fName.lastIndexOf('/');
	  String leaf;
	  if (k == -1 || k == fName.length()-1) { 	// candidate could have final '/' on id
	    leaf = fName;				// hint that nothing interesting here
	  } else {
	    leaf = fName.substring(k + 1);		// note that only for single reported ids
	  }						// will this be able to produce a usage name
	  String tail = fName.substring(h);

	  // Worked example: candidates "a/b/c/x" and "a/b/d/y" give pre "a/b/" and h 2, so for
	  // "a/b/c/x" leaf is "x", tail is "b/c/x", id is "b,c" and the key is "x (b,c)". Math.max
	  // keeps the length at 0 or more when leaf is the whole name.
	  String id = tail.substring(0, Math.max(0, tail.length()-leaf.length()-1)).replace('/', ',');
	  matches.put(leaf + " (" + id + ")", new XFNName(fName, 0));
	}
	loginView.setList(matches.keys());
	loginView.showHint(StringManager.getString(3, 11));

	// Clears the re-entry guard so the user can pick a name and press login again.
	bAttemptingLogin = false;
	loginView.setButtonState("login", false);
	if (isActive()) TTAUtilities.defaultCursor(this);
    }

    protected void authComplete(DOOrgType user, boolean auth, boolean prov, String fQName) {
	if (auth && user != null) {

	  // always look for MSTSC location
	  lookupMSTSCLoc();

	  // if we're not load distributing, we can download now
	  // otherwise, if user has changed, we have looked up name in
	  // user database and rejected it, so no need to download...
	  bOkayToDownload = true;

	  // For class 1014 the webtop is shown only after the login-context org object is looked up,
	  // in the queryOrgObject branch of newData.
	  if (user.getDOClass() == 1014) {
		this.unixUser = user;

		String loginContext = vc.getLoginContext();
		queryOrgObject = new DSQueryLookup(new XFNName(loginContext, 0));
		queryOrgObject.setHeadersOnly(false);
		if (queryContext != null){
			queryOrgObject = (DSQueryLookup)queryContext.setQuery(queryOrgObject, true);
		} else {
			queryOrgObject = null;
		}
	  } else if (user.getDOClass() == 1002) {

		int localeId = user.getLocale() ;
		if ( localeId > 0 ) {
		    TTAProperties.setPreferredLocale(localeId);
		}

		TTAProperties.setAuthPerson(user);

        if (fQName != null) {
			loginView.showHint(fQName);
        } else {
			loginView.showHint(StringManager.getString(3, 6) + user.getQualifiedName().getLastComponent());
        }

	    m_webTopURL = transport.getLightWebtop(this, user, user);
		// With a licence lookup pending, newData shows the webtop once that result arrives.
		if (m_webTopURL != null && queryLicenseDetails == null) {
			showWebtop(m_webTopURL);
			m_Active = false;
		}

	  }
      } else {
	TTAProperties.setAuthPerson(null);
	if (fQName != null) {
	  loginView.showHint(fQName);
	} else {
	  loginView.showHint(StringManager.getString(3, 4));
	}
        loginView.showBadAuthentication();
      }
      loginView.setButtonState("login",false);
      bAttemptingLogin = false;
      if (isActive()) TTAUtilities.defaultCursor(this);
    }

    //__THREAD MODEL__ - here we should exit nicely..:(
    private void showWebtop(URL url) {
      // Opens in the current frame unless the TargetFrame parameter names another one. A null URL
      // does nothing.
      if(url!= null){
	String target = new String("_self");
	String paramValue = super.getParameter(PARAM_TARGETFRAME);
	if (paramValue != null) target = paramValue;
	getAppletContext().showDocument(url, target);
      }
    }

    private void lookupLicenseDetails() {
		try {
			DSQueryLookup q = new DSQueryLookup(new XFNName("_service/sco/tta/licensedetails", 0));
			q.setHeadersOnly(false);
			if (queryContext == null) return;
			queryLicenseDetails = (DSQueryLookup)queryContext.setQuery(q, true);
		} catch (Exception e) {}
    }
    
    private void checkLicenseDetails(DSDataObject data) {

		String licensemode = "full";
		int daysLeft = 0;
		String bExpired = "no";
		String logFile = "";  
		int unlictTtaLogins = 0;
		int unlictTspLogins = 0;
		int ttaLicenses = 0;
		int tspLicenses = 0;
		String startDate = "today";
		URL licenseWarningURL = null;
			
		Enumeration v = data.values("licensemode");
		if (v != null && v.hasMoreElements()) {
			AsadValue w = (AsadValue)v.nextElement();
			licensemode = w.value().toUTF8String();
		}
		v = data.values("evaldaysleft");
		if (v != null && v.hasMoreElements()) {
			AsadValue w = (AsadValue)v.nextElement();
			try {
				daysLeft = w.value().toInteger();
			} catch (NumberFormatException e) {}
		}
		// Zero or fewer days counts as expired and is reported as a positive count. For example,
		// -3 gives daysleft=3 and expired=yes. A missing value stays 0, so it reads as expired.
		if ( daysLeft <= 0 ) {
			daysLeft = -daysLeft;
			bExpired = "yes";
		}
		v = data.values("logfile");
		if (v != null && v.hasMoreElements()) {
			AsadValue w = (AsadValue)v.nextElement();
			logFile = w.value().toUTF8String();
		}
		v = data.values("unlicttalogins");
		if (v != null && v.hasMoreElements()) {
			AsadValue w = (AsadValue)v.nextElement();
			unlictTtaLogins = w.value().toInteger();
		}
		v = data.values("unlictsplogins");
		if (v != null && v.hasMoreElements()) {
			AsadValue w = (AsadValue)v.nextElement();
			unlictTspLogins = w.value().toInteger();
		}
		v = data.values("startdate");
		if (v != null && v.hasMoreElements()) {
			AsadValue w = (AsadValue)v.nextElement();
			startDate = w.value().toUTF8String();
		}
		v = data.values("ttalicenses");
		if (v != null && v.hasMoreElements()) {
			AsadValue w = (AsadValue)v.nextElement();
			ttaLicenses = w.value().toInteger();
		}
		v = data.values("tsplicenses");
		if (v != null && v.hasMoreElements()) {
			AsadValue w = (AsadValue)v.nextElement();
			tspLicenses = w.value().toInteger();
		}

		// A warning page is built only in evaluation mode, or in full mode when there were
		// unlicensed logins. Otherwise the stored URL stays null.
		if (licensemode.equals("evaluation") || (licensemode.equals("full") && (unlictTtaLogins > 0 || unlictTspLogins > 0))) {
			// use script to display evaluation/unlicensed page
			try {
				String licenseDetails = "mode=" + licensemode;
				if (licensemode.equals("evaluation")) {
					licenseDetails += "&expired=" + bExpired + "&daysleft=" + Integer.toString(daysLeft);
				} else if (licensemode.equals("full")) {
					licenseDetails += "&unlicttalogins=" + Integer.toString(unlictTtaLogins);
					licenseDetails += "&unlictsplogins=" + Integer.toString(unlictTspLogins);
					licenseDetails += "&ttalicenses=" + Integer.toString(ttaLicenses);
					licenseDetails += "&tsplicenses=" + Integer.toString(tspLicenses);
					licenseDetails += "&startdate=" + startDate;
					licenseDetails += "&logfile=" + logFile;
				}
				licenseWarningURL = new java.net.URL(getCodeBase(), PageResolve.getLicenseDetailsScript(licenseDetails));
			} catch (MalformedURLException murle) {}
		}

		// always store the warning URL (null if there is nothing to show)
		// so that it may be displayed later
		TTAProperties.setLicWarnURL(licenseWarningURL);
    }

    private void lookupMSTSCLoc() {
		try {
			DSQueryLookup q = new DSQueryLookup(new XFNName("_service/sco/tta/config/static/AsadEngine", 0));
			q.setHeadersOnly(false);
			if (queryContext == null) return;
			queryMSTSCLoc = (DSQueryLookup)queryContext.setQuery(q, true);
		} catch (Exception e) {}
    }

    /**
    * update the user load data object
    * update it with <XFNName userName><LoadXFNName servername:><String homeServer>
    */
    private void updateUserLoadObject(XFNName s, String homeServer) {
	if (queryContext != null) {

	  DSQueryCreate q = new DSQueryCreate(s, homeServer, 1042);
	  // Only the create matters, because newData deletes this query without reading its result.
	  q.setLookupAfterCreate(false); // no lookup needed after the create
	  setActiveAttributeOnQuery(q);
	  queryCreateUserLoadObject = (DSQueryCreate)queryContext.setQuery(q, true);
	}
    }

    /*
     * utility routine to extract the hostname that the codebase is running on,
     * get its IP address and set the "active" attribute on the query to be this binary string..
     */
    private boolean setActiveAttributeOnQuery(QueryChange query) {
	try {
	    // Resolves the codebase host to its IP address text and stores it as a binary attribute.
	    // On any failure it returns false and the query goes out without "active".
	    InetAddress hostAddress = InetAddress.getByName(getCodeBase().getHost());

	    AsadValue xf_c_active = new AsadValue();
	    xf_c_active.locale(0);
	    xf_c_active.value(new AsadBinary(hostAddress.getHostAddress()));
	    xf_c_active.syntaxatom(1);

	    query.setAttribute("active", xf_c_active, true);
	    return true;
        }catch (Exception e) {}
        return false;
    }

    /**
     * Returns the value of the named user defined parameter.  If the parameter was
     * not specified, then return <code>null</code>.
     */
    public String getParameter(String name) {
        String ret = super.getParameter(name);
	if (ret != null) ret = StringUtils.URLToUnicode(ret);
	// A name edit parameter equal to the distributed anonymous user is shown as an empty field.
	// The flag set here lets attemptLogin treat that empty name as not changed.
	if( PARAM_NAME_EDIT_TEXT.equalsIgnoreCase(name)   && DISTRIB_ANON_USER.equals(ret) ){ // if we have it, tell everyone about it..
	  ret = "";
	  m_DistributedAnonUser = true;
	}
        return ret;
    }

    public Image getImage(String filename) {
	return getImage(getDocumentBase(), filename);
    }


    // ILoginViewOwner interface
    public boolean buttonClick(String s) {
	// Only the login button is acted on here. The return is false for it and true for any other
	// button.
	if ("login".equals(s)) {
	    attemptLogin();
	    return false;
	} else {
	    return true;
	}
    }

    public MediaTracker getMediaTracker() {
	return new MediaTracker(this);
    }

  public void newData(IDSQuery queryObj, int iStatus, boolean bLastUpdate) {

    // Only the final update of a query is acted on. Each branch matches the query by identity,
    // then deletes it and nulls its field, so a late result cannot match again.
    if( ! bLastUpdate)  return;

    if (queryObj == queryOrgObject) {

	// always serve up the lightweight webtop
	if (iStatus == 0) {
	  Enumeration e = queryObj.getResultDataObjects();
	  if (e.hasMoreElements()) {
	    DOOrgType orgObj = (DOOrgType) e.nextElement();
	    URL url = transport.getLightWebtop(this, unixUser, orgObj);
	    if(url != null )  {
	      showWebtop(url);
	      m_Active = false;
	    }
	  }
	}else{
	  Enumeration e = queryObj.getResultDataObjects();
	  if (e != null && e.hasMoreElements()) {
	    DSDataObject o = (DSDataObject) e.nextElement();
	  }
	}
	queryContext.deleteQuery(queryObj);
	queryOrgObject = null;
    } else if (queryObj == queryUserList) { // expecting server & possibly candidates
	String serverName = null;

	if (iStatus == 0) {
	  Enumeration e = queryObj.getResultDataObjects();
          if (e.hasMoreElements()) { // got one..
	    DSDataObject o = (DSDataObject) e.nextElement();
	    Vector users = new Vector();
	    e = o.values("result");
	    while (e.hasMoreElements()) {
	      AsadValue v = (AsadValue)e.nextElement();
	      users.addElement(v.value().toUTF8String());
	    }
	    // More than one result means the user has to choose from a list. With no results, the
	    // typed name is looked up as given.
	    if (users.size() > 1) {
	      ambiguousAuthentication(users);
	    }else{
	      if(users.size() == 1) // got one only..
	        serverName = (String)users.elementAt(0);
	      else
	        serverName = enteredName;
	      // got a server name - look it up and get its ip address
	      lookupUserServer(serverName);
	    }
	  }
	}else{
	  // probably the lookup failed, but still return a server (results of a distributed lookup
	  // are best endeavours!)
	  // get the distributed server name
	  serverName =queryObj.getTargetName().getLastComponent();
	  lookupUserServer(serverName);
	}

	queryContext.deleteQuery(queryObj);
	queryUserList = null;

    } else if (queryObj == queryUserServer) {

	// Falls back to the codebase host when the load object has no "active" value or the lookup
	// failed.
	String sAddress = getCodeBase().getHost();

	if (iStatus == 0) {
	  Enumeration e = queryObj.getResultDataObjects();
          if (e.hasMoreElements()) { // got one..
	    DSDataObject o = (DSDataObject) e.nextElement();
	    // "active" is the attribute that setActiveAttributeOnQuery writes as the text form of an
	    // IP address.
	    AsadValue v = o.value("active");
	    if( v != null){
	      AsadBinary ab = v.value();
	      if(ab != null )
		sAddress = ab.toUTF8String();
	    }
	  }
	}else{
	  String s;
  	  // A status of 27 gets its own hint, and any other failure gets a second one. The redirect
  	  // below still goes ahead either way.
  	  if (iStatus == 27) {
	    s = StringManager.getString(3, 25);
          } else {
	    s = StringManager.getString(3, 26);
	  }
          loginView.showHint(s);
	  Enumeration e = queryObj.getResultDataObjects();
          if (e != null && e.hasMoreElements()) {
	    DSDataObject o = (DSDataObject) e.nextElement();
	  }
	}

	URL url = null;
	try {
      		String userName;
      		if( matches != null && matches.containsKey(enteredName)){
	  		XFNName matchName = (XFNName)matches.get(enteredName);
	  		userName = matchName.getFullName();
      		} else {
	  		userName = loginView.getUsername();
		}
		if( userName.length() == 0 ) {
	  		userName = DISTRIB_ANON_USER;
		}

	        // A command like http://server.example:80/foo/blab/fred?a=1 is considered to have a document base
		// of http://server.example:80/foo/blab/

		String uri = getDocumentBase().getFile();
                String remaining = "../cgi-bin/ttawebtop.cgi/?";

                String protocol_host = new String(getCodeBase().getProtocol() + "://");
		String prepath = getCodeBase().toString();
	  	prepath = prepath.substring(protocol_host.length());
	  	prepath = prepath.substring(getCodeBase().getHost().length());
	  	url = new java.net.URL(protocol_host + sAddress + prepath + remaining+ "action=bootstrap&un=" + StringUtils.unicodeToURL(userName) + "&" + PageResolve.timestamp());


	} catch (MalformedURLException murle) {}

	Transport.cleanUp();
        transport = null;
	// during the making of the URL we copy all the strings we need..
	// no good for the state manager to be looking for theese after we're
	// actually gone!

	url.toString();

	// note: this may need "URLTo8Bit" for accents or other 8Bit chars??!?
	// @TODO - make it consistent the way default text is converted??!?!?
	getAppletContext().showDocument(url, "StateFrame");

	queryContext.deleteQuery(queryObj);
	queryUserServer = null;
	m_Active = false;

    } else if (queryObj == queryCreateUserLoadObject) {
	// the load object is only created, the result is not looked at

	queryContext.deleteQuery(queryObj);
	queryCreateUserLoadObject = null;

    } else if (queryObj == queryLicenseDetails) {

	// get results for license query

	if (iStatus == 0) {
	  Enumeration e = queryObj.getResultDataObjects();
	  if (e.hasMoreElements()) {
	    DSDataObject o = (DSDataObject) e.nextElement();
	    checkLicenseDetails(o);
	  }
	}

	queryContext.deleteQuery(queryObj);
	queryLicenseDetails = null;

        //download next
	    if (m_webTopURL != null) {
    		showWebtop(m_webTopURL);
    		m_Active = false;
        }

    }else if(queryObj == queryMSTSCLoc){

      if (iStatus == 0) {
	    Enumeration e = queryObj.getResultDataObjects();
	    if (e.hasMoreElements()) {
	      DSDataObject o = (DSDataObject) e.nextElement();
	      Enumeration v = o.values("MSTSCLocation32");
	      if (v != null && v.hasMoreElements()) {
	        String str = ((AsadValue)v.nextElement()).value().toUTF8String();
		TTAProperties.setMSTSCLoc(str);
	      }
	    }
      }else{ // errors are not reported to the user, but are intercepted here...
        System.out.println("LoginApp.newData() queryLookupLicenseDetails got error: " + String.valueOf(iStatus));
      }
      queryContext.deleteQuery(queryObj);
      queryMSTSCLoc = null;

      //download next

      if (m_webTopURL != null) {
        showWebtop(m_webTopURL);
        m_Active = false;
      }
    }

  }

  public void changedData (
          IDSQuery queryObj,
		int status,
		boolean lastUpdate,
		DSDataObject[] newObjects,
		DSDataObject[] deletedObjects,
		DSDataObject[] changedObjects) {
  }
  public void statusMsg(int status) { }

  /*
     If we're loggged on and the DEpart download is required then the DELoader class
     makes sure that it happens for us!
   */
    public void run(){
      // Polls DELoader every 5 ms until loading is done, or until m_Active is cleared when the
      // page moves to the webtop. Nothing loads until bOkayToDownload is set.
      while( m_Active ){
	if( bOkayToDownload){
	   DELoader.Load();
	   if( DELoader.LoadDone() )
	     m_Active = false;
	}
	try{
	  Thread.sleep(5);
        }catch(InterruptedException ie){}
	Thread.yield();
      }
    }

}

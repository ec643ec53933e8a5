package com.i2.ds.install.updater.java;

import com.i2.plaf.frog.i2LookAndFeel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.AccessControlException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class AppLauncher extends JApplet {

    private final static String sServerVerFile         = "component_version.properties";

    private final static String sJavaHomeProp          = "java.home";
    private final static String sUserHomeProp          = "user.home";
    private final static String sUserNameProp          = "user.name";
    private final static String sJavaSecurityPolicyProp = "java.security.policy";

    private static String  sJavaHome                     = null;
    private static String  sUserHome                     = null;
    private static String  sUserName                     = null;

    private static String  pathSep                     = null;

    private String sPropFileLoc = "";

    private final static String sAppletModeProp         = "APPLET_MODE";      //true or false
    private final static String sLaunchMode             = "LAUNCH_MODE";
    private final static String sLauncher               = "LAUNCHER";
    private final static String sPropFile               = "Enovia.properties";
    private final static String sPNPHomeProp            = "pnp.home";
    private final static String sPNPServerProp          = "PNP_SERVER";
    private final static String sPNPBasePythonFiles     = "PNP_BASE_FILES";
    private final static String sJavaJARs               = "JAVA_JARS";
    private final static String sJPythonJARs            = "JPYTHON_JARS";
    private final static String sInstallTitleProp       = "SOLUTION_TITLE";
    private final static String sAppLauncherProp        = "APP_LAUNCHER";
    private final static String sShowProgressProp       = "SHOW_PROGRESS";
    private final static String sClientPyRevProp        = "CLIENT_PY_REV";
    private final static String sClientInstallerRevProp = "CLIENT_UPDATER_REV";
    private final static String sClientSolutionRevProp  = "CLIENT_SOLUTION_REV";
    private final static String sClientAppStarterRevProp= "CLIENT_APP_STARTER_REV";
    private final static String sServerPyRevProp        = "SERVER_PY_REV";
    private final static String sServerInstallerRevProp = "SERVER_UPDATER_REV";
    private final static String sServerSolutionRevProp  = "SERVER_SOLUTION_REV";
    private final static String sServerAppStarterRevProp= "SERVER_APP_STARTER_REV";
    private final static String sPropFileLocProp        = "PROP_FILE_LOC";

    private final static String sProp_Dir               = "PROP_DIR";
    private final static String sProp_File              = "PROP_FILE";
    private final static String sPyClassProp            = "i2.files";
    private final static String sClientForceLoadingProp = "CLIENT_FORCE_LOADING";

    boolean bForceDownload = false;

    private final static String sPythonDir             = "jpython";
    private final static String sBootStrapDir          = "bootstrap";
    private final static String sJPyLibName            = "jpython_lib.jar";
    private final static String sJPyJarName            = "jpython.jar";

    private final static String sPyRegName             = "registry";
    private final static String sPyUpdateName          = "updater.jar";
    private final static String sPyStarter             = "TarantulaImp.jar";
    private final static String sPyVersion             = "version";

    private final static String sJyLibName             = "jython_lib.jar";
    private final static String sJyJarName             = "jython.jar";

    private static boolean      bIsJythonBeingUsed     = true;
    private static String       sPyLibName             = "";
    private static String       sPyJarName             = "";

    private static String       sJPythonFiles []       = {sJPyJarName, sPyRegName, sPyVersion, sJPyLibName, sPyUpdateName, sPyStarter};
    private static String       sJythonFiles  []       = {sJyJarName, sPyRegName, sPyVersion, sJyLibName, sPyUpdateName, sPyStarter};

    private static String       sPythonFiles  []       = null;

    private final static String sPyInstallRoot         = "install.root";

    private final static String sPyRegPath             = "python.path";

    private final static String  sInstallerClassName   = "com.i2.ds.install.updater.java.UpdaterBootStrap";
    private final static String  sRunClass             = "com.i2.ds.install.updater.java.SolutionBootStrap";

    private JOptionPane    pane           = null;

    private String           codebase     = null;
    private final static String separator = System.getProperty("file.separator");  //for both Windows & UNIX
    private URL []           urlList      = new  URL [0];

    private Properties    propData        = new Properties();
    private Properties    solPropData     = new Properties();

    private static String sPropAbsFileName= null;

    private String        sSolPropFile     = "";
    private String      sSolPropAbsFileName= "";

    private String          sRevPNPHomeProp= "";
    private String          pnpHome        = "";
    private String          pnpURL         ;

    private File            jpythonDir     = null;

    StatusDialog            statusDlg    = null;
    boolean                 bInstall     = true;

    private final static String sDebugFlag              = "DEBUG_FLAG";
    private final static String sDebugFile              = "debug.log";
    private final static String sDownloadDebugFile      = "download_debug.log";
    private final static String sDummyFile              = "dummy.log";
    private final static String sDownloadDummyFile      = "download_dummy.log";

    private        boolean      bDebug             = false;

    private        String       sDebugPath         = "";

    File               debugFile        = null;
    FileOutputStream   debugFileStream  = null;
    PrintWriter        debugLog         = null;
    PrintStream        debugStream      = null;

    DummyBufferedOutputStream debugDummyBuffer = null;
    PrintStream        debugDummyPrint  = null;

    private static String sServerPyRev;
    private static String sServerSolutionRev;
    private static String sServerAppStarterRev;
    private static String sServerInstallerRev;

    private boolean     bExceptionMsg   = false;

    private final static String sNullSolutionId = "NULL";

// Locale resource keys

    private final static String sInAppLauncher              = "In AppLauncher: ";
    private final static String sLaunchSolutionAsApplication= "AL_LaunchSolutionAsApplication";
    private final static String sPolicyFailure               = "AL_PolicyFailure";
    private final static String sNoPropFileError            = "AL_NoPropFileError";
    private final static String sNoSolutionIdError          = "AL_NoSolutionIdError";
    private final static String sPropertyNotSetError        = "AL_PropertyNotSetError";
    private final static String sLaunchSolutionAsApplet     = "AL_LaunchSolutionAsApplet";
    private final static String sIllegalProp                = "AL_IllegalProp";
    private final static String sPropertyNotPassError       = "AL_PropertyNotPassError";
    private final static String sDownloadVersionInfo        = "AL_DownloadVersionInfo";
    private final static String sUnableToDownload           = "AL_UnableToDownload";
    private final static String sFatalErrorMsg              = "AL_FatalErrorMsg";
    private final static String sUnableToCreateDir          = "AL_UnableToCreateDir";
    private final static String sUnableToCreateLog          = "AL_UnableToCreateLog";
    private final static String sWritePropFileError         = "AL_WritePropFileError";
    private final static String sUnableToCreateURL          = "AL_UnableToCreateURL";
    private final static String sUnableToAppendURL          = "AL_UnableToAppendURL";
    private final static String sConfiguringBootstraps      = "AL_ConfiguringBootstraps";
    private final static String sConfirmRemoveSolMessage    = "AL_ConfirmRemoveSolMessage";
    private final static String sConfirmRemoveSolTitle      = "AL_ConfirmRemoveSolTitle";
    private final static String sConfirmRemoveDirMessage    = "AL_ConfirmRemoveDirMessage";
    private final static String sConfirmRemoveDirTitle      = "AL_ConfirmRemoveDirTitle";
    private final static String sCannotRemoveDueToLock      = "AL_CannotRemoveDueToLock";
    private final static String sNoPermissionToRemove       = "AL_NoPermissionToRemove";
    private final static String sDownloadNewUpdater         = "AL_DownloadNewUpdater";
    private final static String sStartUninstall             = "AL_StartUninstall";
    private final static String sStartCaching               = "AL_StartCaching";
    private final static String sStartSolution              = "AL_StartSolution";

// Old i2 properties

    private static  String si2PropFileLoc       = "";
    private static  String si2PropFileLocDir    = "";
    private static  String si2Config            = "";
    private static  String si2Debug             = "";
    private static  String si2DbConfigURL       = "";
    private static  String si2SolConfigURL      = "";
    private static  String si2AppLauncher       = "";
    private static  String si2ShowProgress      = "";
    private static  String si2SolutionTitle     = "";
    private static  String si2SolutionProps     = "";
    private static  String si2SolutionId        = "";
    private static  String si2Uninstall         = "";

	private final static String si2PropFileLocProp  = "i2.PROP_FILE_LOC";
	private final static String si2SolutionIdProp   = "Enovia.SOLUTION_ID";
	private final static String si2DebugProp        = "i2.DEBUG";
	private final static String si2PnpServerProp    = "i2.PNPSERVER";
	private final static String si2ConfigProp       = "i2.CONFIG";
	private final static String si2SolutionTitleProp= "i2.SOLUTION_TITLE";
	private final static String si2SolutionPropsProp= "i2.SOLUTION_PROPS";
	private final static String si2DbConfigURLProp  = "i2.DB_CONFIG_URL";
	private final static String si2SolConfigURLProp = "i2.SOL_CONFIG_URL";
	private final static String si2AppLauncherProp  = "i2.APP_LAUNCHER";
    private final static String si2ShowProgressProp = "i2.SHOW_PROGRESS";
	private final static String si2UninstallProp    = "i2.UNINSTALL";

	private static  String    si2UpdaterDisabled     = "";
    private final static String si2UpdaterDisabledProp = "i2.UPDATER_DISABLED";
	private static  String    si2AppLauncherDisabled = "";
    private final static String si2AppLauncherDisabledProp = "i2.APP_LAUNCHER_DISABLED";

// Old i2 properties converted into their new names

    private String sPnpServer        = "";
    private String sConfig           = "";
    private String sSolutionId       = "";
    private String sSolutionTitle    = "";
    private String sSolutionProps    = "";
    private String sDebug            = "";
    private String sUninstall        = "";
    private String sDbConfigURL      = "";
    private String sSolConfigURL     = "";
    private String sAppLauncher      = "";
    private String sShowProgress     = "";

    private boolean bDownloadOnly    = false;    
    private boolean bShowProgress    = false;    

    private Timer downloadTimer      = null;

    private final static String sConfigProp              = "CONFIG";
    private final static String sDebugProp               = "DEBUG";
    private final static String sDbConfigURLProp         = "DB_CONFIG_URL";
    private final static String sSolConfigURLProp        = "SOL_CONFIG_URL";
    private final static String sSolutionIdProp          = "SOLUTION_ID";
    private final static String sSolutionTitleProp       = "SOLUTION_TITLE";
    private final static String sSolutionPropsProp       = "SOLUTION_PROPS";
    private final static String sUninstallProp           = "UNINSTALL";
    private final static String sJavaSecurityDebugProp   = "java.security.debug";  

    private        JApplet  callerApplet = null;

    private final static String sExploreGifFile     = "explore.gif";

    private JFrame           dummyFrame    = null;
    private URL              dummyURL      = null;
    private DummyClass       dummyClass    = null;
    private ImageIcon        i2Icon        = null;

    public void toMain(StatusDialog statusDlgArg, String[]args) {

        if (statusDlgArg != null) {
            statusDlg = statusDlgArg;
        }
        main(args);
    }

    public void main(String[]args) {

        try {
            setupDummyFrame();
        }catch(Exception exc1) {
        }

// Set the look and feel, falling back to the previous one

        LookAndFeel previousLF = UIManager.getLookAndFeel();
        String sError = null;

        try {
            UIManager.setLookAndFeel(new i2LookAndFeel());
        } catch (Exception e) {
            try {
                UIManager.setLookAndFeel(previousLF);
            } catch (Exception e1) {
                e1.printStackTrace();
                System.exit(1);
            }
        }

        String temp = AppLauncherLocale.getLocaleString(sLaunchSolutionAsApplication);

        if (statusDlg == null) {
            statusDlg = new StatusDialog(this, temp, true);
        }

        String sPropFileLoc = null;

        try {
            sPropFileLoc = System.getProperty(si2PropFileLocProp, "");
        }catch(AccessControlException exc) {
            temp = sInAppLauncher + temp + "\n\n";
            sError = AppLauncherLocale.getLocaleString(sPolicyFailure);
            displayErrorDlg(temp + sError);
            exceptionHandler(exc);
            System.exit(1);
        }
        
        if (sPropFileLoc.equals("")) {
            sError = AppLauncherLocale.getLocaleString(sNoPropFileError);
            displayErrorDlg(sError + " \"" + "\"");
            System.exit(1);
        }

        si2PropFileLocDir = System.getProperty(sPropFileLoc, "");

        sJavaHome   = System.getProperty(sJavaHomeProp);
        sUserHome   = System.getProperty(sUserHomeProp);
        sUserName   = System.getProperty(sUserNameProp);

        sPropAbsFileName =  si2PropFileLocDir + separator + sPropFile;

        try {
            FileInputStream propertiesFis =  new FileInputStream(sPropAbsFileName);
            propData.load(propertiesFis);
            propertiesFis.close();
        }catch(Exception exc) {
            sError = AppLauncherLocale.getLocaleString(sNoPropFileError);
            displayErrorDlg(sError + " " + sPropAbsFileName);
            exceptionHandler(exc);
            System.exit(1);
        }

        si2SolutionId = System.getProperty(si2SolutionIdProp, "");

        if (si2SolutionId.equals("")){
            displayErrorDlg(AppLauncherLocale.getLocaleString(sNoSolutionIdError));
            System.exit(1);
        }else if (!si2SolutionId.equals(sNullSolutionId)) {
            sRevPNPHomeProp = si2SolutionId + "_" + sPNPHomeProp;
            sSolPropFile = "Enovia_" + si2SolutionId + ".properties";
            sSolPropAbsFileName =  si2PropFileLocDir + separator + sSolPropFile;

            try {
                File solPropFile = new File(sSolPropAbsFileName);

                if (solPropFile.exists()) {
                    FileInputStream solutionPropertiesFis =  new FileInputStream(solPropFile);
                    solPropData.load(solutionPropertiesFis);
                    solutionPropertiesFis.close();
                }
            }catch(Exception exc) {
                sError = AppLauncherLocale.getLocaleString(sNoPropFileError);
                displayErrorDlg(sError + " " + sSolPropAbsFileName);
                exceptionHandler(exc);
                System.exit(1);
            }

        }else {
            solPropData = propData;
            sRevPNPHomeProp = sPNPHomeProp;
            sSolPropAbsFileName = sPropAbsFileName;
        }

        pnpHome        = propData.getProperty(sRevPNPHomeProp, "");

        if (pnpHome.equals("")) {
            sError = AppLauncherLocale.getLocaleString(sPropertyNotSetError);
            displayErrorDlg(sRevPNPHomeProp + " " + sError + " " + sSolPropAbsFileName);
            System.exit(1);
        }

        if (solPropData != propData) {
            solPropData.setProperty(sPNPHomeProp, pnpHome);
        }

// The new i2 properties we care about

        si2AppLauncher   = System.getProperty(si2AppLauncherProp, "");

        if (si2AppLauncher.equals("")) {
            si2AppLauncher = solPropData.getProperty(sAppLauncherProp, "");
        }

    if (si2AppLauncher.toUpperCase().equals("DOWNLOAD")){

        si2ShowProgress = System.getProperty(si2ShowProgressProp, "");

        if (si2ShowProgress.equals("")) {
            si2ShowProgress = solPropData.getProperty(sShowProgressProp, "");
        }
        
        if (si2ShowProgress.toUpperCase().equals("FALSE")) {
            bShowProgress = false;
            statusDlg.hideDialog();
        }else { // if user did not or did specify TRUE(i.e., anything other than FALSE)
            bShowProgress = true;
        }

        bDownloadOnly = true; 
        solPropData.setProperty(sAppLauncherProp, "DOWNLOAD_ACKED");
    }else { 
       bDownloadOnly = false;
       solPropData.setProperty(sAppLauncherProp, si2AppLauncher);
    }

        String sConfig = System.getProperty(si2ConfigProp, "");

        if (sConfig.equals("")){
            sConfig = solPropData.getProperty(sConfigProp, "");
            if (sConfig.equals("") && !bDownloadOnly) {
                sError = AppLauncherLocale.getLocaleString(sPropertyNotSetError);
                displayErrorDlg(sConfigProp + " " + sError + " " + sSolPropAbsFileName);
                System.exit(1);
            }
        }

        solPropData.setProperty(sConfigProp, sConfig);

        String sPnpServer = System.getProperty(si2PnpServerProp, "");

        if (sPnpServer.equals("")){
            sPnpServer = solPropData.getProperty(sPNPServerProp, "");
            if (sPnpServer.equals("")) {
                sError = AppLauncherLocale.getLocaleString(sPropertyNotSetError);
                displayErrorDlg(sPNPServerProp + " " + sError + " " + sSolPropAbsFileName);
                System.exit(1);
            }
        }

        solPropData.setProperty(sPNPServerProp, sPnpServer);
        pnpURL = sPnpServer;

        String sDebug = System.getProperty(si2DebugProp, "");

        if (sDebug.equals("")){
            sDebug = solPropData.getProperty(sDebugProp, "");
            if (sDebug.equals("")) {
                sDebug = "FALSE";
            }
        }

        solPropData.setProperty(sDebugProp, sDebug);

        String sSolutionTitle = System.getProperty(si2SolutionTitleProp, "");

        if (sSolutionTitle.equals("")){
            sSolutionTitle = solPropData.getProperty(sSolutionTitleProp, "");
            if (sSolutionTitle.equals("")) {
                sSolutionTitle = "No Title Specified";
            }
        }

        solPropData.setProperty(sSolutionTitleProp, sSolutionTitle);

        sSolutionProps = System.getProperty(si2SolutionPropsProp, "");

        if (sSolutionProps.equals("")){
            sSolutionProps = solPropData.getProperty(sSolutionPropsProp, "");
        }

        solPropData.setProperty(sSolutionPropsProp, sSolutionProps);

        String sDbConfigURL = System.getProperty(si2DbConfigURLProp, "");

        if (sDbConfigURL.equals("")){
            sDbConfigURL = solPropData.getProperty(sDbConfigURLProp, "");
        }

        solPropData.setProperty(sDbConfigURLProp, sDbConfigURL);

        String sSolConfigURL = System.getProperty(si2SolConfigURLProp, "");

        if (sSolConfigURL.equals("")){
            sSolConfigURL = solPropData.getProperty(sSolConfigURLProp, "");
        }

        solPropData.setProperty(sSolConfigURLProp, sSolConfigURL);

        String sUninstall = System.getProperty(si2UninstallProp, "");

        if (sUninstall.equals("")){
            sUninstall = solPropData.getProperty(sUninstallProp, "");
            if (sUninstall.equals("")) {
                bInstall = true;
                sUninstall = "FALSE";
            }else if (sUninstall.equals("TRUE")) {
                bInstall = false;
                sUninstall = "TRUE";
            }else {
                bInstall = true;
                sUninstall = "FALSE";
            }
        }else if (sUninstall.equals("TRUE")) {
                bInstall = false;
                sUninstall = "TRUE";
        }else {
            bInstall = true;
            sUninstall = "FALSE";
        }

        solPropData.setProperty(sUninstallProp, sUninstall);

// Now set the desired properties

        System.setProperty(sProp_Dir,         si2PropFileLocDir);
        if (solPropData != propData) {
            System.setProperty(sProp_File,     sSolPropFile);
        }else {
            System.setProperty(sProp_File,     sPropFile);
        }
        System.setProperty(sInstallTitleProp, sSolutionTitle);
        System.setProperty(sAppletModeProp,   "FALSE");
        System.setProperty(sDbConfigURLProp,     solPropData.getProperty(sDbConfigURLProp, ""));
        System.setProperty(sSolConfigURLProp,     solPropData.getProperty(sSolConfigURLProp, ""));
        System.setProperty(sPNPServerProp,    solPropData.getProperty(sPNPServerProp, ""));
        

        if (sDebug.toUpperCase().equals("TRUE")){
            bDebug = true;

            if (bDownloadOnly) {
                sDebugPath = pnpHome + separator + sDownloadDebugFile;
            }else {
                sDebugPath = pnpHome + separator + sDebugFile;
            }


        }else {
            bDebug = false;

            if (bDownloadOnly) {
                sDebugPath = pnpHome + separator + sDownloadDummyFile;
            }else {
                sDebugPath = pnpHome + separator + sDummyFile;
            }

        }

// set a timer for download background process

        if (bDownloadOnly) { 
            TimerListener timerListener = new TimerListener();
            downloadTimer = new Timer(3000, timerListener, this);
            downloadTimer.start();
        }

// Now call the common code for loading

        try {
            commonCode(false); //not applet mode
            cleanUpHelperFiles();
        }catch(Throwable exc) {
            exceptionHandler(exc);
            System.exit(1);
        }

    }

//
// This is the replacement for init when we are Caller
//

    public void init2(URLClassLoader classLoader, Properties props,JApplet callerApplet) {

        String temp  = AppLauncherLocale.getLocaleString(sLaunchSolutionAsApplet);
        statusDlg = new StatusDialog(this, temp, true);

        this.callerApplet   = callerApplet;

        try {
            initHelper2(props);
        }catch(Exception exc) {
            exceptionHandler(exc);
        }

    }

    public void initHelper2(Properties props) throws Exception{

        String sError = null;

        try {
            setupDummyFrame();
        }catch(Exception exc1) {
        }

        try {
            sUserHome   = System.getProperty(sUserHomeProp);
            sJavaHome   = System.getProperty(sJavaHomeProp);
            sPropFileLoc = props.getProperty(sPropFileLocProp, "").toLowerCase();
            if (sPropFileLoc.equals(sJavaHomeProp)) {
                si2PropFileLocDir = sJavaHome;
                sPropAbsFileName =  sJavaHome + separator + sPropFile;
                System.setProperty(sPropFileLocProp, sJavaHomeProp);
            }else if (sPropFileLoc.equals(sUserHomeProp)) {
                si2PropFileLocDir = sUserHome;
                sPropAbsFileName =  sUserHome + separator + sPropFile;
                System.setProperty(sPropFileLocProp, sUserHomeProp);
            }else {
                sError = AppLauncherLocale.getLocaleString(sIllegalProp);
                displayErrorDlg(sError);
                throw new Exception(sError);
            }
        }catch(AccessControlException exc) {
            String temp  = AppLauncherLocale.getLocaleString(sLaunchSolutionAsApplet);
            temp = sInAppLauncher + temp + "\n\n";
            sError = AppLauncherLocale.getLocaleString(sPolicyFailure);
            displayErrorDlg(temp + sError);
            throw exc;
        }


        try {
            FileInputStream propertiesFis =  new FileInputStream(sPropAbsFileName);
            propData.load(propertiesFis);
            propertiesFis.close();
        }catch(Exception exc) {
            sError = AppLauncherLocale.getLocaleString(sNoPropFileError);
            displayErrorDlg(sError + " " + sPropAbsFileName);
            throw exc;
        }

        sPnpServer = props.getProperty(sPNPServerProp,"");
        if (sPnpServer.equals("")) {
            sError = AppLauncherLocale.getLocaleString(sPropertyNotPassError);
            displayErrorDlg(sPNPServerProp + " " + sError);
            throw new Exception(sError);
        }

        pnpURL = sPnpServer;

        sSolutionId = props.getProperty(sSolutionIdProp,"");
        if (sSolutionId == null || sSolutionId.equals("")) {
            sError = AppLauncherLocale.getLocaleString(sPropertyNotPassError);
            displayErrorDlg(sSolutionIdProp + " " + sError);
            throw new Exception(sError);
        }

        if (!sSolutionId.equals(sNullSolutionId)) {
            sRevPNPHomeProp = sSolutionId + "_" + sPNPHomeProp;
            sSolPropFile = "Enovia_" + sSolutionId + ".properties";
            sSolPropAbsFileName =  si2PropFileLocDir + separator + sSolPropFile;

            try {
                File solPropFile = new File(sSolPropAbsFileName);

                if (solPropFile.exists()) {
                    FileInputStream solutionPropertiesFis =  new FileInputStream(solPropFile);
                    solPropData.load(solutionPropertiesFis);
                    solutionPropertiesFis.close();
                }
            }catch(Exception exc) {
                sError = AppLauncherLocale.getLocaleString(sNoPropFileError);
                displayErrorDlg(sError + " " + sSolPropAbsFileName);
                throw exc;
            }

        }else {

            solPropData = propData;
            sRevPNPHomeProp = sPNPHomeProp;
            sSolPropAbsFileName = sPropAbsFileName;
        }

        pnpHome = propData.getProperty(sRevPNPHomeProp);
        if (pnpHome == null || pnpHome.equals("")) {
            sError = AppLauncherLocale.getLocaleString(sPropertyNotPassError);
            displayErrorDlg(sRevPNPHomeProp  + " " + sError);
            throw new Exception(sError);
        }

        if (solPropData != propData) {
            solPropData.setProperty(sPNPHomeProp, pnpHome);
        }

        sConfig = props.getProperty(sConfigProp,"");
        if (sConfig == null || sConfig.equals("")) {
            sError = AppLauncherLocale.getLocaleString(sPropertyNotPassError);
            displayErrorDlg(sConfigProp + " " + sError);
            throw new Exception(sError);
        }

        solPropData.setProperty(sConfigProp, sConfig);
        solPropData.setProperty(sPNPServerProp, sPnpServer);

        sUninstall = props.getProperty(sUninstallProp,"");

        if (sUninstall == null || !sUninstall.toUpperCase().equals("TRUE")) {
            bInstall = true;
            sUninstall = "FALSE";
        }else {
            bInstall = false;
            sUninstall = "TRUE";
        }

        solPropData.setProperty(sUninstallProp, sUninstall);

// Handle the Debug property.

       sDebug = props.getProperty(sDebugProp,"");

       if (sDebug == null || !sDebug.toUpperCase().equals("TRUE")) {
		   bDebug = false;
		   sDebug = "FALSE";
           sDebugPath = pnpHome + separator + sDummyFile;
       }else {
		   bDebug = true;
		   sDebug = "TRUE";
           sDebugPath = pnpHome + separator + sDebugFile;
       }

		solPropData.setProperty(sDebugProp, sDebug);

// Now, set the other known properties. Assume the appropriate values were passed in.

        sSolutionTitle = props.getProperty(sSolutionTitleProp, "");
        if (sSolutionTitle == null || sSolutionTitle.equals("")) {
            sSolutionTitle = "No Title Specified";
        }

// Handle the Solution Props property.

		sSolutionProps = props.getProperty(sSolutionPropsProp,"");

		if (sSolutionProps == null || sSolutionProps.equals("")) {
			sSolutionProps = "";
		}

        solPropData.setProperty(sSolutionTitleProp, sSolutionTitle);
		solPropData.setProperty(sSolutionPropsProp, sSolutionProps);

// Handle the DbConfig URL property; a blank URL is kept, no default is applied.

        sDbConfigURL = props.getProperty(sDbConfigURLProp, "");
        if (sDbConfigURL == null) {
            solPropData.setProperty(sDbConfigURLProp, "");
        } else {
		solPropData.setProperty(sDbConfigURLProp, sDbConfigURL);
         }

// Handle the Config URL property; a blank URL is kept, no default is applied.

        sSolConfigURL = props.getProperty(sSolConfigURLProp, "");
        if (sSolConfigURL == null) {
            solPropData.setProperty(sSolConfigURLProp, "");
        } else {
		solPropData.setProperty(sSolConfigURLProp, sSolConfigURL);
         }

        System.setProperty(sProp_Dir,         si2PropFileLocDir);
        if (solPropData != propData) {
            System.setProperty(sProp_File,     sSolPropFile);
        }else {
            System.setProperty(sProp_File,     sPropFile);
        }
        System.setProperty(sInstallTitleProp, sSolutionTitle);
        System.setProperty(sAppletModeProp,   "TRUE");
		System.setProperty(sDbConfigURLProp,     solPropData.getProperty(sDbConfigURLProp, ""));
		System.setProperty(sSolConfigURLProp,     solPropData.getProperty(sSolConfigURLProp, ""));
        System.setProperty(sPNPServerProp,    solPropData.getProperty(sPNPServerProp, ""));

        try {
            commonCode(true);           // true = isAppletCall
        }catch(Exception exc) {
            throw exc;
        }
    }

// create the hidden helper frame used as the dialog parent

    private void setupDummyFrame() throws Exception{

        try {
            dummyFrame = new JFrame();
            dummyClass = new DummyClass();
            dummyURL = dummyClass.getResource(sExploreGifFile);
            if (dummyURL != null) {
                ImageIcon icon = new ImageIcon(dummyURL);
                dummyFrame.setIconImage(icon.getImage());
            }

        }catch(Exception exc) {
            throw exc;
        }
    }

    public void exitDueToAbort() {

        printMsg("\nAborting the previous background backgroud process... \n");        
        System.exit(1);
    }
    
    public void timerElapsed() {

        String sDownloadFileLock = "i2_" + si2SolutionId + ".download";
        String sDownloadFileLockPath = sUserHome + separator + sDownloadFileLock;
        File dwnFile = new File(sDownloadFileLockPath);

        if (!dwnFile.exists()) {
            exitDueToAbort();  
        }else {
           return;
        }

    }

// Get the version file from PNP_SERVER on the server

    private Properties getVersionFile()
        throws MalformedURLException, IOException{

        String versionFileURL = solPropData.getProperty(sPNPServerProp) + sServerVerFile;
        printMsg("Downloading " + versionFileURL);
        String temp = AppLauncherLocale.getLocaleString(sDownloadVersionInfo);
        statusDlg.setText(temp + " " + versionFileURL);

        try {
            URL url = new URL(versionFileURL);
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            InputStream inputStream = connection.getInputStream();
            Properties versionFileData = new Properties();
            versionFileData.load(inputStream);
            inputStream.close();
            printMsg("Completed downloading " + versionFileURL);
            return versionFileData;
        }catch (IOException exc) {
            String sError = AppLauncherLocale.getLocaleString(sUnableToDownload);
            displayErrorDlg(sError + " " + versionFileURL);
            throw exc;
        }
    }

    private void printMsg(String msg) {
        if (bDebug && debugLog != null) {
            System.out.println(msg);
        }
    }

    private void displayErrorDlg(String theMsg) {

		if (statusDlg != null) {
			statusDlg.hideDialog();
		}

        printMsg(theMsg);
        JOptionPane.showMessageDialog(dummyFrame, theMsg);
        bExceptionMsg=true;
    }

    private void exceptionHandler(Exception exc) {

        if (!bExceptionMsg) {
            try {
                displayErrorDlg(AppLauncherLocale.getLocaleString(sFatalErrorMsg));
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (!bDebug && debugLog==null) {
            createDebugLog();
        }
        exc.printStackTrace();
    }

    private void exceptionHandler(Throwable exc) {

        if (!bExceptionMsg) {
            try {
                displayErrorDlg(AppLauncherLocale.getLocaleString(sFatalErrorMsg));
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (!bDebug && debugLog==null) {
            createDebugLog();
        }
        exc.printStackTrace();
    }

    private boolean createDebugLog() {
        try {
            debugFile = new File(sDebugPath);
            debugFileStream = new FileOutputStream(debugFile);
            debugStream = new PrintStream(debugFileStream);
            debugLog  = new PrintWriter(debugStream, true);
            System.setErr(debugStream);
            System.setOut(debugStream);
            return true;
        }catch(Exception exc) {
            try {
                String temp = AppLauncherLocale.getLocaleString(sUnableToCreateLog);
                JOptionPane.showMessageDialog(dummyFrame, temp + " " + sDebugPath);
                exc.printStackTrace();
                bDebug       = false;
                return false;
            }catch(Exception exc2) {
                exc2.printStackTrace();
                bDebug       = false;
                return false;
            }
        }
    }

    private void createDebugStream() {
        try {
            debugFile = new File(sDebugPath);
            debugFileStream = new FileOutputStream(debugFile);
            DummyBufferedOutputStream printStream = new DummyBufferedOutputStream(debugFileStream);
            debugDummyPrint  = new PrintStream(printStream, true);
            System.setErr(debugDummyPrint);
            System.setOut(debugDummyPrint);
        }catch(Exception exc) {
            try {
                String temp = AppLauncherLocale.getLocaleString(sUnableToCreateLog);
                JOptionPane.showMessageDialog(dummyFrame, temp + " " + sDebugPath);
                exc.printStackTrace();
            }catch(Exception exc2) {
                exc2.printStackTrace();
            }
        }
    }

// Tell's us if jpython needs to be updated

    private boolean needJPython() {

        // No bootstrap directory yet... this is first time through
        if (!jpythonDir.exists()) {
            return true;
        }

        String clientOfJPythonVersion = solPropData.getProperty(sClientPyRevProp, "");

        if (sServerPyRev.equals(clientOfJPythonVersion)) {
            printMsg("JPython version is current: " + clientOfJPythonVersion);
            return false;
        }

        printMsg("JPython needs to be updated: " + sServerPyRev + " != " + clientOfJPythonVersion);
        return true;
    }



    private void downloadFile(URL urlNeedDownload, File localFile)throws IOException{

        try {
            URLConnection urlConnection = urlNeedDownload.openConnection();
            urlConnection.setUseCaches(false);
            InputStream inputStream = urlConnection.getInputStream();    // Connect & open the stream

// Read URL's last modifcation date
    
            try {

                long modDate = urlConnection.getLastModified();

                if (bDebug) {
                    String contentType = urlConnection.getContentType();
                    String sLastMod      = new Date(modDate).toString();
                    String sTemp = "Server Information for: " + urlNeedDownload.toString() + "\n" +
                                   "     Content type : " + contentType + "\n" +
                                   "     last modified: " + sLastMod;
                    printMsg(sTemp);
                }

// Open output stream to local file											

                FileOutputStream outputStream = new FileOutputStream(localFile);

// Read & write data

                try {
                    BufferedOutputStream bOutputStream = new BufferedOutputStream(outputStream);
                    BufferedInputStream  bInputStream  = new BufferedInputStream(inputStream); 

                    int Count=0;
                    byte[] theBuffer = new byte[81920];
                    while ( (Count=bInputStream.read(theBuffer, 0, 81919)) != -1) {
                        bOutputStream.write(theBuffer, 0, Count);
                    }

                    bOutputStream.flush();
                    bOutputStream.close();
                }finally {
                    outputStream.flush();
                    outputStream.close();
                }

// Set the date and time stamp for local file

                localFile.setLastModified(modDate);
            }finally {
                inputStream.close();
            }
        }catch (IOException exc) {
            String sError = AppLauncherLocale.getLocaleString(sUnableToDownload);
            displayErrorDlg(sError + " " + urlNeedDownload + " ---> " + localFile);
            throw exc;
        }
    }

// Tell us if jython jar exists on server

    private boolean isJythonJarOnServer () {

        InputStream inputStream = null;

        try {
            String jythonJarOnServer = pnpURL + sBootStrapDir + "/" + sJyJarName;
            URL jythonUrl = new URL(jythonJarOnServer);
            URLConnection urlConnection = jythonUrl.openConnection();
            urlConnection.setUseCaches(false);
            inputStream = urlConnection.getInputStream();    // Connect & open the stream
            inputStream.close();

        }catch(MalformedURLException exc) {
            return false;
        }catch (IOException exc) {
            return false;
        }

        return true;
    }

// Tell us if jython jar exists on client

    private boolean isJythonJarOnClient () {

        File localFile = new File(pnpHome + separator + 
                                  sBootStrapDir + separator + sJyJarName);
        if (localFile.exists() && localFile.isFile()) {
            return true;
        }else {
            return false;
        }
    }

    private void _downloadJPython()
        throws Exception{


        File    localFile   = null;
        URL     urlNeedDownload  = null;

        try {
            solPropData.setProperty(sClientPyRevProp, "");
            writeSolPropFile();
        }catch(IOException exc) {
            String sError = AppLauncherLocale.getLocaleString(sWritePropFileError);
            displayErrorDlg(sError + " " + sSolPropAbsFileName);
            throw exc;
        }

// Ensure we have the jpython directory:

        try {
            if (!jpythonDir.exists()) {
                jpythonDir.mkdirs();
            }

            for(int i = 0, nFiles = sPythonFiles.length; i < nFiles; i++) {

                urlNeedDownload = new URL(pnpURL + sBootStrapDir + "/" + sPythonFiles[i]);
                localFile = new File(jpythonDir + separator + sPythonFiles[i]);

                downloadFile(urlNeedDownload, localFile);
            }

//Now, ensure the registry file is set up correctly.

            String sJarFile = jpythonDir + separator + sPyJarName;
            String sLibFile = jpythonDir + separator + sPyLibName;

            String sRegFile = jpythonDir + separator + sPyRegName;
            BufferedReader regRead = new BufferedReader( new FileReader(sRegFile));
            String sLibFilePath = sLibFile.replace('\\', '/');
            String sJarFilePath = sJarFile.replace('\\', '/');

            String line;
            String strippedLine;
            Vector registryFileBuffer = new Vector();
            boolean isCommentLine = false;
            boolean isRegistered = false;

            String sPyPath = sPyRegPath + " = " + sJarFilePath + pathSep + sLibFilePath + pathSep + pnpHome;
            solPropData.setProperty(sPNPBasePythonFiles, sPyPath);

            while ((line = regRead.readLine()) != null) {
                strippedLine = line.trim();
                //check if this is the line we need to remove first
                if ( (line.indexOf(sPyRegPath) != -1) && !isRegistered || isCommentLine ) {
                    if (line.length() != 0 && line.charAt(0) == '#') {
                        registryFileBuffer.add(line);
                        isCommentLine = true;
                        continue;
                    }
                    registryFileBuffer.add(sPyPath + "\n");
                    if (line.indexOf(sPyRegPath) == -1)
                        registryFileBuffer.add(line);   // the line after a commented python.path stays
                    isRegistered = true;
                    isCommentLine = false;
                    continue;
                }
                //opposite check - got a line we need to Not keep - skip this line
                else if(line.indexOf(sPyRegPath) != -1)
                    continue;

                //line we can keep - put into Buffer
                registryFileBuffer.add(line);
            }

            regRead.close();
            //now we have altered buffer - write it back
            BufferedWriter regWrite = new BufferedWriter(new FileWriter(sRegFile));

            for(Enumeration el = registryFileBuffer.elements(); el.hasMoreElements();) {
                regWrite.write((String) el.nextElement() + "\n");
            }

            regWrite.flush();
            regWrite.close();

        }catch(MalformedURLException exc) {
            String sError = AppLauncherLocale.getLocaleString(sUnableToCreateURL);
            displayErrorDlg(sError + " " + urlNeedDownload);
            throw exc;
        }catch(Exception exc) {
            String sError = AppLauncherLocale.getLocaleString(sUnableToDownload);
            displayErrorDlg(sError + " " + urlNeedDownload + " ---> " + localFile);
            throw exc;
        }


        solPropData.setProperty(sClientPyRevProp, sServerPyRev);
        solPropData.setProperty(sClientInstallerRevProp, sServerInstallerRev);
        solPropData.setProperty(sClientSolutionRevProp, "");  // cleared so the solution is seen as out of date

        writeSolPropFile();
    }

// Write properties file

    private void writePropFile() throws IOException, Exception {

        if (!solPropData.getProperty(sSolutionPropsProp, "").equals("")) {
            printMsg("Setting " + sSolutionPropsProp + " to Not Shown");
            solPropData.setProperty(sSolutionPropsProp, "Not Shown");
        }

        try{
            FileOutputStream propFos = new FileOutputStream(sPropAbsFileName);
            solPropData.store(propFos, "File automatically generated and maintained... do not edit!");
            propFos.close();
        }catch(IOException exc) {
            String sError = AppLauncherLocale.getLocaleString(sWritePropFileError);
            displayErrorDlg(sError + " " + sPropAbsFileName);
            throw exc;
        }
    }

    private void writeSolPropFile() throws IOException, Exception {

        if (WhetherUpdaterDisabled()) {
            return;
        }else {
            if (WhetherAppLauncherDisabled()) {
                return;
            }
        }

        if (!solPropData.getProperty(sSolutionPropsProp, "").equals("")) {
            printMsg("Setting " + sSolutionPropsProp + " to Not Shown");
            solPropData.setProperty(sSolutionPropsProp, "Not Shown");
        }

        try{
            FileOutputStream solPropFos = new FileOutputStream(sSolPropAbsFileName);
            solPropData.store(solPropFos, "File automatically generated and maintained... do not edit!");
            solPropFos.close();
        }catch(IOException exc) {
            String sError = AppLauncherLocale.getLocaleString(sWritePropFileError);
            displayErrorDlg(sError + " " + sSolPropAbsFileName);
            throw exc;
        }

    }


    private void addURL(MyURLClassLoader classLoader, String theJar, boolean bFromClientBase)
         throws Exception{


        try {

            if (classLoader == null) {
                String sError = AppLauncherLocale.getLocaleString(sUnableToAppendURL);
                displayErrorDlg(sError + " " + theJar);
                throw new Exception(sError);
            }

            if (bFromClientBase) {
                theJar = pnpHome + "/" + theJar;
            }

            String strToPrepend = System.getProperty(sPyClassProp,"");
            if (strToPrepend.length() != 0) {
                strToPrepend = strToPrepend + pathSep;
            }

            System.setProperty(sPyClassProp, strToPrepend + theJar.replace('\\', '/'));

            theJar = "file:" + theJar;
            classLoader.addURL(new URL(theJar));
        }catch(Exception exc) {
            String sError = AppLauncherLocale.getLocaleString(sUnableToAppendURL);
            displayErrorDlg(sError + " " + theJar);
            throw exc;
        }
    }

    private void displayURLlist(MyURLClassLoader loader, boolean bStripFirst5Chars ) {

        URL envURLs[]    = loader.getURLs();
        printMsg("The URL list contains the following URL objects:");

        for (int i= 0; i< envURLs.length; i++) {
            if (envURLs[i] == null) {
                return;
            }
            String sData;
            if (bStripFirst5Chars) {
                sData = envURLs[i].toString().substring(5);
            }else {
                sData = envURLs[i].toString();
            }
            printMsg("   " + sData);
        }
    }

    private void  recursiveDel(File theDir)
        throws Exception{

        String [] listDir = theDir.list();

        for (int i=0; i<listDir.length; i++) {
            if ( (listDir[i].equals(sDebugFile) && bDebug) ||
                 (listDir[i].equals(sDummyFile) && !bDebug) ) {
                continue;
            }

            String absPath = theDir + separator + listDir[i];
            File checkFile = new File(absPath);

            if (checkFile.isDirectory()) {
                printMsg("Recursively deleting " + checkFile);
                recursiveDel(checkFile);
            }

            printMsg("Deleting " + checkFile);
            try {
                if (checkFile.delete()) {
                    printMsg(checkFile + " has been deleted");
                }else {
                    printMsg(checkFile + " cannot be deleted");
                }
            }catch(SecurityException exc) {
                String sError = AppLauncherLocale.getLocaleString(sNoPermissionToRemove);
                displayErrorDlg(sError+ " " + checkFile);
                return;
            }
        }
    }

    private void startSolutionUninstall() throws Exception{

        printMsg("About to remove the cache of this i2 solution...");

        statusDlg.hideDialog();

        String theMessage = AppLauncherLocale.getLocaleString(sConfirmRemoveSolMessage);
        String theTitle = AppLauncherLocale.getLocaleString(sConfirmRemoveSolTitle);

        int ret = JOptionPane.showConfirmDialog(dummyFrame, theMessage,
                                                theTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (ret != JOptionPane.YES_OPTION) {
            printMsg("\nRemoving cache has been cancelled.");
            return;
        }

        File installDir = new File(pnpHome);

        if (installDir.exists()) {
            try {

                if (installDir.isDirectory()) {
                    printMsg("Start recursively deleting " + installDir);
                    recursiveDel(installDir);
                    String [] listDir = installDir.list();
                    int  nFile = listDir.length;

                    if (nFile != 0) {

                        if (!(nFile == 1 && (listDir[0].toUpperCase().equals(sDebugFile.toUpperCase()) || 
                            listDir[0].toUpperCase().equals(sDummyFile.toUpperCase())))) {

                            String sError = AppLauncherLocale.getLocaleString(sCannotRemoveDueToLock);
                            JOptionPane.showMessageDialog(dummyFrame, installDir + " " + sError);
                            return;
                        }
                    }

                    theMessage = AppLauncherLocale.getLocaleString(sConfirmRemoveDirMessage);
                    theTitle = AppLauncherLocale.getLocaleString(sConfirmRemoveDirTitle);

                    ret = JOptionPane.showConfirmDialog(dummyFrame, theMessage + installDir + 
                                                        " ?", theTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    if (ret == JOptionPane.YES_OPTION) {  // remove the debug log first

                        if (debugFile.exists()) {

                            if (debugFileStream != null) {
                                debugFileStream.close();
                            }
                            if (debugStream != null) {
                                debugStream.close();
                            }
                            if (debugLog != null) {
                                debugLog.close();
                            }
                            if (debugDummyBuffer != null) {
                                debugDummyBuffer.close();
                            }
                            if (debugDummyPrint != null) {
                                debugDummyPrint.close();
                            }

                            if (!debugFile.delete()) {
                                String sError = AppLauncherLocale.getLocaleString(sCannotRemoveDueToLock);
                                JOptionPane.showMessageDialog(dummyFrame, debugFile + " " + sError);
                                return;
                            }
                        }

                        if (!installDir.delete()) {

                            String sError = AppLauncherLocale.getLocaleString(sCannotRemoveDueToLock);
                            JOptionPane.showMessageDialog(dummyFrame, installDir + " " + sError);
                            return;
                        }
                    }

                }
            }catch(SecurityException exc) {
                String sError = AppLauncherLocale.getLocaleString(sNoPermissionToRemove);
                displayErrorDlg(sError + " " + installDir);
                return;
            }

        }
    }

    private void startSolutionInstall()
        throws Exception{

// This is the downloading install

// First, see if we need to get a newer version of the updater jar

        String oldVersion = solPropData.getProperty(sClientInstallerRevProp, "");
        if (!sServerInstallerRev.equals(oldVersion)) {
            String temp = AppLauncherLocale.getLocaleString(sDownloadNewUpdater);
            statusDlg.setText(temp);
            printMsg("Getting the latest version of the Updater: '" + sServerInstallerRev + "' != '" + oldVersion + "'");
            URL urlNeedDownload  = new URL(pnpURL + sBootStrapDir + "/" + sPyUpdateName);
            File localFile = new File(jpythonDir + separator + sPyUpdateName);
            downloadFile(urlNeedDownload, localFile);

// Now, adjust and write out the properties

            solPropData.setProperty(sClientInstallerRevProp, sServerInstallerRev);
            writeSolPropFile();

            bForceDownload = true;
            System.setProperty(sClientForceLoadingProp, "true");
        }else {
            printMsg("Updater version is current: '" + oldVersion + "'");
        }

// Now compare the solution version

        oldVersion = solPropData.getProperty(sClientSolutionRevProp, "");

        printMsg("\nForce downloading status: " + bForceDownload);

        if (sServerSolutionRev.equals(oldVersion) && !bForceDownload) {
            printMsg("Solution is current: '" + sServerSolutionRev + "'");
            return;
        }

        printMsg("Start the updater to get the latest version of the solution: '" + sServerSolutionRev + "' != '" + oldVersion + "'");
        System.setProperty(sServerSolutionRevProp, sServerSolutionRev);

// Instantiate a URL class loader to load classes from within this package

        MyURLClassLoader theClassLoader = new MyURLClassLoader(urlList);

// Have the class loader add the python jar, the starter jar, the python library and the updater jar to the URL search path

        addURL(theClassLoader, jpythonDir + separator + sPyJarName, false);
        addURL(theClassLoader, jpythonDir + separator + sPyStarter, false);
        addURL(theClassLoader, jpythonDir + separator + sPyLibName, false);
        addURL(theClassLoader, jpythonDir + separator + sPyUpdateName, false);

        if (bDebug){
            displayURLlist(theClassLoader, false);
        }

        try {

            Class classArray[];
            classArray = new Class[] {URLClassLoader.class, Properties.class, JApplet.class, JWindow.class, JPanel.class, JLabel.class}; 

            Object instanceArray[];
            instanceArray = new Object[] {theClassLoader, solPropData, callerApplet, statusDlg.getSplashScreen(), statusDlg.getProgressPanel(), statusDlg.getSplashLabel()};
            Class pythonClass = Class.forName(sInstallerClassName, true, theClassLoader);
            Method m = pythonClass.getDeclaredMethod("startUpdater", classArray);
            Object pythonInstance = pythonClass.newInstance();
            printMsg("\nAbout to invoke startPython in JPython instance for updating...");   
            m.invoke(pythonInstance, instanceArray);             
        }catch(Exception exc) {
            throw exc;
        }

// Reload the properties written by the updater

        try {
            FileInputStream propertiesFis =  new FileInputStream(sSolPropAbsFileName);
            solPropData.load(propertiesFis);
            propertiesFis.close();
        }catch(Exception exc) {
            String sError = AppLauncherLocale.getLocaleString(sNoPropFileError);
            displayErrorDlg(sError + " " + sSolPropAbsFileName);
            throw exc;
        }
    }

    private void startSolution() throws Exception{

        System.setProperty(sPyClassProp, "");

// Instantiate a URL class loader to load classes from within this package

        MyURLClassLoader theClassLoader = new MyURLClassLoader(urlList);

// Have the class loader add the URI needed for i2 standalone to run

        addURL(theClassLoader, jpythonDir + separator + sPyStarter, false);
        addURL(theClassLoader, jpythonDir + separator + sPyLibName, false);

        String requiredJARs = solPropData.getProperty(sJavaJARs);

        printMsg("****requiredJars:****\n" + requiredJARs + "\n\n");

        int nComma;
        String theJar;

        while ( (nComma=requiredJARs.lastIndexOf(',')) != -1) {
            theJar = requiredJARs.substring(nComma+1);
            requiredJARs = requiredJARs.substring(0, nComma);

            if (theJar.length() == 0) {
                continue;
            }
            addURL(theClassLoader, theJar, true);
        }
        addURL(theClassLoader, requiredJARs, true);

        addURL(theClassLoader, jpythonDir + separator + sPyJarName, false);
        addURL(theClassLoader, pnpHome + "/", false);

        if (bDebug){
            displayURLlist(theClassLoader, false);
        }

        try {

            Class classArray[];

            classArray = new Class[] {URLClassLoader.class, Properties.class, JApplet.class, JWindow.class, JLabel.class}; 

            Object instanceArray[];

            instanceArray = new Object[] {theClassLoader, solPropData, callerApplet, statusDlg.getSplashScreen(), statusDlg.getSplashLabel()};
            Class pythonClass = Class.forName(sRunClass, true, theClassLoader);
            System.out.println("pythonClass: " + pythonClass);
            Method m = pythonClass.getDeclaredMethod("startSolution", classArray);
            Object pythonInstance = pythonClass.newInstance();
            printMsg("\nAbout to invoke startPython in JPython instance for launching...");   
            m.invoke(pythonInstance, instanceArray);             
        }catch(Exception exc) {
            throw exc;
        }

   }

    private void cleanseClassPath(String ClassPathType) {

        printMsg("java.home: " + sJavaHome);

        String classPathStr = System.getProperty(ClassPathType) + pathSep;

        if (classPathStr != null && !classPathStr.equals("")) {

            printMsg("Original " + ClassPathType + ": " + classPathStr);

            String cleansedClassPath = "";
            String extractedFile    = "";
            int sepIndex     = 0;

            while ( (sepIndex=classPathStr.indexOf(pathSep)) != -1) {

                extractedFile = classPathStr.substring(0, sepIndex);
                classPathStr    = classPathStr.substring(sepIndex+1);
                if (extractedFile.indexOf(sJavaHome) == 0 && extractedFile.indexOf("..") == -1) {
                    if (cleansedClassPath.length() == 0) {
                        cleansedClassPath = extractedFile;
                    }else {
                        cleansedClassPath = cleansedClassPath + pathSep + extractedFile;
                    }
                }
            }
            printMsg("Cleansed " + ClassPathType + ": " + cleansedClassPath);
            System.setProperty(ClassPathType, cleansedClassPath);
        }
    }

    public void stop() {

        if (bDebug) {
            try {
                if (debugFileStream != null){
                    debugFileStream.close();
                }
                if (debugStream != null){
                    debugStream.close();
                }
                if (debugLog != null){
                    debugLog.close();
                }
            } catch (IOException ex) {
            }

        }else {
            try {
                if (debugDummyBuffer != null){
                    debugDummyBuffer.close();
                }
                if (debugDummyPrint != null){
                    debugDummyPrint.close();
                }
            } catch (IOException ex) {
            }
        }

    }

    private boolean WhetherUpdaterDisabled() {

        si2UpdaterDisabled =  System.getProperty(si2UpdaterDisabledProp, "FALSE");

        if (si2UpdaterDisabled.toUpperCase().equals("TRUE")) {
            return true;
        }else {
            return false;
        }

    }

    private boolean WhetherAppLauncherDisabled() {

        si2AppLauncherDisabled =  System.getProperty(si2AppLauncherDisabledProp, "FALSE");

        if (si2AppLauncherDisabled.toUpperCase().equals("TRUE")) {
            return true;
        }else {
            return false;
        }

    }

    private void cleanUpHelperFiles() {
        
        if (WhetherUpdaterDisabled()) { 
            return;
        }else {
            if (WhetherAppLauncherDisabled()) { 
                return;
            }
        }
        

        String sAppletMode = System.getProperty(sAppletModeProp, "").toUpperCase();
        if (sAppletMode.equals("FALSE")) {
            String myDebugProp = System.getProperty(sJavaSecurityDebugProp, "");

            if (bDebug && myDebugProp.equals("policy")) {
                return;
            }
            
            String theAppStarterPolicyFile = System.getProperty(sJavaSecurityPolicyProp, "");
            if (theAppStarterPolicyFile.equals("")) {
                return;
            }
            File theAppStarterPolicyFileObject = new File(theAppStarterPolicyFile);

            if (theAppStarterPolicyFileObject.exists()) {
                theAppStarterPolicyFile = theAppStarterPolicyFileObject.getAbsolutePath();

                String helperPolicyFile = sUserHome + separator + sUserName +
                                          "_AppStarter" + separator + "AppStarterHelper.policy";
                File helperPolicyFileObject = new File(helperPolicyFile);
                helperPolicyFile = helperPolicyFileObject.getAbsolutePath();
                if (helperPolicyFileObject.exists() && theAppStarterPolicyFile.equals(helperPolicyFile)) {                    
                    theAppStarterPolicyFileObject.delete();                                       
                }
            }
        }

    }

    private void commonCode(boolean isAppletCall) throws Exception{

        if (bInstall) { // installation or Update

            System.setProperty(sLaunchMode, sLauncher);

            File installDir = new File(pnpHome);

            if (!installDir.exists()) {
                try {
                    if (installDir.mkdirs()) {

                    }else {
                        String sError = AppLauncherLocale.getLocaleString(sUnableToCreateDir);
                        displayErrorDlg(sError + pnpHome);
                        if (isAppletCall) {
                            throw new Exception(sError + pnpHome);
                        }else {
                            System.exit(1);
                        }
                    }
                }catch(Exception exc) {

                    if (isAppletCall) {
                        throw exc;
                    }else {
                        System.exit(1);
                    }
                }
            }

        }

        pathSep   = System.getProperty("path.separator");

        if (bDebug) { // display variables and set debug environment variable to TRUE

            if (createDebugLog()) {
                System.setProperty(sDebugFlag, "TRUE");

                printMsg("System Properties:");
                printMsg("==================");

                for (Enumeration p = System.getProperties().propertyNames();
                     p.hasMoreElements();
                     ) {
                    String theKey = (String) p.nextElement();
                    System.out.println(theKey + "=" + System.getProperty(theKey, ""));
                }

                printMsg("\nEnovia.properties from " + sPropAbsFileName + " :");
                printMsg("================");

                for (Enumeration p = propData.propertyNames();
                     p.hasMoreElements();
                     ) {

                    String theKey = (String) p.nextElement();

			        if (theKey.equals(sSolutionPropsProp)) {
				        continue;
			        }

                    System.out.println(theKey + "=" + propData.getProperty(theKey, ""));
                }

                if (solPropData != propData) {
                    printMsg("\nsolution Properties from " + sSolPropAbsFileName + " :");
                    printMsg("================");

                    for (Enumeration p = solPropData.propertyNames();
                         p.hasMoreElements();
                         ) {

                        String theKey = (String) p.nextElement();

					    if (theKey.equals(sSolutionPropsProp)) {
						    continue;
					    }

                        printMsg(theKey + "=" + solPropData.getProperty(theKey, ""));
                    }
                }

                printMsg("\n\nStarting Application...");
            }else {
                createDebugStream();
                System.setProperty(sDebugFlag, "FALSE");
            }

        }else { // not debug
            createDebugStream();
            System.setProperty(sDebugFlag, "FALSE");
        }

        System.setProperty(sSolutionPropsProp, sSolutionProps);
        writeSolPropFile();

        if (bInstall) { // installation or Update

            if (WhetherUpdaterDisabled() || WhetherAppLauncherDisabled()) { 

                printMsg("\nCache version...\n");
                String versionFileURL = solPropData.getProperty(sPNPServerProp) + sServerVerFile;
                printMsg("No check for " + versionFileURL + "\n");

            }else {
                Properties versionFileProps = getVersionFile();

                sServerPyRev             = versionFileProps.getProperty(sServerPyRevProp);
                sServerSolutionRev       = versionFileProps.getProperty(sServerSolutionRevProp);
                sServerAppStarterRev     = versionFileProps.getProperty(sServerAppStarterRevProp);
                sServerInstallerRev      = versionFileProps.getProperty(sServerInstallerRevProp);

                printMsg("\nNo-cache version...\n");
            }

        }

// Save off the path to the bootstrap directory

        String sJPythonDirTemp = pnpHome +separator+sBootStrapDir;

        sJPythonDirTemp = sJPythonDirTemp.replace('\\', '/');

        jpythonDir = new File(sJPythonDirTemp);

        printMsg("The jpythonDir is: " + jpythonDir);
        printMsg("The jpythonDirTemp is: " + sJPythonDirTemp);

// Cleanse the class paths

        printMsg("\nCleansing the java.class.path to allow the path related to java.home only");
        printMsg("-------------------------------------------------------------------------");

        cleanseClassPath("java.class.path");

        printMsg("\nCleansing the sun.boot.class.path to allow the path related to java.home only");
        printMsg("----------------------------------------------------------------------------");

        cleanseClassPath("sun.boot.class.path");

// START SETUP OF PYTHON ENVIRONMENT

        System.setProperty("python.home", sJPythonDirTemp);
        printMsg("\npython.home:" + System.getProperty("python.home", null));

        System.setProperty(sClientForceLoadingProp, "false");

        if (bInstall) {

            if (WhetherUpdaterDisabled() || WhetherAppLauncherDisabled()) { 
                printMsg("\nNo check for JPython version\n");
                sPyLibName = sJyLibName;
                sPyJarName = sJyJarName;
                sPythonFiles  = sJythonFiles;
            }else {
                if (needJPython()) {

                    printMsg("\nCopying JPython and bootstraps from Server Machine to Client Machine...");
                    String temp = AppLauncherLocale.getLocaleString(sConfiguringBootstraps);
                    statusDlg.setText(temp);

                    if (isJythonJarOnServer()) {
                        bIsJythonBeingUsed = true;
                        sPyLibName = sJyLibName;
                        sPyJarName = sJyJarName;
                        sPythonFiles  = sJythonFiles;
                    }else {
                        bIsJythonBeingUsed = false;
                        sPyLibName = sJPyLibName;
                        sPyJarName = sJPyJarName;
                        sPythonFiles  = sJPythonFiles;
                    }
                    _downloadJPython();
                    bForceDownload = true;
                    System.setProperty(sClientForceLoadingProp, "true");
                }else {
                    printMsg("\nReusing JPython and bootstraps on Client Machine...");
                    if (isJythonJarOnClient()) {
                        bIsJythonBeingUsed = true;
                        sPyLibName = sJyLibName;
                        sPyJarName = sJyJarName;
                        sPythonFiles  = sJythonFiles;
                    }else {
                        bIsJythonBeingUsed = false;
                        sPyLibName = sJPyLibName;
                        sPyJarName = sJPyJarName;
                        sPythonFiles  = sJPythonFiles;
                    }
                }
            }
        }

        System.setProperty(sPyInstallRoot, sJPythonDirTemp);
        printMsg("install.root:" + System.getProperty(sPyInstallRoot, null));

    if (bInstall) {
        if (WhetherUpdaterDisabled() || WhetherAppLauncherDisabled()) { 
            printMsg("\nSkipping updater\n");
        }else {
	    printMsg("\n\n+++++++ Starting the installation ++++++++\n\n");
	    String temp = AppLauncherLocale.getLocaleString(sStartCaching);
	    statusDlg.setText(temp);

        solPropData.setProperty(sAppLauncherProp, "DOWNLOAD_STARTED");

	    startSolutionInstall();
        }

        if (bDownloadOnly) { 

            downloadTimer.cancel();     
            solPropData.setProperty(sAppLauncherProp, "DOWNLOAD_COMPLETED");
            writeSolPropFile();
            
            String sDownloadFileLock = "i2_" + si2SolutionId + ".download";
            String sDownloadFileLockPath = sUserHome + separator + sDownloadFileLock;
            File dwnFile = new File(sDownloadFileLockPath);

            if (dwnFile.exists()) {
                dwnFile.delete();
            }

            printMsg("\nThe backgroud process has completed\n");
            System.exit(0);

        }else {
            printMsg("\nPerforming a forced garbage collection");

            System.gc();

            printMsg("\n\n+++++++ Starting the solution ++++++++\n\n");
            String temp = AppLauncherLocale.getLocaleString(sStartSolution);

            statusDlg.setText(temp);

  	        startSolution();
        }
    } else { // uninstalling
	    printMsg("\n\n+++++++ Starting the Uninstallation ++++++++\n\n");
	    String temp = AppLauncherLocale.getLocaleString(sStartUninstall);
	    statusDlg.setText(temp);

        startSolutionUninstall();

            statusDlg.hideDialog();
	    if (!isAppletCall) {
		    System.exit(0);
	    }
    }
    }

}

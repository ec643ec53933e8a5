package com.i2.ds.install.updater.java;

import com.i2.ds.install.policyagent.AgentSupport;
import com.i2.plaf.frog.i2LookAndFeel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.AccessControlException;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import sun.plugin.net.proxy.PluginProxyManager;
import sun.plugin.net.proxy.ProxyInfo;

public class AppPreLauncher extends JApplet 
{
	private boolean bDownloadOnly 			= false;
	private boolean bAppLauncherDisabled 	= false;
 	private Properties propData       		= new Properties();
 	private Properties solPropData			= new Properties();
 	private static String sUserName			= "";
 	
 	private String sAppStarterDir			= "";
 	private String sRevAppStarterDir		= "";
 	private File appStarterDir				= null;
 	
 	private String sPrePolicyAgentDir		= "";
 	private String sRevPrePolicyAgentDir	= "";
 	private String sPolicyAgentJarPath		= "";
 	private File prePolicyAgentDir			= null;
 	private AgentSupport preAgentSupport	= null;
 	
 	private boolean bExceptionMsg			= false;
 	private boolean bAllPermForAppStarter	= false;
  	private boolean bPolicyAgentReqed		= true;
 	
 	StatusDialog preDialog 					= null;
    
 	// PolicyAgent run script
 	private String sClientCacheDir 			= "";
 	private String sPolicyAgentScriptPath 	= "";
 	private File paScriptFile 				= null;
 	private FileWriter paScriptFileWriter 	= null;
 	
 	// Singleton solution -- PolicyAgent and its required config.properties
 	String[] sUrlCodesToRunPA = {
 		"config.properties",
 		"PolicyAgent.jar"
 	};
 	String sPAInvokeCmd = "";
 	
 	Process procPA = null;
 	
 	private boolean bPPADebug 				= false;
 	private File debugPPAFile 				= null;
    private FileOutputStream debugPPAFileStream = null;
    private PrintStream debugPPAStream 		= null;
    public PrintWriter debugPPALog 			= null; 

 	private boolean bDebug 					= false;
 	private File debugFile 					= null;
    private FileOutputStream debugFileStream = null;
    private PrintStream debugStream 		= null;
    public PrintWriter debugLog 			= null; 
	
	private String si2FrogPlafJarPath		= "";
	private String sAppStarterHelperJarPath	= "";
	// Singleton solution -- StandAloneHelper
	private String sAppStarterStandAloneJarPath 	= "";
	private String sAppStarterHelperScriptPath 	= "";
	private File helperScriptFile 				= null;
	private FileWriter helperScriptFileWriter 	= null;

	private String sPolicyFileHelperPath 		= "";
    private File helperPolicyFile 				= null;
	private FileWriter helperPolicyFileWriter 	= null;	
    
	// Singleton solution
    private boolean bDownloadStandAlone = false;
    private final String sNullSolutionId = "NULL";

		
	private String sUserHome 				= "";
	private String sJavaHome 				= "";
	private String sPnpHome 				= "";
	private String sConfig 					= "";
	private String sDebug					= "";
	private String sDbConfigURL 			= "";
	private String sSolConfigURL 			= "";
	
    private String sSolutionTitle 			= "";
	private String sSolutionProps 			= "";
	private String sSolutionId				= "";
	private String sPropFileLoc				= "";
	private String sEmbedded				= "";	
	private String sAppLauncher				= "";
	private String sAppletMode				= "";
	private String sDownloadStandAlone      = "";
	
	private String sProxyServerInfo			= "";
	private String sSpecifiedProxyServerInfo= "";
	private String sMaxJavaHeap				= "";
	private String sSpecifiedMaxJavaHeap	= "";
	private String sOtherJavaOptions		= "";
	private String sSpecifiedOtherJavaOptions	= "";
	private String sJava 					= "";
	private String sSecurity				= "";
	private String sPropFileDir 			= "";
	private String sPropAbsFileName 		= "";
	private String sSolPropFile				= "";
	private String sSolPropAbsFileName		= "";
	private String sRevPNPHomeProp			= "";
	private String sInvokeCmd 				= "";
	private String sInvokeArgs 				= "";
	private String sDefineAll 				= "";
	private String sDefines 				= "";
	Process proc 							= null;
	InputStream inputProcStream 			= null;
	InputStream errorProcStream 			= null;
	InputErrorThread inputProcThread 		= null;
	InputErrorThread errorProcThread	 	= null;
	
	private JFrame dummyFrame				= null;
	private URL dummyURL					= null;
	private DummyClass dummyClass			= null;
	private ImageIcon i2Icon				= null;
	
   /**
	* Entry point when run as an application: locates Enovia.properties,
	* identifies the solution and hands over to AppLauncher.
	* @param args Parameter list provided from the OS command line
	*/
	public void main(String[] args)
	{
		try 
		{
			setupDummyFrame();
		} catch (Exception e) {
			// do nothing
		}
			
        // Changing the L&F to i2LookAndFeel
		LookAndFeel defaultLookAndFeel = UIManager.getLookAndFeel();
		try {
			UIManager.setLookAndFeel(new i2LookAndFeel());
		} catch (Exception ex) {
			try {
			   UIManager.setLookAndFeel(defaultLookAndFeel);
			} catch (Exception exc) {
			   exc.printStackTrace();
			   System.exit(1);
			}
		}
		
        // Handling the Enovia.propeties
		sUserHome 				= System.getProperty("user.home");
		sJavaHome 				= System.getProperty("java.home");			
		sPropFileLoc			= System.getProperty("i2.PROP_FILE_LOC", "").toLowerCase();
		if (sPropFileLoc.equals("")) 
		{
			sPropFileDir = sUserHome;
			sPropAbsFileName = sPropFileDir + File.separator + "Enovia.properties";
			File fEnoviaProp = new File(sPropAbsFileName);
			if (fEnoviaProp.exists()) 
			{
				System.setProperty("i2.PROP_FILE_LOC", "user.home");
			} 
			else 
			{
				sPropFileDir = sJavaHome;
				sPropAbsFileName = sPropFileDir + File.separator + "Enovia.properties";
				fEnoviaProp = new File(sPropAbsFileName);
				if (fEnoviaProp.exists()) 
				{
					System.setProperty("i2.PROP_FILE_LOC", "java.home"); 
				} 
				else
				{
					try 
					{
						displayErrorDlg(AppLauncherLocale.getLocaleString("APL_IllegalPropApplication1"));
						System.exit(1);
					} catch (Exception ex) {
						exceptionHandler(ex);
						System.exit(1);
					}
				}
			}
		} 
        else
        {
			if (!sPropFileLoc.equals("java.home") && !sPropFileLoc.equals("user.home")) 
			{
				try 
			    {
					String sError1 = AppLauncherLocale.getLocaleString("APL_IllegalPropApplication2_1");
					String sError2 = AppLauncherLocale.getLocaleString("APL_IllegalPropApplication2_2");
					displayErrorDlg(sError1 + " " + sPropFileLoc + " " + sError2);
					System.exit(1);
				}catch (Exception ex) {
					exceptionHandler(ex);
					System.exit(1);
				}
			}     
			sPropFileDir = System.getProperty(sPropFileLoc);
			sPropAbsFileName = sPropFileDir + File.separator + "Enovia.properties";
			File fEnoviaProp = new File(sPropAbsFileName);
			if (fEnoviaProp.exists()) 
			{
				System.setProperty("i2.PROP_FILE_LOC", sPropFileLoc);
			}
			else
			{
				try 
			    {
					String sError = AppLauncherLocale.getLocaleString("APL_IllegalPropApplication3");
					displayErrorDlg(sError + sPropFileLoc);
					System.exit(1);
				} catch (Exception ex) {
					exceptionHandler(ex);
					System.exit(1);
				}
			}
		}
		try 
        {
			readPropFile();
		} catch (Exception ex) {
			exceptionHandler(ex);
			System.exit(1);
		}
    		
		// Open Pre dialog
		try 
        {
			String sStatus = AppLauncherLocale.getLocaleString("APL_StartPreLaunchProcess");
			preDialog = new StatusDialog(this, sStatus, true);
		} catch (Exception ex) {
			exceptionHandler(ex);
			System.exit(1);
		}
		
		// Start with the solution id passed...
		// The http request will pass SOLUTION_ID through getParameter()
		// The application will need to get the solution id from the user                    
		sSolutionId = System.getProperty("Enovia.SOLUTION_ID", "");
		try 
        {
			identifySolution(false, false);
		} catch (Exception ex) {
			exceptionHandler(ex);
			System.exit(1);
		}
		sPnpHome = propData.getProperty(sRevPNPHomeProp, "");
		if (sPnpHome.equals("")) 
        {
			try 
		    {
				String sError1 = AppLauncherLocale.getLocaleString("APL_NoPropertyError1");
				String sError2 = AppLauncherLocale.getLocaleString("APL_NoPropertyError2");
				displayErrorDlg(sError1 + " " + sRevPNPHomeProp + " " + sError2 + " " + sPropAbsFileName);
				System.exit(1);
			} catch (Exception ex) {
				exceptionHandler(ex);
				System.exit(1);
			}
		}
		File filePnpHome = new File(sPnpHome);
		if (!filePnpHome.exists())
		{
			try 
		    {
				if (!filePnpHome.mkdirs())	
				{
					String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateDir");
					displayErrorDlg(sError + sPnpHome);
					System.exit(1);
				} 
			}catch (Exception ex) {
				exceptionHandler(ex);
				System.exit(1);
			}
		}		
		if (sSolutionId.equals("NULL (run without solution id)"))
			sSolutionId = "NULL";
		System.setProperty("Enovia.SOLUTION_ID", sSolutionId);
		
		// Handling the App Launcher Disabled property
	    String sAppLauncherDisabled = System.getProperty("i2.APP_LAUNCHER_DISABLED");
	    if (sAppLauncherDisabled != null && sAppLauncherDisabled.toUpperCase().equals("TRUE")) 
	    	bAppLauncherDisabled = true;
	    else 
	    	bAppLauncherDisabled = false;
		
	    sDebug = System.getProperty("i2.DEBUG", "");             
	    if (sDebug == null || sDebug.equals(""))
			sDebug = solPropData.getProperty("DEBUG","FALSE");
	    bDebug = sDebug.toUpperCase().equals("TRUE");
	    if (sDebug.toUpperCase().equals("TRUE"))
	    	startDebugLog();
			
	    // Run CheckForUpdaterDisabled() only when bAppLauncherDisabled == false
		if (!bAppLauncherDisabled)
    		CheckForUpdaterDisabled();
    	 	
		AppLauncher app = new AppLauncher();
		app.toMain(preDialog, null);  		
	}

   /**
	* Applet entry point.
	*/
	public void init()
	{
		try 
		{
			setupDummyFrame();
		} catch (Exception e) {
			// do nothing
		}
			
		try 
		{
        // Changing the L&F to i2LookAndFeel
        LookAndFeel defaultLookAndFeel = UIManager.getLookAndFeel();
		try 
		{
			UIManager.setLookAndFeel(new i2LookAndFeel());
		} catch (Exception ex) {
			UIManager.setLookAndFeel(defaultLookAndFeel);
		}	
		
		String sParam = "";
		try 
		{
			showStatus(AppLauncherLocale.getLocaleString("APL_StartPreLaunchProcess"));
			sJavaHome 		= System.getProperty("java.home");
			sUserHome 		= System.getProperty("user.home");
			
			sPropFileLoc 	= getParameter("PROP_FILE_LOC");
			
			showStatus(AppLauncherLocale.getLocaleString("APL_Verifying"));
			if (sPropFileLoc == null) 
		    {
				String sError = AppLauncherLocale.getLocaleString("APL_IllegalPropApplet1");
				displayErrorDlg(sError);
				throw new Exception(sError);
			}
			sPropFileLoc 	= sPropFileLoc.toLowerCase();
			if (sPropFileLoc.equals("java.home")) 
		    {
				System.setProperty("i2.PROP_FILE_LOC", "java.home");
				sParam     = " -Di2.PROP_FILE_LOC=java.home";
				sDefineAll = sDefineAll + sParam + "\n";
				sDefines   = sDefines   + sParam;
				sPropFileDir = sJavaHome;
				sPropAbsFileName = sPropFileDir + File.separator + "Enovia.properties";
			} 
		    else 
		    {
				if (sPropFileLoc.equals("user.home")) 
		        {
					System.setProperty("i2.PROP_FILE_LOC", "user.home");
					sParam     = " -Di2.PROP_FILE_LOC=user.home";
					sDefineAll = sDefineAll + sParam + "\n";
					sDefines   = sDefines   + sParam;
					sPropFileDir = sUserHome;
					sPropAbsFileName = sPropFileDir + File.separator + "Enovia.properties";
				} 
				else 
				{
					String sError = AppLauncherLocale.getLocaleString("APL_IllegalPropApplet2");
					displayErrorDlg(sError);
					throw new Exception(sError);
				}
			}
		} 
		catch (AccessControlException ex) 
		{
			String sMsg = "In " + "AppPreLauncher: \n\n" + AppLauncherLocale.getLocaleString("APL_PolicyFailure");
			displayErrorDlg(sMsg);
			throw ex;
		} catch (Exception ex) {
			throw ex;
		}
			
		// APP_LAUNCHER_DISABLED can be passed in to either applet or application
		showStatus(AppLauncherLocale.getLocaleString("APL_CheckingAppLauncherDisabled"));
		sParam = getParameter("APP_LAUNCHER_DISABLED");
		if (sParam != null && sParam.toUpperCase().equals("TRUE")) 
		{
			sParam = "TRUE";
			bAppLauncherDisabled = true;
		} 
		else 
		{
			sParam = "FALSE";
			bAppLauncherDisabled = false;
		}
    	
		if (!bAppLauncherDisabled) 
		{
			showStatus(AppLauncherLocale.getLocaleString("APL_CheckingDownloading"));
			sAppLauncher = getParameter("APP_LAUNCHER");
			if (sAppLauncher == null)
				sAppLauncher = "";
			
			sParam = getParameter("SOLUTION_ID");
			if (sParam != null && !sParam.equals("") && !sParam.toUpperCase().equals(sNullSolutionId)) 
			{
				String sNewParam = sParam.replace(' ', '_');					 
				if (sAppLauncher.toUpperCase().equals("DOWNLOAD")) 
		        {
					String sFile = "Enovia_" + sNewParam + ".properties";
					String sEnoviaProp = sPropFileDir + File.separator + sFile;
					File fEnoviaProp = new File(sEnoviaProp);
					if (new File(sPropAbsFileName).exists() && fEnoviaProp.exists()) 
					{
						sParam = AppLauncherLocale.getLocaleString("APL_DownloadTitle");
						String sMsg = AppLauncherLocale.getLocaleString("APL_DownloadInProgress");
						JOptionPane.showMessageDialog(dummyFrame, 
													  sMsg, 
													  sParam, 
													  JOptionPane.ERROR_MESSAGE, 
													  null);
						String sPage = getCodeBase().toString() + "download_status1.html";
						URL url = null;
						try
		                {
							url = new URL(sPage);
						} catch (Exception mfe) {
							String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
							displayErrorDlg(sError + sPage);
							return;
						}
						getAppletContext().showDocument(url);
						return;
					} 
					else 
					{
						String sFile2 = "i2_" + sNewParam + ".download";
						String sOldFileCopy = sUserHome + File.separator + sFile2;
						File fOldFileCopy = new File(sOldFileCopy);
						try
		                {
							fOldFileCopy.createNewFile();
						} catch (Exception ex) {
							ex.printStackTrace();
							return;
						}
						bDownloadOnly = true;
					}
				} 
                else 
                {
					String sFile2 = "i2_" + sNewParam + ".download";
					String sOldFileCopy = sUserHome + File.separator + sFile2;
					File fOldFileCopy = new File(sOldFileCopy);
					if (fOldFileCopy.exists() || fOldFileCopy.isFile())
					{
						showStatus(AppLauncherLocale.getLocaleString("APL_PleaseConfirmLaunching"));
						sParam = AppLauncherLocale.getLocaleString("APL_ConfirmContinueLaunchingTitle");
						String sMsg = AppLauncherLocale.getLocaleString("APL_ConfirmContinueLaunching");
						int answer = JOptionPane.showConfirmDialog(dummyFrame, 
																   sMsg, 
																   sParam, 
																   JOptionPane.YES_NO_OPTION, 
																   JOptionPane.QUESTION_MESSAGE);
				        
						if (answer != JOptionPane.YES_OPTION)
		                {
							showStatus(AppLauncherLocale.getLocaleString("APL_ThisLaunchingAborted"));
							return;
						} 
						else 
						{
							try
		                    {
								if (fOldFileCopy.exists() || fOldFileCopy.isFile()) 
		                        {
									fOldFileCopy.delete();
									showStatus(AppLauncherLocale.getLocaleString("APL_WaitingForAbortingDownload"));
									Thread.sleep(4000);
								} 
					            else
								{
									Thread.sleep(1000);
								}
							} catch (Exception e) {
								String sErr = AppLauncherLocale.getLocaleString("APL_CannotAbortPreviousDownload");
								displayErrorDlg(sErr);
								throw e;
							}
						}
					}
					bDownloadOnly = false;
				}     	
			}
            else
            {
				bDownloadOnly = false;
			} 
			showStatus(AppLauncherLocale.getLocaleString("APL_CheckingPermissions"));
			try 
		    {
				// A new directory used to hold a cache for the Singleton solution
				// files such as config.properties and PolicyAgent.jar
				if (!System.getProperty("java.io.tmpdir").endsWith(File.separator))
				{
					sPrePolicyAgentDir = System.getProperty("java.io.tmpdir")+File.separator
										 +System.getProperty("user.name")+"_PrePolicyAgent";
				}
				else
				{
					sPrePolicyAgentDir = System.getProperty("java.io.tmpdir")
										 +System.getProperty("user.name")+"_PrePolicyAgent";
				}	
				
				// Will be used for Singleton Solution
				sRevPrePolicyAgentDir = sPrePolicyAgentDir;
				prePolicyAgentDir = new File(sPrePolicyAgentDir);
				if (!prePolicyAgentDir.exists() || !prePolicyAgentDir.isDirectory())
				{
					try 
		            {
						if (!prePolicyAgentDir.mkdirs())
						{
							String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateDir");
							displayErrorDlg(sError + sPrePolicyAgentDir);
							throw new Exception(sError + sPrePolicyAgentDir);
						}
					}
					catch (Exception e) 
		            {
						throw e;
					}
				}
				if (!sPrePolicyAgentDir.endsWith(File.separator))
					sPrePolicyAgentDir += File.separator;
				sParam = getParameter("DEBUG");
				if (sParam != null && sParam.toUpperCase().equals("ALL_TRUE"))
					bPPADebug = true;
				if (bPPADebug) 
				{
					if (createDebugPPALog()) 
					{
						printPPAMsg("System Properties:");
						printPPAMsg("==================");
						for (Enumeration e = System.getProperties().propertyNames() ; e.hasMoreElements() ;) 
			            {
							String key = ((String)e.nextElement());
							String val = System.getProperty(key,"");
							printPPAMsg(key + "=" + val);
						}	
					}
				}
			} catch (Exception ex) {
				throw ex;
			}
		} 
		else 
		{
			System.setProperty("i2.APP_LAUNCHER_DISABLED", sParam);
			sParam = " -Di2.APP_LAUNCHER_DISABLED=" + sParam;
			sDefineAll = sDefineAll + sParam + "\n";
			sDefines = sDefines + sParam;
		}
    	
		int nAppletMode = 0;
		sParam = getParameter("APPLET_MODE");
		if (sParam != null && sParam.toUpperCase().equals("TRUE")) 
		{
			nAppletMode = 1;
		} 
	    else 
	    {
			nAppletMode = 0;
		}
    	
		// The SECURITY parameter reads TRUE or FALSE and defaults to TRUE.
		// SECURITY=FALSE without applet mode runs the solution without a generated policy file.
		int nSecurity = 1;
		String sSecurity = getParameter("SECURITY");
		if (sSecurity != null && sSecurity.toUpperCase().equals("FALSE")) 
		{
			nSecurity = 0;
		} 
	    else 
	    {
			nSecurity = 1;
		}
		boolean bNoPolicy = false;
		if (nAppletMode == 0 && nSecurity == 0) {
			bNoPolicy = true;
		}
		if (bAppLauncherDisabled) 
		{
			try 
	   		{
				readPropFile();
			} catch (Exception e) {
				throw e;
			}
		} 
		else 
		{
			parseMaxJavaHeap();
			parseOtherJavaOptions();
			parseProxyServerInfo();
			if (!new File(sPropAbsFileName).exists()) 
	        {
				try 
		    	{				
					runPolicyAgent(bNoPolicy);	
				} catch (Exception e) {
					throw e;
				}
				
			} 
	        else
			{
				try 
		    	{
					printPPAMsg("Reading " + sPropAbsFileName);
					readPropFile();
				} catch (Exception e) {
					throw e;
				}				
				printPPAMsg("Constructing <solution_id>_pnp.home");
				sSolutionId = getParameter("SOLUTION_ID");
				if (sSolutionId == null)
					sSolutionId = "";
				try 
		    	{					
					printPPAMsg("Identify solution " + sSolutionId);
					identifySolution(true, true);	
				} catch (Exception e) {
					throw e;
				}						
				
				// Decide whether PolicyAgent has to run. It is not needed when AppStarter.jar
				// holds AllPermission and AppStarterHelper.jar holds either AllPermission or
				// a read/write FilePermission on Enovia.properties.
				File file = null;
	    	
				bAllPermForAppStarter = false;
				bPolicyAgentReqed = true;
	    	
				file = new File(sSolPropAbsFileName);
				sPnpHome = propData.getProperty(sRevPNPHomeProp, "");
				if (!file.exists() || sPnpHome.equals("")) 
		        {
					bPolicyAgentReqed = true;
				}
	            else
	            {
		    		if (bNoPolicy) 
		            {
		    			bPolicyAgentReqed = false;
		    		} 
		            else 
		            {					
						String sCodePage = getCodeBase().toString() + "AppStarter.jar";
						URL AppStarterURL = null;
						try 
		                {
							AppStarterURL = new URL(sCodePage);
						} catch (Exception ee) {
							String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
							displayErrorDlg(sError + sCodePage);
							throw ee;
						}
						CodeSource cs = new CodeSource(AppStarterURL, (Certificate[]) null);
			            
						// Verify the AllPermission
						Policy p = null;
						p = Policy.getPolicy();
						PermissionCollection pc = p.getPermissions(cs);
						String sClass = "";
						String sName = "";
						String sAction = "";
						printPPAMsg("Verifying the permissions of " + cs.toString());
						printPPAMsg("=============================");
						for (Enumeration e = pc.elements() ; e.hasMoreElements() ;) 
		            	{
							Permission perm = null;
							perm = (Permission) e.nextElement();
							sClass = perm.getClass().getName();
							sName = perm.getName();
							sAction = perm.getActions();
							
							printPPAMsg("Permission: "+sClass+" "+sName+" "+sAction);	
							
							if (sClass.equals("java.security.AllPermission") &&
			            		sName.equals("<all permissions>") &&
			            		sAction.equals("<all actions>")) 
							{	
								bAllPermForAppStarter = true;												
								break;
							}					 						
						}
											
						// Check the permissions granted to AppStarterHelper.jar
						if (bAllPermForAppStarter) 
			            {														
				            sCodePage = getCodeBase().toString() + "AppStarterHelper.jar";
							
							AppStarterURL = null; 
							
							try 
		                    {
								AppStarterURL = new URL(sCodePage);
							} catch (Exception ee) {
								String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
								displayErrorDlg(sError + sCodePage);
								throw ee;
							}
							cs = new CodeSource(AppStarterURL, (Certificate[]) null);
				            
							p = null; 
							p = Policy.getPolicy();
							pc = p.getPermissions(cs);
							printPPAMsg("Verifying the permissions of " + cs.toString());
							printPPAMsg("=============================");
							for (Enumeration e = pc.elements() ; e.hasMoreElements() ;) 
							{
								Permission perm = null;
								perm = (Permission) e.nextElement();
								sClass = perm.getClass().getName();
								sName = perm.getName();
								sAction = perm.getActions();
								
								printPPAMsg("Permission: "+sClass+" "+sName+" "+sAction);	
								
								if (sClass.equals("java.security.AllPermission") &&
			            			sName.equals("<all permissions>") &&
			            			sAction.equals("<all actions>")) 
								{
									bPolicyAgentReqed = false;	
									break;
								} 
								else if (sClass.equals("java.io.FilePermission")) 
				            	{										
											if (sName.equals(sPropAbsFileName) )
											{
												FilePermission fileP = null;
												fileP = new FilePermission(sPropAbsFileName, "read, write");
												if (fileP.implies(perm)) 
										        {
													bPolicyAgentReqed = false;	
													break;
												}
											}
									}
								
							}
		    			}
					}															
				}	
				if (bPolicyAgentReqed)
				{
					try 
		    		{	
						runPolicyAgent(bNoPolicy);	
					} catch (Exception e) {
						throw e;
					}			
				}
				else
				{
					sDownloadStandAlone = getParameter("DOWNLOAD_STANDALONE");
					if (sDownloadStandAlone != null && sDownloadStandAlone.toUpperCase().equals("TRUE")) 	
					bDownloadStandAlone = true;
					else
					bDownloadStandAlone = false;														
				}
				// End of Security Checkpoint 
			}			
			try 
		    {
				readPropFile();
			} catch (Exception e) {
				throw e;
			}
		}							        
    	
		sSolutionId = getParameter("SOLUTION_ID");
		if (sSolutionId == null)
			sSolutionId = "";
		try 
		{
			identifySolution(true, false);
		} catch (Exception e) {
			throw e;
		}
		if (sSolutionId.equals("NULL (run without solution id)"))
			sSolutionId = "NULL";
		System.setProperty("Enovia.SOLUTION_ID", sSolutionId);
		sParam = " -DEnovia.SOLUTION_ID=" + sSolutionId;
		sDefineAll = sDefineAll + sParam + "\n";
		sDefines = sDefines + sParam;
		sPnpHome = propData.getProperty(sRevPNPHomeProp, "");
		if (sPnpHome.equals("")) 
		{
			String sError1 = AppLauncherLocale.getLocaleString("APL_NoPropertyError1");
			String sError2 = AppLauncherLocale.getLocaleString("APL_NoPropertyError2");
			sParam = sError1 + " " + sRevPNPHomeProp + " " + sError2 + " " + sPropAbsFileName;
			displayErrorDlg(sParam);
			throw new Exception(sParam);
		}
		
		// Use the temp directory when pnp.home is the user's home directory
		if (sPnpHome.equals(sUserHome))
			sAppStarterDir = System.getProperty("java.io.tmpdir")
							 + File.separator 
							 + System.getProperty("user.name") 							 
							 + "_AppStarter";
		else
			sAppStarterDir = sUserHome
							 + File.separator 
							 + System.getProperty("user.name") 							 
							 + "_AppStarter";
		// Singleton solution
		if (bAppLauncherDisabled)
		{
			sDebug = solPropData.getProperty("DEBUG","");
			if (sDebug != null && 
				((sDebug.toUpperCase().equals("TRUE")) ||
				(sDebug.toUpperCase().equals("ALL_TRUE"))) )
        			bDebug = true;
			else
				bDebug = false;
			
			if (bDebug)
				startDebugLog();	
			
			if ( nAppletMode != 0 )
			{			
				try 
		    	{
					runSolutionAsApplet();
				} catch (Exception e) {
						throw e;
				}
			}
			else
			{						
				try 
		    	{
					runSolutionAsApplication(bNoPolicy);
				} catch (Exception e) {
					throw e;
				}	
			}			
			return;		
		}
		// Download AppStarterStandAlone.jar into pnp.home
		if (bDownloadStandAlone)
		{
			URL AppStarterStandAloneURL = null;
			String sCodePage = "";
			sCodePage = getCodeBase().toString() + "AppStarterStandAlone.jar";
			try 
		    {
				AppStarterStandAloneURL = new URL(sCodePage);
			} catch (Exception e) {
				String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
				displayErrorDlg(sError + sCodePage);
				printPPAMsg("Error: Unable to create URL " + sCodePage);		
			}				  
			File AppStarterStandAloneFile = new File(sPnpHome + File.separator + "AppStarterStandAlone.jar");
			try 
		    {
				downloadFile(AppStarterStandAloneURL, AppStarterStandAloneFile);
			} catch (Exception e) {
				printPPAMsg("Error: Unable to download from " + sCodePage 
						 + " to " 
						 + (sPnpHome + File.separator + "AppStarterStandAlone.jar")); 
			}
		}			
		appStarterDir = new File(sAppStarterDir);
		if (appStarterDir.exists() && appStarterDir.isFile()) 
		{
			int iNum = 1;
			sAppStarterDir += Integer.toString(iNum);
			appStarterDir = new File(sAppStarterDir);
			while (appStarterDir.exists() && appStarterDir.isFile()) 
            {
				iNum++;
				sAppStarterDir = sAppStarterDir + Integer.toString(iNum);
				appStarterDir = new File(sAppStarterDir);
			}
		}
		if (!appStarterDir.exists() || !appStarterDir.isDirectory()) 
		{
			try 
		    {
				if (!appStarterDir.mkdirs())	
				{
					String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateDir");
					displayErrorDlg(sError + sAppStarterDir);
					throw new Exception(sError + sAppStarterDir);
				}
			} catch (Exception e) {
				throw e;
			}
		}
		File f = new File(sPnpHome);
		if (!f.exists()) 
		{
			try 
		    {
				if (!f.mkdirs())	
				{
					String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateDir");
					displayErrorDlg(sError + sPnpHome);
					throw new Exception(sError + sPnpHome);
				}
			} catch (Exception e) {
				throw e;
			}
	    }
	    sDebug = getParameter("DEBUG");
		if (sDebug != null && 
			((sDebug.toUpperCase().equals("TRUE")) ||
			(sDebug.toUpperCase().equals("ALL_TRUE"))) ) 
        {
			solPropData.setProperty("DEBUG", "TRUE");
			bDebug = true;
		} 
		else 
		{	
			solPropData.setProperty("DEBUG", "FALSE");
			bDebug = false;
		}
		if (bDebug)
			startDebugLog();
			
		// Verify the parameters from the html file
		printMsg("\nStarting reading parameters from .html file...\n");							        
		if (sMaxJavaHeap == null ) 
		{
			printMsg("MAX_JAVA_HEAP is not specified.");
		} 
		else 
		{					
			printMsg("MAX_JAVA_HEAP = "+sMaxJavaHeap);
		}
		if (sOtherJavaOptions == null ) 
		{
			printMsg("OTHER_JAVA_OPTIONS is not specified.");
		} 
		else 
		{					
			printMsg("OTHER_JAVA_OPTIONS = "+sOtherJavaOptions);
		}
		if (sProxyServerInfo == null ) 
		{
			printMsg("PROXY_SERVER_INFO is not specified.");
		} 
		else 
		{					
			printMsg("PROXY_SERVER_INFO = "+sProxyServerInfo);
		}				 
			
		URL pnpServer = new URL(getCodeBase().toString());
		solPropData.setProperty("PNP_SERVER", pnpServer.toString());           	
		printMsg("PNP_SERVER = " + pnpServer.toString());
		
			if (!bDownloadOnly) 
			{		
				sConfig = getParameter("CONFIG");			
				if (sConfig == null) 
				{
					String sError = AppLauncherLocale.getLocaleString("APL_IllegalConfigApplet");
					displayErrorDlg(sError);
					throw new Exception(sError);
				} 
				else if (sConfig.toUpperCase().equals("UNINSTALL")) 
				{
					solPropData.setProperty("UNINSTALL", "TRUE");
					printMsg("UNINSTALL = TRUE");
				} 
				else 
				{
					solPropData.setProperty("UNINSTALL", "FALSE");
					printMsg("UNINSTALL = FALSE");
				}
				solPropData.setProperty("CONFIG", sConfig);
				printMsg("CONFIG = " + sConfig);
				
				sSolutionTitle = getParameter("SOLUTION_TITLE");
				if (sSolutionTitle == null) 
				{
					sSolutionTitle = "No Title Specified";
				}
				solPropData.setProperty("SOLUTION_TITLE", sSolutionTitle);
				printMsg("SOLUTION_TITLE = "+sSolutionTitle);
			
				sDbConfigURL = getParameter("DB_CONFIG_URL");
				if (sDbConfigURL == null) 
				{
					sDbConfigURL = "";
				}
				solPropData.setProperty("DB_CONFIG_URL", sDbConfigURL);
				printMsg("DB_CONFIG_URL = "+sDbConfigURL);
			
				sSolConfigURL = getParameter("SOL_CONFIG_URL");
				if (sSolConfigURL == null) 
				{
					sSolConfigURL = "";
				}
				solPropData.setProperty("SOL_CONFIG_URL", sSolConfigURL);
				printMsg("SOL_CONFIG_URL = "+sSolConfigURL);
		    				     
				sAppletMode = getParameter("APPLET_MODE");	
				if (sAppletMode != null && sAppletMode.toUpperCase().equals("TRUE")) 
				{
		    		sAppletMode = "TRUE";
				} 
				else 
			    {
		    		sAppletMode = "FALSE";
				}
			
				solPropData.setProperty("APPLET_MODE", sAppletMode);
				printMsg("APPLET_MODE = "+sAppletMode);
		
				sEmbedded = getParameter("EMBEDDED");
	
				if (sEmbedded != null && sEmbedded.toUpperCase().equals("TRUE")) 
				{
		    		sEmbedded = "TRUE";
				} 
				else 
			    {
		    		sEmbedded = "FALSE";
				}
						
				solPropData.setProperty("EMBEDDED", sEmbedded);
				printMsg("EMBEDDED = "+sEmbedded);
			
				sSolutionProps = getParameter("SOLUTION_PROPS");
				if (sSolutionProps == null) 
				{
		    		sSolutionProps = "";
				}
			
				solPropData.setProperty("SOLUTION_PROPS", sSolutionProps);
				if (bDebug && 
					(sDebug.toUpperCase().equals("ALL_TRUE")) ) 
		    	{
		    		printMsg("SOLUTION_PROPS = "+sSolutionProps);
		    	}
			} 
			else //bDownloadOnly == true
			{
				sAppletMode = "FALSE";
				String sProgress = getParameter("SHOW_PROGRESS");
				if ("TRUE".equals(sProgress)) 
		    	{
					solPropData.setProperty("SHOW_PROGRESS", "TRUE");
				}
				else
				{
					solPropData.setProperty("SHOW_PROGRESS", "FALSE");
				}
				
				printMsg("SHOW_PROGRESS = " + solPropData.getProperty("SHOW_PROGRESS"));
			}
			
			solPropData.setProperty("APP_LAUNCHER", sAppLauncher);
			printMsg("APP_LAUNCHER = " + sAppLauncher);
		
			// Singleton solution	
			if ( sAppletMode.equals("TRUE") ) 
	        {
				// for Singleton solution
				solPropData.setProperty("SOLUTION_ID", sSolutionId);
				solPropData.setProperty("PROP_FILE_LOC", sPropFileLoc);
				printMsg("About to run Solution as a Java applet");					
				try 
		    	{		    		                 
	  				runSolutionAsApplet();
	  			} catch (Exception e) {
	  				throw e;
	  			}													
			}
			else 
			{
				try 
		    	{
					runSolutionAsApplication(bNoPolicy);									
					if( !bDownloadOnly ) return;
	
					String sTxt = getCodeBase().toString() + "download_status2.html";
					URL url = null;
	   				try 
		    		{
						url = new URL(sTxt);
	   				} catch (Exception mfe) {
						String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
						displayErrorDlg(sError + sTxt);
						return;
					}
		    		getAppletContext().showDocument(url);
				} catch (Exception e) {
					throw e;
				}
			}     	
		} catch (Exception ex) {      
			exceptionHandler(ex);
	    }
	}

	private void setupDummyFrame() throws Exception
	{
		try
		{
			dummyFrame = new JFrame();
			dummyClass = new DummyClass();
			dummyURL = dummyClass.getResource("explore.gif");					
			if (dummyURL != null) 
			{
				ImageIcon i2Icon = new ImageIcon(dummyURL);
				dummyFrame.setIconImage(i2Icon.getImage());
			}
		}
		catch (Exception e) 
		{
			throw e;	
		}
	}

   /**
	* Called by the browser to release the resources of an applet.
	*/
	public void stop()
	{		
	    if(bDebug)
	    {
  			try {		    	
		    	flushMsg();
		    	if(debugFileStream!=null)
		        	debugFileStream.close(); 
		    	if(debugStream!=null)
		        	debugStream.close();		    	 		
		    	if(debugLog!=null)
		    		debugLog.close();
		    	if(inputProcStream!=null)
		        	inputProcStream.close(); 
		    	if(errorProcStream!=null)
		    		errorProcStream.close();
	  		} catch (IOException ee) {
	  			;
	  		}    	    	 		  		
		}
	    else
	    {
	    	try {
		    	if(inputProcStream!=null)
		        	inputProcStream.close(); 
		    	if(errorProcStream!=null)
		    		errorProcStream.close();
	  		} catch (IOException ee) {
	  			;
	  		}
	    }
	}
	
	private void parseMaxJavaHeap()
	{
		try
		{
			sMaxJavaHeap = getParameter("MAX_JAVA_HEAP");
			if(sMaxJavaHeap == null || sMaxJavaHeap.equals("") )
			{
				sSpecifiedMaxJavaHeap = "";
				printPPAMsg("\nNo value or \"\" is specified for MAX_JAVA_HEAP.\n");
			}
			else
			{
				sSpecifiedMaxJavaHeap= " -mx"+sMaxJavaHeap + "M ";				
			}
		}
		catch (Exception ee)
		{
			sSpecifiedMaxJavaHeap = "";
			printPPAMsg("\nCannot parse MAX_JAVA_HEAP=" + sMaxJavaHeap + "\n");
		}
	}

	private void parseOtherJavaOptions()
	{
		try
		{
			sOtherJavaOptions = getParameter("OTHER_JAVA_OPTIONS");
			if(sOtherJavaOptions == null || sOtherJavaOptions.equals("") )
			{
				sSpecifiedOtherJavaOptions = "";
				printPPAMsg("\nNo value or \"\" is specified for OTHER_JAVA_OPTIONS.\n");
			}
			else
			{
				// only system property definitions (-D...) reach the java command lines
				sSpecifiedOtherJavaOptions= " ";
				StringTokenizer stOptions = new StringTokenizer(sOtherJavaOptions);
				while (stOptions.hasMoreTokens())
				{
					String sOption = stOptions.nextToken();
					if (sOption.startsWith("-D"))
						sSpecifiedOtherJavaOptions += sOption + " ";
				}
			}
		}
		catch (Exception ee)
		{
			sSpecifiedOtherJavaOptions = "";
			printPPAMsg("\nCannot parse OTHER_JAVA_OPTIONS=" + sOtherJavaOptions + "\n");
		}
	}
	
	private void parseProxyServerInfo()
	{
		try
		{
			sProxyServerInfo = getParameter("PROXY_SERVER_INFO");
			if( sProxyServerInfo == null || sProxyServerInfo.equals("") )
			{
				this.autoProxyDetect();
				return;
			}
			else if( sProxyServerInfo.indexOf('|') != -1 )
			{
				String sFormated = sProxyServerInfo.replace('^','=');
				String sParamString = "";
				for(int i=0; i< sProxyServerInfo.length(); i++)
				{
					char cTmp = sFormated.charAt(i);
					if( cTmp == '|' )
					{
						sParamString += " -D";
					}
					else
					{
						String sTmp = sFormated.substring(i,i+1);
						sParamString += sTmp;
					}
				}
	
				sSpecifiedProxyServerInfo = " -D" + sParamString + " ";
				return;
			}
			else if( sProxyServerInfo.indexOf('^') != -1 )
			{
				String sFormated = sProxyServerInfo.replace('^','=');
				sSpecifiedProxyServerInfo = " -D" + sFormated + " ";
			}
			else
			{
				sSpecifiedProxyServerInfo = "";
				printPPAMsg("\nPROXY_SERVER_INFO=" + sProxyServerInfo + " is ignored.\n");
			}
		}
		catch (Exception ee)
		{
			sSpecifiedProxyServerInfo = "";
			printPPAMsg("\nCannot parse PROXY_SERVER_INFO=" + sProxyServerInfo + "\n");
		}
	}

	/*
	 * Detects the http proxy configured in the Java plug-in.
	 */
	private void autoProxyDetect(){
		URL url;
		String value = null;
		String hostName = null;
		int port = 80;	// Taken as default HTTP port.
		StringTokenizer bpToken = null;
		StringTokenizer st = null;
		StringTokenizer newSt = null;
		String javaVersion = null;
		
		
		printPPAMsg("Auto Detecting http proxy...");
		javaVersion = System.getProperty("java.version");

		sSpecifiedProxyServerInfo = "";
		
		if( javaVersion.substring(0,5).equals("1.4.1") ){			
			value = System.getProperty("javaplugin.proxy.config.type");			
			if( value!=null && value.equals("auto") ){				
				// Get the proxy details from the Java plug-in proxy manager.
				printPPAMsg("Auto Proxy configured.");
				try{
					ProxyInfo proxyInfo = PluginProxyManager.getProxyInfo(getDocumentBase());
					
					if( (proxyInfo!=null) ){
						if( proxyInfo.getProxy() != null ){
							hostName = proxyInfo.getProxy();
							port = proxyInfo.getPort();
							sSpecifiedProxyServerInfo = "-Dhttp.proxyHost="+hostName+" -Dhttp.proxyPort="+port;
							printPPAMsg(sSpecifiedProxyServerInfo);
						}else {
							printPPAMsg("No proxy detected!");
						}
					}else {						
						printPPAMsg("NULL proxyInfo in proxy detection!");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}else if( value!=null && value.equals("manual") ){
				printPPAMsg("Manual Proxy configured.....");
				value = System.getProperty("javaplugin.proxy.config.list");
				if( value!=null && !"".equals(value) ) {
				st = new StringTokenizer(value,";,");
				int pcount = st.countTokens();
				if(pcount>1){
					printPPAMsg("More than one manual proxies setting detected. Extracting http proxy");
					while(st.hasMoreTokens()){
						String proxyStr = st.nextToken();
						if(proxyStr.toLowerCase().startsWith("http")){
							newSt = new StringTokenizer(proxyStr, "=:");
							newSt.nextToken();
							hostName = newSt.nextToken();
							if( newSt.hasMoreTokens() ){
								port = Integer.parseInt(newSt.nextToken());
							} 
						}
					}
					// Form the string 
					sSpecifiedProxyServerInfo = "-Dhttp.proxyHost="+hostName+" -Dhttp.proxyPort="+port;
					printPPAMsg(sSpecifiedProxyServerInfo);
				}else{
					printPPAMsg("Only one manual proxy setting detected!");
					StringTokenizer st1 = new StringTokenizer(value, ":");
					hostName = st1.nextToken();
					if(st1.hasMoreTokens()){
						port = Integer.parseInt(st1.nextToken());
					}
					// Form the string
					sSpecifiedProxyServerInfo = "-Dhttp.proxyHost="+hostName+" -Dhttp.proxyPort="+port;
					printPPAMsg(sSpecifiedProxyServerInfo);
				}				
				}
				
				// Check the value for javaplugin.proxy.config.bypass to see whether 
				// the server is there in it
				value = System.getProperty("javaplugin.proxy.config.bypass");
				if( value!=null && !value.equals("") ){	
					String hostAddr = null;
					int remotePort = 80;
					// Get the url for document base and extract its host and port 
					url = getDocumentBase();
					hostAddr = url.getHost();
					remotePort = url.getPort();
					printPPAMsg("ByPass Tokens:");
					// Prepare a tokenizer out of semicolon separated ip/hostnames
					String hold[];
					// Then check for matches with these host/ip address
					bpToken = new StringTokenizer(value,";");
					hold = new String[bpToken.countTokens()];
					for( int i=0; i<hold.length; i++ ){
						hold[i] = bpToken.nextToken();
						printPPAMsg(hold[i]);
					}
					for( int i=0; i<hold.length; i++ ){
						if( hold[i].indexOf(hostAddr) != -1  ){ 
							printPPAMsg("Remote host is in by pass list.Hence clearing proxy info param.");
							sSpecifiedProxyServerInfo = "";
							break;
						}
					}
				}
					
			}else{
				printPPAMsg("No proxy configured!");
			}
		} 
		System.out.println("Exiting Auto Proxy Detection...");
	}
	private void identifySolution(boolean bApplet, boolean bSingleton) throws Exception
	{
		// Distinguish between a provided solution id, the NULL id and no id at all.
		if (!sSolutionId.equals("") && !sSolutionId.equals(sNullSolutionId)) 
		{     
		    try 
		    {     
	  			processSolPropFile(bSingleton);	
	  		} catch (Exception e) {
	  			throw e;
	  		}
    	}
    	else if (sSolutionId.equals(sNullSolutionId)) 
		{	// NULL Case        	
			processNullPropFile();
	    } 
		else 
		{	// (sSolutionId.equals(""))
   			if (bSingleton) 
			{
				// Singleton case
				processNullPropFile();
			} 
			else 
			{
				// get a list of keys from pnp file
				int i;
				int nKeyCount = 0;
				Enumeration propsList = null; 
				String[] SolutionNames = null;
	    		
				propsList = propData.propertyNames();


				while (propsList.hasMoreElements())	
				{
					String key = (String)propsList.nextElement();
					if (key.equals("pnp.home") || key.endsWith("pnp.home")) 
					{
		        		nKeyCount++;
		        	}
				} 
				if (nKeyCount == 0) 
				{
					String sError1 = AppLauncherLocale.getLocaleString("APL_NoPropertyError1");
					String sError2 = AppLauncherLocale.getLocaleString("APL_NoPropertyError2");
					sError1 = sError1 + " " + "pnp.home" + " " + sError2 + " " + sPropAbsFileName;
					displayErrorDlg(sError1);
					throw new Exception(sError1);
				}
	    		
				SolutionNames = new String[nKeyCount];
	    		
				i = 0;
	    
				propsList = propData.propertyNames();
				while (propsList.hasMoreElements())	
				{
					String key = (String)propsList.nextElement();
					String strPoint = "";
					if (key.equals("pnp.home") || key.endsWith("pnp.home")) 
					{
						if (key.equals("pnp.home")) 
						{ // NULL
							strPoint = "NULL (run without solution id)";
						} 
						else if (key.endsWith("pnp.home"))
						{
							strPoint = key.substring(0,key.lastIndexOf("pnp.home")-1);
							strPoint = strPoint.replace('_',' ');
						}
						else
						{
							continue;
						}
						SolutionNames[i] = strPoint;
						i++;
					} 
					else 
					{
						continue;
					}
				}
				String promptIdSelection = "";
				String SolchoiceTitle = "";
				if (bApplet)          
				{
					promptIdSelection = AppLauncherLocale.getLocaleString("APL_NoSolIdSetForApplet");
				} 
				else 
				{
					promptIdSelection = AppLauncherLocale.getLocaleString("APL_NoSolIdPassedForApplication");
				}
				if (preDialog != null) 
				{
					preDialog.hideDialog();	
				}
	
				SolchoiceTitle = AppLauncherLocale.getLocaleString("APL_NoSolIdTitle");
	    
				// Prompt for solution using JOptionPane, using SolutionNames for choices
				sSolutionId = (String) JOptionPane.showInputDialog(dummyFrame, 
						   										   promptIdSelection, 
																   SolchoiceTitle, 
																   JOptionPane.QUESTION_MESSAGE, 
																   null, 
																   SolutionNames, 
																   SolutionNames[0]);
				if (sSolutionId == null) 
				{ // the user pressed cancel in the JOptionPane dialog
					if (bApplet)          
					{
						String sError = AppLauncherLocale.getLocaleString("APL_NoSolutionIdError");
						displayErrorDlg(sError);
						throw new Exception(sError);
					} 
					else 
					{ // application, exit out.
						System.exit(1);
					}
				}
				if (preDialog != null && !bApplet)
				{
					preDialog.showDialog();	
				}
				
				if (sSolutionId.equals(sNullSolutionId + " (run without solution id)"))
				{
					processNullPropFile();	
				} 
				else 
			    {
	  				try 
		    		{
						processSolPropFile(bSingleton);
					} catch (Exception e) {
						throw e;
					}					
				}
			}
		}  
	}

	private void processNullPropFile()
	{
		solPropData = propData;
	    sRevPNPHomeProp = "pnp.home";
		sSolPropAbsFileName = sPropAbsFileName;
	}
	
	private void processSolPropFile(boolean bSingleton) throws Exception
	{
		sSolutionId = sSolutionId.replace(' ', '_');					 
		sRevPNPHomeProp = sSolutionId + "_" + "pnp.home";
		sSolPropFile = "Enovia_" + sSolutionId + ".properties";
		sSolPropAbsFileName = sPropFileDir + File.separator + sSolPropFile;
	    if (!bSingleton) 
	    {
	    	try 
		    {
				readSolPropFile();
			} catch (Exception e) {
	  			throw e;
	  		}
		}
	}	

	private void readPropFile() throws Exception
	{
		try 
		{
			FileInputStream fis = new FileInputStream(sPropAbsFileName);
	        try
	        {
	        	propData.load(fis);
	        }
	        finally
	        {
	        	fis.close();
	        }
		}
		catch(Exception e)
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_NoPropFileError");
			displayErrorDlg(sErr + " " + sPropAbsFileName);
			throw e;
		}
	}

	private void readSolPropFile() throws Exception
	{
		try 
		{
			File f = new File(sSolPropAbsFileName);
		
		    if (f.exists()) 
		    {
		    	FileInputStream fis = new FileInputStream(f);
		    	solPropData.load(fis);
		    	fis.close();
			}
		}
		catch (Exception e)
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_NoPropFileError");
			displayErrorDlg(sErr + " " + sSolPropAbsFileName);
			throw e;
		}
	}

	private void writePropFile() throws IOException, Exception
	{
		try 
		{
			FileOutputStream fos = new FileOutputStream(sPropAbsFileName);
			solPropData.store(fos, "File automatically generated and maintained... do not edit!");
			fos.close();
		}
		catch(IOException ioe)
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_WritePropFileError");
			displayErrorDlg(sErr + " " + sPropAbsFileName);
			throw ioe;
		}
	}

	private void writeSolPropFile() throws IOException, Exception
	{
		try 
		{
			FileOutputStream fos = new FileOutputStream(sSolPropAbsFileName);
			solPropData.store(fos, "File automatically generated and maintained... do not edit!");
			fos.close();
        }
		catch(IOException ioe) 
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_WritePropFileError");
			displayErrorDlg(sErr + " " + sSolPropAbsFileName);
			throw ioe;
		}
	}
	
	private void CheckForUpdaterDisabled() 
    {
    	// Check to see if the i2.UPDATER_DISABLED property is already set
    	String sUpdaterDisabled = System.getProperty("i2.UPDATER_DISABLED", "");
    	if ((sUpdaterDisabled != null) && (!sUpdaterDisabled.equals("")))
    		return;	// property has been set so return
    	try 
        {
			if (!sPnpHome.equals("")) 
            {
				File f = new File(sPnpHome + File.separator + "i2.updaterdisabled");
				if (f.exists() && f.isFile() && f.length() == 0) 
                {
					System.setProperty("i2.UPDATER_DISABLED", "TRUE");
				}
			}
		} 
		catch (java.security.AccessControlException ex) 
		{
			ex.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    } 
	
	// Singleton solution
	private void runSolutionAsApplet() throws Exception
	{
        String className="";
	    if (!bAppLauncherDisabled) 
        {
	    	try 
	    	{
				writeSolPropFile();
			} catch (Exception ex) {
				throw ex;
			}
	    }
	    try 
	    {
	    	URL[] urls = new URL[2];
	    	
	    	//loads the AppLauncher class file
	    	className = "com.i2.ds.install.updater.java.AppLauncher";	    
	    	try {
	    		URL url = null;
		    	String sPage = getCodeBase().toString() + "AppStarterHelper.jar"; 
		    	try 
		    	{
					url = new URL(sPage);
				} catch (Exception mfe) {
					String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
					displayErrorDlg(sError + sPage);
					throw mfe;
				}				
    			urls[0] = url;   
    	    	
    			String sPage2 = getCodeBase().toString() + "tools/i2FrogPlaf.jar"; 
    			try 
		    	{
					url = new URL(sPage2);
				} catch (Exception mfe) {
					String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
					displayErrorDlg(sError + sPage2);
					throw mfe;
				}
    			urls[1] = url;
				//create a new URLClassLoader
		    	URLClassLoader urlLoader = new URLClassLoader(urls);
		    		    
		    	Class[] parameterTypes = {URLClassLoader.class, Properties.class, JApplet.class};
		    	
		    	Object[] parameters = {urlLoader, solPropData, this};		
	    		
		    	// loads a class with the class loader
		    	Class loadedClass = Class.forName(className, true, urlLoader);
		    	
		       	Method method = loadedClass.getDeclaredMethod("init2", parameterTypes);    
		       	
		       	Object o = loadedClass.newInstance();	       
		       	
		       	showStatus(AppLauncherLocale.getLocaleString("APL_LaunchSolution"));
		       	    
		    	method.invoke(o, parameters);	
		    	
		    	showStatus(AppLauncherLocale.getLocaleString("APL_SolutionLaunched"));
	    	} catch (Exception ee) {
	    		throw ee;
	    	}
	    } catch (Exception ex) {
	    	throw ex;
	    }        
	}
	
	private void runSolutionAsApplication(boolean bNoPolicy) throws Exception
	{
		try 
	    {
			String sParam = getParameter("JAVA");
			String sJavaExe = "";
			if (sParam != null && sParam.equals("java")) 
			{
				sJavaExe = "java";  
			} 
			else
		    {
				sJavaExe = "javaw"; 
			}
			int nSecurity = 1;
			sSecurity = getParameter("SECURITY");
			if (sSecurity != null && sSecurity.toUpperCase().equals("FALSE")) 
			{
				nSecurity = 0;
			} 
		    else 
		    {
				nSecurity = 1;
			}
			// In Singleton application case, everything, including helper script,
    		// is run in the new structure.
    		if (!sAppStarterDir.endsWith(File.separator))
    			sRevAppStarterDir = sAppStarterDir + File.separator;
    		else
    		{
    			sRevAppStarterDir = sAppStarterDir;
    			sAppStarterDir = sRevAppStarterDir.substring(0, sRevAppStarterDir.length()-1);
    		}

    		sAppStarterHelperJarPath = sRevAppStarterDir 
	    						  	   +"AppStarterHelper.jar" ;
    		printMsg("\nAppStarterHelper.jar is "+sAppStarterHelperJarPath);
    		si2FrogPlafJarPath = sRevAppStarterDir +"i2FrogPlaf.jar";
    		printMsg("\ni2FrogPlaf.jar is "+si2FrogPlafJarPath);
    		
			sPolicyFileHelperPath = sRevAppStarterDir 
						 	  	    +"AppStarterHelper.policy";
			printMsg("\nAppStarterHelper.policy is "+sPolicyFileHelperPath);
	    
			// Prepare AppStarterHelper.policy by this fact:
    		// AppStarterHelper.jar should be only called from its right codebase in Policy file.
    		if( !bNoPolicy && !bAppLauncherDisabled ) preparePolicyFileHelper();
    		
    		if (!bAppLauncherDisabled)
    		{
				URL AppStarterHelperURL = null;
				String sPage = getCodeBase().toString() + "AppStarterHelper.jar"; 
				try 
		    	{
					AppStarterHelperURL = new URL(sPage);
				} catch (Exception e) {
					String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
					displayErrorDlg(sError + sPage);
					throw e;
				}
				File appsHelperJar = new File(sAppStarterHelperJarPath);
				try 
		    	{
					downloadFile(AppStarterHelperURL, appsHelperJar);					
		    	} catch (Exception e) {
					throw e;
				}

				URL i2FrogPlafURL = null;
				sPage = getCodeBase().toString() + "tools/i2FrogPlaf.jar"; 
				try 
		    	{
					i2FrogPlafURL = new URL(sPage);
				} catch (Exception e) {
					String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
					displayErrorDlg(sError + sPage);
					throw e;
				}
				File i2FrogPlafJar = new File(si2FrogPlafJarPath);
				try 
		    	{
					downloadFile(i2FrogPlafURL, i2FrogPlafJar);					
		    	} catch (Exception e) {
					throw e;
				}
    		}
    		// only the contents of AppStarterHelper.bat|sh are parameterized in Singleton solution
    		String sPermManager = "";
    		if(bDebug && sDebug.toUpperCase().equals("ALL_TRUE") )
    			sPermManager = " -Djava.security.manager -Djava.security.debug=policy ";
    		else
    			sPermManager = " -Djava.security.manager ";
    	
    		// Custom JRE support: a CUSTOM_JRE_<OS name> parameter names a JRE archive
    		// on the web server, which is downloaded and unpacked into pnp.home.
    		String osName = System.getProperty("os.name").replace(' ', '_');
			
			String customJreKey = "CUSTOM_JRE_" + osName.toUpperCase(); 
			System.out.println("Looking for JRE parameter: '" + customJreKey + "'");
    		String customJreFileName = getParameter(customJreKey);
    		if (customJreFileName == null)
    		{
				if (osName.toUpperCase().indexOf("WINDOWS") != -1)
    			{
    				System.out.println("Failed to find " + customJreKey + " now looking for JRE parameter CUSTOM_JRE_WINDOWS");
					customJreFileName = getParameter("CUSTOM_JRE_WINDOWS"); 
    			}    			
    		}
 			if (customJreFileName != null) // means this jre needs to be used
    		{
       			System.out.println("Found JRE parameter: " + customJreKey + 
    						" Value is: " + customJreFileName);
				// need to install it...first check if it exists
    			String installJre = new String(sPnpHome + File.separator +
    						customJreFileName);
    		 	File jreFile = new File(installJre);
				System.out.println("Looking for custom JRE install in: " + installJre);
    			if (jreFile.exists() == false)
				{
					// need to install it...to make this easier putup a dialog
					// put an icon, progress label, and then finally print 
					// a successful install message
					JDialog installDlg = new JDialog(dummyFrame, false);
					installDlg.setSize(300, 150);// kind of a big guess
					String installMsg = AppLauncherLocale.getLocaleString("APL_Downloading") + " "
										+ customJreFileName + " ...";
				            
					JLabel label = new JLabel(installMsg);
					label.setHorizontalAlignment(JLabel.CENTER);
					label.setIcon(new ImageIcon(getClass().getResource("working.gif")));
		            
					installDlg.getContentPane().add(label);
					centerDialogOnScreen(installDlg);
					installDlg.show();	
 			
					// wrap in try/finally so the dlg will be destroyed when install completes/failed
					try
					{
						System.out.println(installMsg);
						// download the file
						URL jreUrl = new URL(getCodeBase().toString() + customJreFileName);
						File jreDiskFile = new File(installJre);
						downloadFile(jreUrl, jreDiskFile);
			            
						// now installing the jre
						installMsg = AppLauncherLocale.getLocaleString("APL_Installing") + " "
										+ customJreFileName + " ...";
						label.setText(installMsg);
						System.out.println(installMsg);
						// the JRE archive is a jar holding the jre folder
						JarFile jreJarFile = new JarFile(jreDiskFile);
						try
						{
							inflateJar(jreJarFile, sPnpHome);
						}
						finally
						{
							jreJarFile.close();
						}
						// Make the JRE files executable on non-Windows systems
						if (osName.toUpperCase().indexOf("WINDOWS") == -1)
						{
    						Runtime.getRuntime().exec("chmod -R 755 " + sPnpHome + File.separator + "jre");
						}
					}
					finally
					{
						installDlg.dispose();
					}
				}
				
    			// now override the value of sJavaHome.
    			sJavaHome = sPnpHome + File.separator + "jre";
			}

			// End CUSTOM_JRE Solution
    		String sOS = "";
    		sOS = System.getProperty("os.name", "");
    		
    		String sHelperClassName = "com.i2.ds.install.updater.java.StandAloneHelperWrapper";
    		
    		String sOtherVMOptions = "";
    		sOtherVMOptions = sSpecifiedOtherJavaOptions 
    						  + sSpecifiedMaxJavaHeap 
    						  + sSpecifiedProxyServerInfo;

			if (sOS.startsWith("Windows")) 
			{    	// (NT type)
				// Dealing with the "java.security.policy"
				String sPolicyFile = "";
					sPolicyFile = " -Djava.security.policy=" 
								  +"\"" 
								  +sPolicyFileHelperPath 
								  +"\" ";

				sAppStarterHelperScriptPath = sRevAppStarterDir
										  +"AppStarterHelper.bat";

				printMsg("\nAppStarterHelper.bat is "+sAppStarterHelperScriptPath);

				// Get the full path of java or javaw
				sJava = sJavaExe+"\"";
				String sJavaFullPath = "\""
									   +sJavaHome 
									   + File.separator 
									   + "bin" 
									   + File.separator 
									   + sJava;
				// java/javaw provided by the Java Virtual Machine                                   
				if (nSecurity == 0) 
				{
    				sInvokeCmd = sJavaFullPath
	  						 +sDefines
	  						 +" -cp " 
	  						 +"\""
	  						 +sAppStarterHelperJarPath
	  						 +File.pathSeparator
	  						 +si2FrogPlafJarPath
	  						 +"\""
	  						 +" "
							 +sOtherVMOptions
	  						 +" "
	  						 + sHelperClassName; 
				}
				else 
				{
    				sInvokeCmd = sJavaFullPath 									 
									 +sPermManager
									 +sPolicyFile
									 +sDefines
									 +" -cp " 
									 +"\""
									 +sAppStarterHelperJarPath
									 +File.pathSeparator
									 +si2FrogPlafJarPath
									 +"\""
									 +" "
									 +sOtherVMOptions
									 +" "
									 + sHelperClassName; 
				}
			} 
			else					// (UNIX/LINUX type)
			{
				// Dealing with the "java.security.policy"
				String sPolicyFile = "";

					sPolicyFile = " -Djava.security.policy="
								  +sPolicyFileHelperPath
								  +" ";

				sAppStarterHelperScriptPath = sRevAppStarterDir 
			    						  +"AppStarterHelper.sh";  
				printMsg("\nAppStarterHelper.sh is "+sAppStarterHelperScriptPath);

				sJava = "java";  // java provided by the Java Virtual Machine 
				String sJavaFullPath = sJavaHome
									   + File.separator 
									   + "bin" 
									   + File.separator 
									   + sJava;
				// java/javaw provided by the Java Virtual Machine                                   
				if (nSecurity == 0) 
				{
    				sInvokeCmd = sJavaFullPath
	  						 +sDefines
	  						 +" -cp " 
	  						 +sAppStarterHelperJarPath
	  						 +File.pathSeparator
	  						 +si2FrogPlafJarPath	  						 	
	  						 +" "
	  						 +sOtherVMOptions
	  						 +" " 
	  						 + (sHelperClassName); 
				}
				else 
				{
    				sInvokeCmd = sJavaFullPath
    							 +sPermManager
									 +sPolicyFile
									 +sDefines
									 +" -cp "
									 +sAppStarterHelperJarPath
									 +File.pathSeparator
									 +si2FrogPlafJarPath
									 +" "
									 +sOtherVMOptions
									 +" " 
									 + (sHelperClassName); 
    			 		
				}        				        				   	
			}
	
			if (bDebug && 
				(sDebug.toUpperCase().equals("ALL_TRUE")) &&
				(!bAppLauncherDisabled)
			)
			{
	    		prepareAppStarterHelperScript();	
	    	}
	    	
    		if (!bAppLauncherDisabled)
    		{
	    		try 
	    		{
					writeSolPropFile();
				} catch (Exception e) {
					throw e;
				}
    		}    		

			printMsg("About to run Solution as a Java application");					
			try 
	    	{		    		                 
	 			printMsg("\nInvoking ...");
				if (bDebug && sDebug.toUpperCase().equals("ALL_TRUE"))
	 				printMsg(sInvokeCmd); 
	 									
	 							
		 		System.gc();
		 		
		 		showStatus(AppLauncherLocale.getLocaleString("APL_LaunchSolution"));
		 		
		 		proc = Runtime.getRuntime().exec(sInvokeCmd);
		 		
		 		showStatus(AppLauncherLocale.getLocaleString("APL_SolutionLaunched"));
		 		
				inputProcStream = proc.getInputStream();
				errorProcStream = proc.getErrorStream();
				
				// Drain the launched process's output and error streams
		 		inputProcThread = new InputErrorThread(this, inputProcStream, false);
		 		errorProcThread = new InputErrorThread(this, errorProcStream, false);
		 		
		 		inputProcThread.start();
		 		errorProcThread.start();
			} catch (Exception e) {
				String sErr = AppLauncherLocale.getLocaleString("APL_CannotLaunch");
				displayErrorDlg(sInvokeCmd + sErr);
				throw e;
			}
		} catch (Exception ex) {
			throw ex;
	    }
	}

	private void runPolicyAgent(boolean bNoPolicy) throws Exception
	{
		try 
	    {	
			printPPAMsg("\n" + "Parameters from .html file..." + "\n");
			if (sMaxJavaHeap == null ) 
			{
				printPPAMsg("MAX_JAVA_HEAP is not specified.");
			} 
			else 
			{
				printPPAMsg("MAX_JAVA_HEAP = " + sMaxJavaHeap);
			}
			if (sOtherJavaOptions == null ) 
			{
				printPPAMsg("OTHER_JAVA_OPTIONS is not specified.");
			} 
			else 
			{
				printPPAMsg("OTHER_JAVA_OPTIONS = " + sOtherJavaOptions);
			}
			if (sProxyServerInfo == null ) 
			{
				printPPAMsg("PROXY_SERVER_INFO is not specified.");
			} 
			else 
			{
				printPPAMsg("PROXY_SERVER_INFO = " + sProxyServerInfo);
			}
			// Handles the codeBase depending on whether it ends in a "/" or not 
			String sNewCodeBase = getCodeBase().toString();				
			String sPolicyURL = "";
		
			if(!sNewCodeBase.endsWith("/")) 
				sNewCodeBase += "/";
		
			sPolicyURL = sNewCodeBase + "i2Install" + "/";
			printPPAMsg("\n" + "Starting downloading files");	
			for (int ii=0; ii<sUrlCodesToRunPA.length; ii++) 
			{
				URL urlTmp = new URL(sPolicyURL + sUrlCodesToRunPA[ii]);
   				File fileTmp = new File(sPrePolicyAgentDir + sUrlCodesToRunPA[ii]);
			
   				printPPAMsg("From " + urlTmp + " to " + fileTmp);
				try 
		    	{
					downloadFile(urlTmp, fileTmp);
				} catch (Exception e) {
					throw e;
				}
			
	    	}
			printPPAMsg("Creating AgentSupport instance");
		
			try 
		    {
				preAgentSupport = new AgentSupport(sPrePolicyAgentDir);		
			}
			catch (Exception e) 
			{	
				printMsg("A problem was encountered while attempting to access the config.properties file in "
								  + sPrePolicyAgentDir);
				String sError = AppLauncherLocale.getLocaleString("APL_CfgFileError");
				String sContact = AppLauncherLocale.getLocaleString("APL_ContactIS");	
				sError += sContact;
				displayErrorDlg(sError + debugPPAFile);
				exceptionHandler(e); 
				throw e;
			}	 
		
			printPPAMsg("Generating java command");
			String sJavaFullPath = "";
			String sPolicyAgentjvmopts = "";
			String sOtherVMOptions = "";
			
			String sOS = "";
			sOS = System.getProperty("os.name", "");
			
			sOtherVMOptions = sSpecifiedOtherJavaOptions 
							  + sSpecifiedMaxJavaHeap 
							  + sSpecifiedProxyServerInfo;
			
    		String sSilentMode = "";
    		sSilentMode = " -Dpolicyagent.silent=" 
    				 	  + "TRUE "; 
    		// - Dpolicyagent.silent is used for suppressng GUI error and normal messages
    		// when running PolicyAgent.jar  		
    	
    		String sNoPolicyMode = "";
    		if (bNoPolicy)
    			sNoPolicyMode = " -Dpolicyagent.nopolicy=" 
				 	  			+ "TRUE "; 
    		else
    			sNoPolicyMode = " -Dpolicyagent.nopolicy=" 
				 	  			+ "FALSE "; 
			
			if (sOS.startsWith("Windows")) 
			{    	// (NT type)					
    			sClientCacheDir = preAgentSupport.getSimpleProp("WINDOWS_DIR", false);
    			sPolicyAgentScriptPath = sPrePolicyAgentDir 
										 + "PolicyAgent"
										 + ".bat";
    			sPolicyAgentJarPath = sPrePolicyAgentDir 
										 + "PolicyAgent"
										 + ".jar";
    			sJavaFullPath = "\"" 
							    + sJavaHome 
							    + File.separator 
							    + "bin" 
							    + File.separator 
							    + "javaw"
								+ "\"";	
    			sPolicyAgentjvmopts = 
    							  sJavaFullPath 
    							  + sSilentMode
    							  + sNoPolicyMode
	    						  + " -Dpreuser.dir="		    																				
	    						  +"\""
	    						  +sRevPrePolicyAgentDir
	    						  +"\" "    						  
    							  + sOtherVMOptions
    							  + " -jar "
    							  + "\""
    							  + sPolicyAgentJarPath
    							  + "\""
    							  + " "
    							  + sNewCodeBase;    			
				
			}  
			else					// (UNIX/LINUX type)
			{
    			sClientCacheDir = preAgentSupport.getSimpleProp("WINDOWS_DIR", false);
    			sPolicyAgentScriptPath = sPrePolicyAgentDir 
										 + "PolicyAgent"
										 + ".sh";
    			sPolicyAgentJarPath = sPrePolicyAgentDir 
										 + "PolicyAgent"
										 + ".jar";
				sJavaFullPath = sJavaHome 
									+ File.separator 
									+ "bin" 
									+ File.separator 
									+ "java";
    			sPolicyAgentjvmopts = 
    							  sJavaFullPath 
    							  + sSilentMode
    							  + sNoPolicyMode
	    						  + " -Dpreuser.dir="
	    						  + sRevPrePolicyAgentDir
	    						  +" " 
    							  + sOtherVMOptions
    							  + " -jar "
    							  + sPolicyAgentJarPath
    							  + " "
    							  + sNewCodeBase;
			}  	
			if (sClientCacheDir != null) 
			{
				printPPAMsg("sClientCacheDir from config.properties is: " + sClientCacheDir);
			} 
			else 
			{
				printPPAMsg("sClientCacheDir from config.properties is: null");					
			}
  
			if (sClientCacheDir != null && !sClientCacheDir.equals(""))
			{
				// Pass CONFIG to PolicyAgent when config.properties supplies a client cache directory
				sPolicyAgentjvmopts = sPolicyAgentjvmopts + " " + "CONFIG";	    		
			}		       
			
			sPAInvokeCmd = sPolicyAgentjvmopts;				
			printPPAMsg("Preparing PolicyAgent script");
			preparePolicyAgentScript();
			
			showStatus(AppLauncherLocale.getLocaleString("APL_LaunchPolicyAgent"));
			
			printPPAMsg("\n" + "Launching PolicyAgent");
			printPPAMsg(sPAInvokeCmd); 
			
			procPA = Runtime.getRuntime().exec(sPAInvokeCmd);
		
			InputStream inputPAProcStream = procPA.getInputStream();
	    	InputStream errorPAProcStream = procPA.getErrorStream();		
	    	InputErrorThread inputPAProcThread = new InputErrorThread(this, inputPAProcStream, true);
	    	InputErrorThread errorPAProcThread = new InputErrorThread(this, errorPAProcStream, true);	    	
	    	inputPAProcThread.start();
	    	errorPAProcThread.start();
	    	
	    	inputPAProcThread.join();	    	 	
	    	errorPAProcThread.join();
	    	
	    	procPA.waitFor();
	    	
	    	printPPAMsg("Finished " + sPAInvokeCmd);
	    	if (bPPADebug)	
			{
	    		try	
	    		{
			    	flushPPAMsg();
			    	if (debugPPAFileStream != null) debugPPAFileStream.close(); 
			    	if (debugPPAStream != null) debugPPAStream.close();		    	 		
			    	if (debugPPALog != null) debugPPALog.close();	
		  		} 
	    		catch (Exception ee) 
	  			{
					// Do nothing for bypassing the Exception  
		  		}    	    	 		  		
			}
		
	        // Refresh security policy
			Policy.getPolicy().refresh();
	    } 
        catch (Exception e) 
        {
			throw e;
		}
	}
	
	private void preparePolicyAgentScript() throws Exception
	{
		try 
		{
			paScriptFile = new File(sPolicyAgentScriptPath);
        	paScriptFileWriter = new FileWriter(paScriptFile);
		} 
		catch (Exception e) 
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_PolicyAgentScriptFailure");
			displayErrorDlg(sErr + sPolicyAgentScriptPath);
			throw e;
		}
		try 
		{
			fileWriter(paScriptFileWriter, "echo \"Launching PolicyAgent ...\"\n\n");
			fileWriter(paScriptFileWriter, sPAInvokeCmd+"\n");
	    	paScriptFileWriter.flush();
		    paScriptFileWriter.close();
		} 
		catch (Exception e) 
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_PolicyAgentScriptFailure");
			displayErrorDlg(sErr + sPolicyAgentScriptPath);
			throw e;
		}
	}
	
	private void printPPAMsg(String sVal)
	{
		if(bPPADebug)
		{
	        System.out.println(sVal);
		}
	}

	private void flushPPAMsg()
	{
		if(bPPADebug)
		{
	        if(debugPPALog != null) 
	        	debugPPALog.flush();
		}
	}
	
	private boolean createDebugPPALog()
	{
	    try 
	    {
	        debugPPAFile = new File(sPrePolicyAgentDir+"PrePolicyAgent"+".log");
	        debugPPAFileStream = new FileOutputStream(debugPPAFile);
	        debugPPAStream = new PrintStream(debugPPAFileStream);
	        System.setErr(debugPPAStream);
	        System.setOut(debugPPAStream);
	        debugPPALog = new PrintWriter(debugPPAStream, true);
	        bPPADebug = true;
	    } 
	    catch (Exception ee) 
	    {
	    	try 
	        {
				String sErr = AppLauncherLocale.getLocaleString("APL_UnableToCreateLog");
				JOptionPane.showMessageDialog(dummyFrame, sErr + " " + debugPPAFile);
				ee.printStackTrace();
				bPPADebug = false;
				return false;
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				bPPADebug = false;
				return false;
			}
	    }
	    return true;	    
	}	
	
	private void startDebugLog()
	{
		if(createDebugLog())
		{
			printMsg("System Properties:");
			printMsg("==================");
			for (Enumeration e = System.getProperties().propertyNames() ; e.hasMoreElements() ;) 
			{
				String key = ((String)e.nextElement());
				String val = System.getProperty(key,"");
				printMsg(key + "=" + val);
			}
			printMsg("\n" + "Enovia.properties from " + sPropAbsFileName + " :");
			printMsg("================");
			for (Enumeration f = propData.propertyNames() ; f.hasMoreElements() ;) 
			{
				String key2 = ((String)f.nextElement());
				String val2 = propData.getProperty(key2, "");
				printMsg(key2 + "=" + val2);
			}
			if (solPropData != propData) 
			{
				printMsg("\n" + "solution " + "Properties from " + sSolPropAbsFileName + " :");
				printMsg("================");
				for (Enumeration h = solPropData.propertyNames() ; h.hasMoreElements() ;) 
				{
					String key3 = ((String)h.nextElement());
					String val3 = solPropData.getProperty(key3, "");
					printMsg(key3 + "=" + val3);
				}
			}	
		}
	}

	// Singleton solution
	private void preparePolicyFileHelper() throws Exception
	{
		try 
		{
			helperPolicyFile = new File(sPolicyFileHelperPath);
        	helperPolicyFileWriter = new FileWriter(helperPolicyFile);
		} 
		catch (Exception e) 
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_PolicyHelperFailure");
			displayErrorDlg(sErr + sPolicyFileHelperPath);
			throw e;
		}
		// Handles completely the dealing with the AppStarterHelper.policy
		try 
		{
			preparePolicyForAppStarterHelper();
			preparePolicyFori2FrogPlaf();
			addLocalDirPermissions(helperPolicyFileWriter);
			helperPolicyFileWriter.flush();
			helperPolicyFileWriter.close();
		} 
		catch (Exception e) 
		{
			helperPolicyFileWriter.close();
			String sErr = AppLauncherLocale.getLocaleString("APL_PolicyHelperFailure");
			displayErrorDlg(sErr + sPolicyFileHelperPath);
			throw e;
		}
	}
	
	private void preparePolicyForAppStarterHelper() throws Exception 
	{
		// handles the case which matches codeBase is URL form
		URL helperURL = null;
		String sPage = getCodeBase().toString() + "AppStarterHelper.jar";
		try 
		{
			helperURL = new URL(sPage);
		} catch (Exception mfe) {
			String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
			displayErrorDlg(sError + sPage);
			throw mfe;
		}
		String sGrant = "grant codeBase " + helperURL + " {\n"; 
		String sGrantLocal = "grant codeBase " 
							   + "\"file://" 
							   + sAppStarterHelperJarPath 
							   + "\"" 
							   + " {\n";
						
		if (File.separator.equals("\\"))
		{ // Windows system, need to change "\" to "/" for codeBase grant notation
			sGrantLocal = sGrantLocal.replace('\\', '/');
		}
		try
		{
			printMsg("\n" + "URLCodeSource:" + sGrant);
			printMsg("LocalCodeSource:" + sGrantLocal);
			fileWriter(helperPolicyFileWriter, sGrantLocal); 	
			CodeSource csURL = new CodeSource(helperURL, (Certificate[]) null);
			PermissionCollection pc = Policy.getPolicy().getPermissions(csURL);
			String sPermission = "";									
			printMsg("\n" + "Permissions ...");
			for (Enumeration e = pc.elements(); e.hasMoreElements() ;) 
			{
				Permission perm = (Permission) e.nextElement();
				String s = perm.toString();
				String permissionSt = s.substring(1, s.indexOf(' '));
				String permissionName = perm.getName();
				
				if (File.separator.equals("\\") && permissionSt.equals("java.io.FilePermission")) 
				{
					if (permissionName.endsWith("\\-"))
					{
						// handles the permission case "C:\\-"
						permissionName = permissionName.replace('\\', '/');
						// find the last "/" position and then insert the extra "\" in front of "-"
						permissionName = permissionName.substring(0, permissionName.lastIndexOf('/')) 
										 + "\\\\-";
					}
					else
					{
						// arbitrary permission case or the java.io.tmpdir access e.g. C:\\Temp\\-
						permissionName = permissionName.replace('\\', '/');
					}										
			 	}
				
				sPermission = "permission " 
						  	  + permissionSt
						  	  + " " 
						  	  + "\"" 
						  	  + permissionName
						  	  + "\"";				
				String permStatement = "";
				if (!perm.getActions().equals(""))
					permStatement = sPermission + ", \"" + perm.getActions() + "\";";  
				else
					permStatement = sPermission + ";" ;
				printMsg(permStatement);
				fileWriter(helperPolicyFileWriter, "  " + permStatement + "\n");
			}
			// Add URL permissions
			addUrlPermissions(helperURL, helperPolicyFileWriter);
			// Add local permissions
			addLocalPermissions(helperPolicyFileWriter);
			fileWriter(helperPolicyFileWriter, "};\n");
		}
		catch (Exception e) 
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_PolicyHelperFailure");
			displayErrorDlg(sErr + sPolicyFileHelperPath);
			throw e;
		}
	}
	
	private void preparePolicyFori2FrogPlaf() throws Exception 
	{
		// handles the case which matches codeBase is URL form
		URL helperURL = null;
		String sPage = getCodeBase().toString() + "tools/i2FrogPlaf.jar";
		try 
		{
			helperURL = new URL(sPage);
		} catch (Exception mfe) {
			String sError = AppLauncherLocale.getLocaleString("APL_UnableToCreateURL");
			displayErrorDlg(sError + sPage);
			throw mfe;
		}
		String sGrant = "grant codeBase " + helperURL + " {\n"; 
		String sGrantLocal = "grant codeBase " 
							   + "\"file://" 
							   + si2FrogPlafJarPath 
							   + "\"" 
							   + " {\n";
						
		if (File.separator.equals("\\"))
		{ // Windows system, need to change "\" to "/" for codeBase grant notation
			sGrantLocal = sGrantLocal.replace('\\', '/');
		}
		try
		{
			printMsg("\n" + "URLCodeSource:" + sGrant);
			printMsg("LocalCodeSource:" + sGrantLocal);
			fileWriter(helperPolicyFileWriter, "\n\n" + sGrantLocal);
			fileWriter(helperPolicyFileWriter, "  permission java.security.AllPermission;\n");
			fileWriter(helperPolicyFileWriter, "};\n");
		}
		catch (Exception e) 
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_PolicyHelperFailure");
			displayErrorDlg(sErr + sPolicyFileHelperPath);
			throw e;
		}
	}
	
	private void addUrlPermissions(URL urlACS, FileWriter fw) throws Exception
	{
		String sSocketString= "";
		String sHost = urlACS.getHost();
		int nPort = urlACS.getPort();
		if (nPort == -1) 
		{
			sSocketString = sHost;
		} 
		else
		{
			String sPort = Integer.toString(nPort);
			sSocketString = sHost + ":" + sPort;
		} 
		String sAction = "";
		sAction =
				"\"accept, connect, listen, resolve\"";
		String sSocketPermissionString = "permission java.net.SocketPermission " 
										 + "\""
										 + sSocketString
										 + "\""
										 + ", " 
										 + sAction
										 + ";";
		fileWriter(fw, "  " + sSocketPermissionString + "\n");
		if( bDebug && sDebug.toUpperCase().equals("ALL_TRUE") )
			printMsg("\nAdded this Permission: " + sSocketPermissionString);
	}
	
	private void addLocalPermissions(FileWriter fw) throws Exception
	{	
		// Grant file access to pnp.home, its subtree and the AppStarter directory subtree
		String sAction = "";
		String sPermissionString = "";
		String sFullPnpHome = "";
		String sTemp = "";
		
		sFullPnpHome = sPnpHome; 
		sAction =
				"\"read, write, delete, execute\"";
		sPermissionString = "permission java.io.FilePermission " 
										 + "\""
										 + sFullPnpHome
										 + "\""
										 + ", " 
										 + sAction
										 + ";";
		fileWriter(fw, "  " + sPermissionString + "\n");
		if( bDebug && sDebug.toUpperCase().equals("ALL_TRUE") )
			printMsg("\nAdded this Permission: " + sPermissionString);		
		 	
		String sTmp1 = sFullPnpHome;		
		if (File.separator.equals("\\")) 
		{
			sTemp = sTmp1 + "\\\\-" ;
		} 
		else 
		{
			sTemp = sTmp1 + "/-";	
		}
		sAction =
				"\"read, write, delete, execute\"";
		sPermissionString = "permission java.io.FilePermission " 
										 + "\""
										 + sTemp
										 + "\""
										 + ", " 
										 + sAction
										 + ";";
		fileWriter(fw, "  " + sPermissionString + "\n");
		if( bDebug && sDebug.toUpperCase().equals("ALL_TRUE") )
			printMsg("\nAdded this Permission: " + sPermissionString);
		
		// Local AppStarter temporary directory subtree
		sFullPnpHome = sAppStarterDir; 
		if (File.separator.equals("\\")) 
		{
			sTmp1 = sFullPnpHome.replace('\\','/');
			sTemp = sTmp1 
					+ "\\\\-";
		}
		else
		{
			sTemp = sFullPnpHome+ "/-";
		}
		sAction =
				"\"read, write, delete, execute\"";
		sPermissionString = "permission java.io.FilePermission " 
										 + "\""
										 + sTemp
										 + "\""
										 + ", " 
										 + sAction
										 + ";";
		fileWriter(fw, "  " + sPermissionString + "\n");
		if( bDebug && sDebug.toUpperCase().equals("ALL_TRUE") )
			printMsg("\nAdded this Permission: " + sPermissionString);
	}
	
	private void addLocalDirPermissions(FileWriter fw) throws Exception
	{
		// Grant AllPermission to the pnp.home subtree without using URL form		
		String sTmp = sPnpHome.replace(File.separatorChar, '/');				
		String sTemp = sTmp + "/-";
		String sGrantLocal = "grant codeBase " 
							   + "\"file://" 
							   + sTemp 
							   + "\"" 
							   + " {\n";
		fileWriter(fw, "\n" + sGrantLocal);
		fileWriter(fw, "  permission java.security.AllPermission;\n");
		fileWriter(fw, "};\n");
	}
	
	private void prepareAppStarterHelperScript() throws Exception
	{
		try 
		{
			helperScriptFile = new File(sAppStarterHelperScriptPath);
        	helperScriptFileWriter = new FileWriter(helperScriptFile);
		} 
		catch (Exception e) 
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_AppStarterHelperScriptFailure");
			displayErrorDlg(sErr + sAppStarterHelperScriptPath);
			throw e;
		}
		try 
		{
			fileWriter(helperScriptFileWriter, "echo \"Launching the Solution Launcher...\"\n\n");
			fileWriter(helperScriptFileWriter, sInvokeCmd+"\n");
	    	helperScriptFileWriter.flush();
		    helperScriptFileWriter.close();
		} 
		catch (Exception e) 
		{
			String sErr = AppLauncherLocale.getLocaleString("APL_AppStarterHelperScriptFailure");
			displayErrorDlg(sErr + sAppStarterHelperScriptPath);
			throw e;
		}
	}

	// Singleton solution
	private void downloadFile(URL urlTemp, File fileTemp) throws Exception
	{
		try 
		{
			int nLength = 0;			
	        URLConnection urlConn = urlTemp.openConnection();
			urlConn.setUseCaches(false);
	        InputStream inputStream = urlConn.getInputStream();
	        try 
	        {
		        FileOutputStream fos = new FileOutputStream(fileTemp);
		        try 
		        {         	
		        	BufferedOutputStream bos = new BufferedOutputStream(fos);
		        	BufferedInputStream bis = new BufferedInputStream(inputStream);
		        
		        	byte[] b = new byte[8000];
			  		while( (nLength = bis.read(b,0,7999)) != -1)
		    		{
							bos.write(b, 0, nLength);
			  		}
			  		bos.flush();
			  		bos.close();
		        } 
		        finally
		        {
			        fos.flush();
			        fos.close();	        	
		        }
	        }
	        finally
	        {
	            inputStream.close();	        	
	        }        
		} catch (IOException ioe) {
			String sError = AppLauncherLocale.getLocaleString("APL_UnableToDownload");
			displayErrorDlg(sError + urlTemp + " ---> " + fileTemp);
			throw ioe;		
		}
	}
	
	private boolean createDebugLog()
	{
	    try 
	    {
	        debugFile = new File(sPnpHome+File.separator+"predebug.log");
	        debugFileStream = new FileOutputStream(debugFile);
	        debugStream = new PrintStream(debugFileStream);
	        System.setErr(debugStream);
	        System.setOut(debugStream);
	        debugLog = new PrintWriter(debugStream, true); 
	    } 
	    catch (java.security.AccessControlException ace)
	    {
	    	ace.printStackTrace();
	        bDebug = false;
	        return false;
	    }
	    catch (Exception ee) 
	    {
	    	try 
	        {
				String sErr = AppLauncherLocale.getLocaleString("APL_UnableToCreateLog");
				JOptionPane.showMessageDialog(dummyFrame, sErr + debugFile);
				ee.printStackTrace();
				bDebug = false;
				return false;
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				bDebug = false;
				return false;
			}
	    }
	    return true;	    
	}	

	private void fileWriter(FileWriter fW, String str)throws Exception
	{
		fW.write(str);
	}

	private void printMsg(String sVal)
	{
		if(bDebug)
		{
	        System.out.println(sVal);
		}
	}

	private void flushMsg()
	{
		if(bDebug)
		{
	        if(debugLog != null) 
	        	debugLog.flush();
		}
	}
	
	private void displayErrorDlg(String sMsg)
	{
		if (preDialog != null) 
		{
			preDialog.hideDialog();	
		}
		printMsg(sMsg);
		JOptionPane.showMessageDialog(dummyFrame, sMsg);
		bExceptionMsg = true;
	}

	private void exceptionHandler(Exception ex)
	{
		if (!bExceptionMsg) 
		{
			try 
			{
				String sMsg = AppLauncherLocale.getLocaleString("APL_FatalErrorMsg");
				displayErrorDlg(sMsg);
			} 
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		if (!bDebug)
		{
			createDebugLog();
		}
		ex.printStackTrace();
	}

	private void exceptionHandler(Throwable ex)
	{
		if (!bExceptionMsg) 
		{
			try 
			{
				String sMsg = AppLauncherLocale.getLocaleString("APL_FatalErrorMsg");
				displayErrorDlg(sMsg);
			} 
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		if (!bDebug)
		{
			createDebugLog();
		}
		ex.printStackTrace();
	}
	
	/* 
     * Extracts every jar entry outside META-INF into outputDir.
    */
	private void inflateJar(JarFile jarIn, String outputDir) throws Exception 
	{
		Enumeration list = null;
		int bytesRead = 0; 
		StringBuffer path = null;
		JarEntry entry = null;
		String entryName = null;
		File file = null;
		
		list = jarIn.entries();
		while (list.hasMoreElements()) 
		{
			entry = (JarEntry)list.nextElement();
			entryName = entry.getName();
			path = new StringBuffer(outputDir +""+ File.separator 
									+""+ entryName);
			if (path.toString().indexOf("META-INF") != -1)
				continue;
			if (entry.isDirectory()) {			
				path.setLength(path.length() - 1);	// toss the trailing /
				file =  new File(path.toString());
				if (!file.exists()) 
				{
					if (!file.mkdirs()) 
					{
						throw new java.io.IOException("Failed to create directory.\n" 
										   			  +path.toString());
					}
				}
			} 
			else 
			{
				byte[] buf = new byte[512];
				InputStream is = jarIn.getInputStream(entry);
				FileOutputStream os = new FileOutputStream(path.toString());
				try
				{
					while (true) 
				    {
						bytesRead = is.read(buf);
						if (bytesRead == -1) 
						{
							break;
						}
						os.write(buf, 0, bytesRead);
					}
					os.flush();
				}
				finally
				{
					is.close();
					os.close();
				}
			}
		}
	}

	private void centerDialogOnScreen( JDialog oDialog ) 
    {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dDiag = oDialog.getSize();
		if(dDiag.height > d.height) 
		{
			dDiag.height = d.height;
		}
		if(dDiag.width > d.width) 
		{
			dDiag.width = d.width;
		}
		oDialog.setLocation((d.width - dDiag.width)/2, (d.height - dDiag.height)/2);
	}	
 
}

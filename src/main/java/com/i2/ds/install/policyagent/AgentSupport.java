package com.i2.ds.install.policyagent;

import java.io.FileInputStream;
import java.util.Properties;

/*
 * Reads the PolicyAgent's config.properties from the folder it was downloaded to.
 */
public class AgentSupport {

	private Properties configData = new Properties();

	public AgentSupport(String sDir) throws Exception
	{
		FileInputStream fis = new FileInputStream(sDir + "config.properties");
		try {
			configData.load(fis);
		} finally {
			fis.close();
		}
	}

	// The value of sKey, or null when config.properties does not hold it.
	// bFlag is taken as the callers pass it; it does not change the answer.
	public String getSimpleProp(String sKey, boolean bFlag)
	{
		return configData.getProperty(sKey);
	}
}

/*
 * Stand-in for the i2 PolicyAgent (i2Install/PolicyAgent.jar), which AppPreLauncher runs as
 *   java -Dpreuser.dir=<folder of config.properties> -Dpolicyagent.nopolicy=TRUE|FALSE ... -jar PolicyAgent.jar <codebase> [CONFIG]
 * Unless policyagent.nopolicy is TRUE, it grants AllPermission to the code base in
 * ${user.home}/.java.policy (once). When ${user.home}/Enovia.properties is missing, it writes it
 * from the *pnp.home entries of config.properties; ${user.home} in a value stands for the user's home.
 * It prints a line for each of the two it does.
 */
package com.i2.ds.install.policyagent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;

public class PolicyAgent {

	public static void main(String[] args) throws Exception
	{
		String sCodeBase = args[0];
		String sUserHome = System.getProperty("user.home");

		if (!"TRUE".equalsIgnoreCase(System.getProperty("policyagent.nopolicy"))) {
			File policyFile = new File(sUserHome, ".java.policy");
			String sGrant = "grant codeBase \"" + sCodeBase + "-\" {\n  permission java.security.AllPermission;\n};\n";
			String sPolicy = policyFile.exists() ? new String(Files.readAllBytes(policyFile.toPath())) : "";
			if (sPolicy.indexOf(sGrant) == -1) {
				FileWriter policyWriter = new FileWriter(policyFile, true);
				policyWriter.write(sGrant);
				policyWriter.close();
				System.out.println("PolicyAgent: granted AllPermission to " + sCodeBase + " in " + policyFile);
			}
		}

		File propFile = new File(sUserHome, "Enovia.properties");
		if (!propFile.exists()) {
			Properties configData = new Properties();
			FileInputStream configStream = new FileInputStream(new File(System.getProperty("preuser.dir"), "config.properties"));
			configData.load(configStream);
			configStream.close();

			Properties propData = new Properties();
			for (Iterator it = configData.stringPropertyNames().iterator(); it.hasNext();) {
				String sKey = (String) it.next();
				if (sKey.endsWith("pnp.home")) {
					propData.setProperty(sKey, configData.getProperty(sKey).replace("${user.home}", sUserHome));
				}
			}
			FileOutputStream propStream = new FileOutputStream(propFile);
			propData.store(propStream, "Written by the PolicyAgent");
			propStream.close();
			System.out.println("PolicyAgent: wrote " + propFile);
		}
	}
}

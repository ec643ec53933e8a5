/*
 * Drives the page flow end to end: each test runs the applet host jar against a local python HTTP
 * server with a fresh temp user.home, then checks what the WindowAgent reported, the helper JVM's
 * command line, the files under home, the PrePolicyAgent temp folder and the per-user AppStarter
 * folder, and the server's request log. visit supplies the page parameters most tests share;
 * visitUntilTheSolutionStarts waits for the solution window, leaves the page and returns the
 * helper's command line. The tests cover first and later visits with and without security, applet
 * mode, uninstall, Java options and proxies, debug output, page errors, background downloads and a
 * custom JRE.
 */
package com.i2.ds.install.updater.java;

import static com.i2.ds.install.updater.java.AppLauncherLocale.getLocaleString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The web page jobs, each started from the applet host example against the stand-in server. */
public class AppletIT {

	/**
	 * Resolved against this JVM's java.io.tmpdir rather than the temp home, so it is shared by all
	 * tests and runs, and nothing in tearDown removes it; a file left by an earlier run also
	 * satisfies the exists checks.
	 */
	static final Path PRE_POLICY_AGENT = Paths.get(System.getProperty("java.io.tmpdir"), System.getProperty("user.name") + "_PrePolicyAgent");

	private Path dir, home, pnpHome, appStarter;
	private Jobs.Server server;

	@Before
	public void setUp() throws Exception {
		dir = Jobs.temp();
		home = dir.resolve("home");
		pnpHome = home.resolve("i2cache/DEMO");
		appStarter = home.resolve(System.getProperty("user.name") + "_AppStarter");
		// The server serves a copy of target/webroot under dir, so a test may move or replace
		// served files without changing target.
		server = new Jobs.Server(dir);
		// the child JVMs run under the security manager: the test's window agent needs its own grant
		Jobs.write(home.resolve(".java.policy"), "grant codeBase \"file:" + Jobs.agentJar() + "\" {", "  permission java.security.AllPermission;", "};");
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * The four shared parameters come first and params after them, so passing CONFIG=other adds a
	 * second CONFIG; sAnswers is the comma list of buttons the WindowAgent presses, in the order
	 * dialogs open.
	 */
	private Jobs.Job visit(String sAnswers, String... params) throws Exception {
		List<String> all = new ArrayList<>(List.of("PROP_FILE_LOC=user.home", "SOLUTION_ID=DEMO", "CONFIG=demo", "SOLUTION_TITLE=Demo"));
		all.addAll(Arrays.asList(params));
		return Jobs.Job.host(home, sAnswers, server.url(), all.toArray(new String[0]));
	}

	/* A visit that ends with the solution's window up; returns the command line of its child JVM, or "" when it has none. */
	private String visitUntilTheSolutionStarts(String... params) throws Exception {
		// With no answers, any JOptionPane that opens stays unanswered, and the wait for the
		// solution window then runs its full 60 s.
		try (Jobs.Job job = visit("", params)) {
			assertTrue(job.windows() + job.output(), job.awaitWindow("OPEN Demo ::"));
			assertTrue(job.windows(), job.windows().contains("CONFIG=demo"));
			// Looked up before leave(), while the host still runs, because once the host exits its
			// children are no longer listed among its descendants.
			ProcessHandle helper = job.helper();
			job.leave();
			assertEquals(0, job.exitCode());
			// null means no StandAloneHelperWrapper JVM was found, as in applet mode; an OS that
			// hides command lines also gives "".
			return helper == null ? "" : helper.info().commandLine().orElse("");
		}
	}

	@Test
	public void aFirstVisitRunsThePolicyAgentThenTheChildInstallsAndStarts() throws Exception {
		String command = visitUntilTheSolutionStarts();
		assertTrue(command, command.contains("-Djava.security.manager") && command.contains("-Djava.security.policy=" + appStarter + "/AppStarterHelper.policy"));
		assertTrue(Jobs.exists(PRE_POLICY_AGENT, "config.properties", "PolicyAgent.jar"));
		assertEquals(pnpHome.toString(), Jobs.load(home.resolve("Enovia.properties")).getProperty("DEMO_pnp.home"));
		String grant = "grant codeBase \"" + server.url() + "-\" {";
		assertTrue(Jobs.text(home.resolve(".java.policy")).contains(grant));
		Properties props = Jobs.load(home.resolve("Enovia_DEMO.properties"));
		assertEquals("demo", props.getProperty("CONFIG"));
		assertEquals(server.url(), props.getProperty("PNP_SERVER"));
		assertEquals("1", props.getProperty("CLIENT_SOLUTION_REV"));
		assertTrue(Jobs.exists(appStarter, "AppStarterHelper.jar", "i2FrogPlaf.jar"));
		assertTrue(Jobs.exists(pnpHome, "bootstrap/updater.jar", "solution/app.jar"));
		assertFalse("the child removes its policy file once started", Files.exists(appStarter.resolve("AppStarterHelper.policy")));

		// a later visit finds the grant: no PolicyAgent, and DOWNLOAD_STANDALONE is read
		command = visitUntilTheSolutionStarts("DOWNLOAD_STANDALONE=TRUE");
		assertTrue(command, command.contains("-Djava.security.manager"));
		// Counts over both visits: a single PolicyAgent.jar request shows the second visit found
		// the grant in .java.policy and skipped the agent.
		assertEquals(1, server.requests().stream().filter(r -> r.equals("/i2Install/PolicyAgent.jar")).count());
		assertTrue(Files.exists(pnpHome.resolve("AppStarterStandAlone.jar")));
	}

	@Test
	public void withoutSecurityThereIsNoPolicyAndALaterVisitCanDownloadTheStandAloneJar() throws Exception {
		// With SECURITY=FALSE there is no security manager flag, no helper policy, no grant for
		// the server, and without DOWNLOAD_STANDALONE no stand-alone jar.
		String command = visitUntilTheSolutionStarts("SECURITY=FALSE");
		assertFalse(command, command.contains("-Djava.security.manager"));
		assertFalse(Files.exists(appStarter.resolve("AppStarterHelper.policy")));
		assertFalse(Jobs.text(home.resolve(".java.policy")).contains(server.url()));
		assertFalse(Files.exists(pnpHome.resolve("AppStarterStandAlone.jar")));
		visitUntilTheSolutionStarts("SECURITY=FALSE", "DOWNLOAD_STANDALONE=TRUE");
		assertTrue(Files.exists(pnpHome.resolve("AppStarterStandAlone.jar")));
	}

	@Test
	public void appletModeStartsTheSolutionInsideThePagesJvm() throws Exception {
		assertEquals("", visitUntilTheSolutionStarts("APPLET_MODE=TRUE"));
		assertTrue(Jobs.exists(pnpHome, "bootstrap/TarantulaImp.jar", "solution/lib.jar"));
	}

	@Test
	public void configUninstallRemovesTheCache() throws Exception {
		visitUntilTheSolutionStarts();
		// "Yes,Yes" presses Yes on the first two dialogs that open; only the first one's text is
		// checked here.
		try (Jobs.Job job = visit("Yes,Yes", "CONFIG=UNINSTALL")) {
			assertTrue(job.awaitWindow(getLocaleString("AL_ConfirmRemoveSolMessage")));
			// Up to 30 s, since the cache may still be being removed after the confirmation shows.
			assertTrue(job.windows(), Jobs.await(30000, () -> !Files.exists(pnpHome)));
			assertEquals("TRUE", Jobs.load(home.resolve("Enovia_DEMO.properties")).getProperty("UNINSTALL"));
		}
	}

	@Test
	public void javaOptionsAndProxiesReachTheChildAndPolicyAgentCommands() throws Exception {
		// only the system property definitions of OTHER_JAVA_OPTIONS reach the commands
		String options = "OTHER_JAVA_OPTIONS=-Dother.option=1 -Xshare:auto";
		// The expected fragment below fixes the order: the -D options of OTHER_JAVA_OPTIONS, then
		// -mx256M from MAX_JAVA_HEAP=256, then one -Dkey=value for each key^value pair of
		// PROXY_SERVER_INFO, the pairs split on '|'.
		try (Jobs.Job job = visit("", "DEBUG=ALL_TRUE", "MAX_JAVA_HEAP=256", options, "PROXY_SERVER_INFO=http.proxyHost^proxy.example|http.proxyPort^3128")) {
			assertTrue(job.awaitWindow("OPEN Demo ::"));
			String script = Jobs.text(appStarter.resolve("AppStarterHelper.sh"));
			assertTrue(script, script.contains(" -Dother.option=1  -mx256M  -Dhttp.proxyHost=proxy.example -Dhttp.proxyPort=3128 "));
			String agentScript = Jobs.text(PRE_POLICY_AGENT.resolve("PolicyAgent.sh"));
			assertTrue(agentScript, agentScript.contains("-Dother.option=1") && agentScript.contains("-mx256M") && agentScript.contains("-Dhttp.proxyPort=3128"));
			assertFalse(script + agentScript, (script + agentScript).contains("-Xshare"));
		}
		// A single pair without '|' must still give its own -D option.
		try (Jobs.Job job = visit("", "DEBUG=ALL_TRUE", "PROXY_SERVER_INFO=http.proxyHost^proxy.example")) {
			assertTrue(job.awaitWindow("OPEN Demo ::"));
			assertTrue(Jobs.text(appStarter.resolve("AppStarterHelper.sh")).contains(" -Dhttp.proxyHost=proxy.example "));
		}
	}

	@Test
	public void aDisabledAppLauncherStartsFromTheExistingProperties() throws Exception {
		visitUntilTheSolutionStarts("SECURITY=FALSE");
		String props = Jobs.text(home.resolve("Enovia_DEMO.properties"));
		// An unchanged request count shows the disabled launcher asked the server nothing, and the
		// byte-identical properties show CONFIG=other was not written.
		int nAsked = server.requests().size();
		String command = visitUntilTheSolutionStarts("SECURITY=FALSE", "APP_LAUNCHER_DISABLED=TRUE", "CONFIG=other");
		assertTrue(command, command.contains("-Di2.APP_LAUNCHER_DISABLED=TRUE"));
		assertEquals(nAsked, server.requests().size());
		assertEquals(props, Jobs.text(home.resolve("Enovia_DEMO.properties")));
	}

	@Test
	public void debugWritesTheLogsAndScripts() throws Exception {
		visitUntilTheSolutionStarts("DEBUG=ALL_TRUE");
		String log = Jobs.text(PRE_POLICY_AGENT.resolve("PrePolicyAgent.log"));
		assertTrue(log, log.contains("Launching PolicyAgent") && log.contains("PolicyAgent: granted AllPermission to " + server.url()));
		assertTrue(Jobs.text(PRE_POLICY_AGENT.resolve("PolicyAgent.sh")).contains("-jar " + PRE_POLICY_AGENT + "/PolicyAgent.jar " + server.url()));
		assertTrue(Jobs.text(appStarter.resolve("AppStarterHelper.sh")).contains("-Djava.security.debug=policy"));
		// kept when the policy is debugged: the updater's and solution's jars in pnp.home get their grant
		assertTrue(Jobs.text(appStarter.resolve("AppStarterHelper.policy")).contains("grant codeBase \"file://" + pnpHome + "/-\" {\n  permission java.security.AllPermission;"));
		String predebug = Jobs.text(pnpHome.resolve("predebug.log"));
		assertTrue(predebug.contains("System Properties:") && predebug.contains("policy: "));

		// with DEBUG=TRUE the child's few lines reach predebug.log when the page is left
		visitUntilTheSolutionStarts("DEBUG=TRUE");
		predebug = Jobs.text(pnpHome.resolve("predebug.log"));
		// The JVM prints "Picked up JAVA_TOOL_OPTIONS" to stderr at startup when that variable is
		// set, so this line in predebug.log shows the child's own output was captured.
		assertTrue(predebug, predebug.contains("CONFIG = demo") && predebug.contains("Picked up JAVA_TOOL_OPTIONS"));
		assertTrue(Files.exists(pnpHome.resolve("debug.log")));
	}

	@Test
	public void pageErrorsShowTheirText() throws Exception {
		// Without PROP_FILE_LOC the page shows APL_IllegalPropApplet1; "OK" dismisses the error
		// dialog.
		try (Jobs.Job job = Jobs.Job.host(home, "OK", server.url(), "SOLUTION_ID=DEMO", "CONFIG=demo")) {
			assertTrue(job.awaitWindow(getLocaleString("APL_IllegalPropApplet1")));
		}
		try (Jobs.Job job = Jobs.Job.host(home, "OK", server.url(), "PROP_FILE_LOC=user.home", "SOLUTION_ID=DEMO")) {
			assertTrue(job.awaitWindow(getLocaleString("APL_IllegalConfigApplet")));
			job.leave();
			assertEquals(0, job.exitCode());
		}
	}

	@Test
	public void aDownloadOnlyVisitCachesTheSolutionInTheBackground() throws Exception {
		try (Jobs.Job job = Jobs.Job.host(home, "", server.url(), "PROP_FILE_LOC=user.home", "SOLUTION_ID=DEMO",
				"APP_LAUNCHER=DOWNLOAD", "SHOW_PROGRESS=FALSE")) {
			// The host writes its showDocument calls to its output; the page is pointed at
			// download_status2.html under the server URL.
			assertTrue(Jobs.await(60000, () -> job.output().contains("showDocument " + server.url() + "download_status2.html")));
			assertTrue(job.output(), Jobs.await(60000, () -> "DOWNLOAD_COMPLETED".equals(Jobs.load(home.resolve("Enovia_DEMO.properties")).getProperty("APP_LAUNCHER"))));
			assertTrue(Jobs.await(10000, () -> job.helper() == null));
			// the readers of the child's output end with it: the page's JVM then idles
			java.time.Duration cpu = job.cpu();
			Thread.sleep(2000);
			long nBusy = job.cpu().minus(cpu).toMillis();
			assertTrue("busy " + nBusy + " ms", nBusy < 1000);
			// The .download lock file for DEMO must be removed once the download is completed.
			assertFalse(Files.exists(home.resolve("i2_DEMO.download")));
			assertTrue(Jobs.exists(pnpHome, "solution/app.jar", "solution/lib.jar", "download_dummy.log"));
			assertFalse(job.windows(), job.windows().contains("OPEN Demo"));
		}
	}

	@Test
	public void aNormalVisitAbortsARunningDownload() throws Exception {
		// the server holds the download: lib.jar is a pipe that no one writes
		Path lib = server.root.resolve("solution/lib.jar");
		Path saved = dir.resolve("lib.jar");
		Files.move(lib, saved);
		// A named pipe blocks whoever opens it for reading until a writer appears, so the server's
		// reply for lib.jar hangs and the background download stays in progress; mkfifo needs a
		// Unix-like system.
		assertEquals(0, new ProcessBuilder("mkfifo", lib.toString()).start().waitFor());
		try (Jobs.Job download = Jobs.Job.host(home, "", server.url(), "PROP_FILE_LOC=user.home", "SOLUTION_ID=DEMO", "APP_LAUNCHER=DOWNLOAD")) {
			// The app.jar request shows the download has reached the solution jars, with lib.jar
			// still to come.
			assertTrue(Jobs.await(60000, () -> server.requests().contains("/solution/app.jar")));
			ProcessHandle background = download.helper();
			assertTrue(Files.exists(home.resolve("i2_DEMO.download")));

			try (Jobs.Job job = visit("Yes")) {
				assertTrue(job.awaitWindow(getLocaleString("APL_ConfirmContinueLaunching")));
				// the background child sees its lock gone on a timer tick and exits, while this visit waits
				background.onExit().get(30, java.util.concurrent.TimeUnit.SECONDS);
				Files.delete(lib);
				// The saved jar replaces the pipe, so the visit's own download of lib.jar can
				// complete.
				Files.move(saved, lib);
				assertTrue(job.output().contains(getLocaleString("APL_WaitingForAbortingDownload")));
				assertTrue(job.awaitWindow("OPEN Demo ::"));
				assertFalse(Files.exists(home.resolve("i2_DEMO.download")));
			}
		}
	}

	@Test
	public void aCustomJreIsUnpackedIntoPnpHomeAndRunsTheChild() throws Exception {
		try (Jobs.Job job = visit("", "CUSTOM_JRE_LINUX=jre.jar", "DEBUG=ALL_TRUE")) {
			assertTrue(job.awaitWindow("OPEN Demo ::"));
			// the install dialog with working.gif, its text already at either step when the agent sees it open
			String dialog = ":: [icon] | ";
			assertTrue(job.windows(), job.windows().contains(dialog + getLocaleString("APL_Downloading") + " jre.jar ...")
					|| job.windows().contains(dialog + getLocaleString("APL_Installing") + " jre.jar ..."));
			assertTrue(Files.isExecutable(pnpHome.resolve("jre/bin/java")));
			// The leading newline makes sure the unpacked JRE's java starts a line of the script.
			assertTrue(Jobs.text(appStarter.resolve("AppStarterHelper.sh")).contains("\n" + pnpHome + "/jre/bin/java -Djava.security.manager"));
		}
	}
}

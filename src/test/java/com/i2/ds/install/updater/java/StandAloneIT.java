/*
 * Runs the launcher jar directly with -D options against a local python HTTP server, with a fresh
 * temp home whose properties file sets the DEMO cache to dir/cache. launch adds four shared
 * options and start also adds the solution id, waits for the solution window and returns the
 * window report. Tests check cache files, saved properties and the server's request log across
 * install, update, the jpython fallback, solution choice, disabled updates, uninstall, debug logs
 * and errors.
 */
package com.i2.ds.install.updater.java;

import static com.i2.ds.install.updater.java.AppLauncherLocale.getLocaleString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The stand-alone jobs, each run as java -jar target/applauncher.jar against the stand-in server. */
public class StandAloneIT {

	private Path dir, home, cache;
	private Jobs.Server server;

	@Before
	public void setUp() throws Exception {
		dir = Jobs.temp();
		home = dir.resolve("home");
		cache = dir.resolve("cache");
		server = new Jobs.Server(dir);
		// DEMO's cache comes from DEMO_pnp.home; the plain pnp.home line names a different folder,
		// nullcache, under dir.
		Jobs.write(home.resolve("Enovia.properties"), "DEMO_pnp.home=" + cache, "pnp.home=" + dir.resolve("nullcache"));
	}

	@After
	public void tearDown() {
		server.close();
	}

	private Jobs.Job launch(String sAnswers, String... options) throws Exception {
		// The shared options come first and the caller's after; for JVM -D options the later
		// definition of a property wins, so launch("OK", "-Di2.CONFIG=") ends with an empty
		// CONFIG.
		String[] all = new String[options.length + 4];
		all[0] = "-Di2.PROP_FILE_LOC=user.home";
		all[1] = "-Di2.PNPSERVER=" + server.url();
		all[2] = "-Di2.CONFIG=demo";
		all[3] = "-Di2.SOLUTION_TITLE=Demo";
		System.arraycopy(options, 0, all, 4, options.length);
		return Jobs.Job.standAlone(home, sAnswers, all);
	}

	/* Starts the DEMO solution and waits for its window; returns what the window shows. */
	private String start(String... options) throws Exception {
		String[] all = new String[options.length + 1];
		all[0] = "-DEnovia.SOLUTION_ID=DEMO";
		System.arraycopy(options, 0, all, 1, options.length);
		// Closing the job after its window shows kills the JVM forcibly, so no test waits for the
		// solution to exit.
		try (Jobs.Job job = launch("", all)) {
			assertTrue(job.windows(), job.awaitWindow("OPEN Demo ::"));
			return job.windows();
		}
	}

	@Test
	public void installsUpdatesAndStartsTheSolution() throws Exception {
		String window = start("-Di2.SOLUTION_PROPS=demo.props");
		assertTrue(window, window.contains("CONFIG=demo"));
		assertTrue(window, window.contains("file:" + cache + "/solution/app.jar") && window.contains("file:" + cache + "/solution/lib.jar"));
		assertTrue(Jobs.exists(cache.resolve("bootstrap"), "jython.jar", "registry", "version", "jython_lib.jar", "updater.jar", "TarantulaImp.jar"));
		assertTrue(Jobs.exists(cache, "solution/app.jar", "solution/lib.jar", "dummy.log"));
		assertFalse(Jobs.exists(cache, "debug.log"));
		String bootstrap = cache.resolve("bootstrap").toString();
		assertTrue(Jobs.text(cache.resolve("bootstrap/registry")).contains(
				"python.path = " + bootstrap + "/jython.jar:" + bootstrap + "/jython_lib.jar:" + cache + "\n"));
		Properties props = Jobs.load(home.resolve("Enovia_DEMO.properties"));
		assertEquals("1", props.getProperty("CLIENT_SOLUTION_REV"));
		assertEquals("solution/app.jar,solution/lib.jar", props.getProperty("JAVA_JARS"));
		assertEquals("demo", props.getProperty("CONFIG"));
		// The properties file keeps the text "Not Shown" instead of the SOLUTION_PROPS value
		// passed in.
		assertEquals("the given SOLUTION_PROPS, masked on disk", "Not Shown", props.getProperty("SOLUTION_PROPS"));

		int nAsked = server.requests().size();
		start();
		// With unchanged revisions, a second start fetches only component_version.properties.
		assertEquals(List.of("/component_version.properties"), server.requests().subList(nAsked, server.requests().size()));

		// Raising the updater revision to 2 makes the next start fetch updater.jar and app.jar
		// again and record CLIENT_UPDATER_REV=2.
		server.setRevision("SERVER_UPDATER_REV", "2");
		nAsked = server.requests().size();
		start();
		List<String> asked = server.requests().subList(nAsked, server.requests().size());
		assertTrue(asked.toString(), asked.contains("/bootstrap/updater.jar") && asked.contains("/solution/app.jar"));
		assertEquals("2", Jobs.load(home.resolve("Enovia_DEMO.properties")).getProperty("CLIENT_UPDATER_REV"));
	}

	@Test
	public void aServerWithoutJythonGivesTheJPythonSet() throws Exception {
		// Both jython jars are renamed, so the server offers only the jpython names.
		Files.move(server.root.resolve("bootstrap/jython.jar"), server.root.resolve("bootstrap/jpython.jar"));
		Files.move(server.root.resolve("bootstrap/jython_lib.jar"), server.root.resolve("bootstrap/jpython_lib.jar"));
		String window = start();
		assertTrue(window, window.contains("file:" + cache + "/bootstrap/jpython.jar"));
		assertTrue(Jobs.exists(cache.resolve("bootstrap"), "jpython.jar", "jpython_lib.jar", "updater.jar", "TarantulaImp.jar"));
		assertTrue(Jobs.text(cache.resolve("bootstrap/registry")).contains("/bootstrap/jpython.jar:"));
	}

	@Test
	public void withoutASolutionIdTheUserChoosesOrCancels() throws Exception {
		try (Jobs.Job job = launch("Cancel")) {
			assertTrue(job.awaitWindow(getLocaleString("APL_NoSolIdPassedForApplication")));
			// Each combo box item shows in the report as "choice ..."; "Cancel" closes the dialog
			// and the job exits with 1 without creating the cache.
			assertTrue(job.windows(), job.windows().contains("choice DEMO") && job.windows().contains("choice NULL (run without solution id)"));
			assertEquals(1, job.exitCode());
		}
		assertFalse(Files.exists(cache));
	}

	@Test
	public void aDisabledUpdaterStartsFromTheCacheWithoutAskingTheServer() throws Exception {
		start();
		int nAsked = server.requests().size();
		// Each of the three starts below is disabled a different way: UPDATER_DISABLED,
		// APP_LAUNCHER_DISABLED, or the i2.updaterdisabled file in the cache; none may add a
		// request.
		start("-Di2.UPDATER_DISABLED=TRUE");
		start("-Di2.APP_LAUNCHER_DISABLED=TRUE");
		Files.createFile(cache.resolve("i2.updaterdisabled"));
		String window = start();
		assertEquals(nAsked, server.requests().size());
		assertTrue(window, window.contains("file:" + cache + "/solution/lib.jar"));
	}

	@Test
	public void uninstallEmptiesAndRemovesTheCache() throws Exception {
		start();
		try (Jobs.Job job = launch("Yes,Yes", "-DEnovia.SOLUTION_ID=DEMO", "-Di2.UNINSTALL=TRUE")) {
			assertEquals(0, job.exitCode());
			assertTrue(job.windows().contains(getLocaleString("AL_ConfirmRemoveSolMessage")));
			// The second confirmation names the cache folder and ends with " ?".
			assertTrue(job.windows().contains(getLocaleString("AL_ConfirmRemoveDirMessage") + cache + " ?"));
		}
		assertFalse(Files.exists(cache));
	}

	@Test
	public void debugWritesBothLogs() throws Exception {
		start("-Di2.DEBUG=TRUE");
		String predebug = Jobs.text(cache.resolve("predebug.log"));
		assertTrue(predebug, predebug.contains("System Properties:") && predebug.contains("DEMO_pnp.home=" + cache));
		String debug = Jobs.text(cache.resolve("debug.log"));
		assertTrue(debug, debug.contains("Downloading " + server.url() + "component_version.properties"));
		assertTrue(debug, debug.contains("Starting the installation"));
	}

	/**
	 * "OK" dismisses the error dialog; each failure must end the JVM with exit code 1.
	 */
	private void failsWith(String sText, String... options) throws Exception {
		try (Jobs.Job job = launch("OK", options)) {
			assertTrue(job.windows(), job.awaitWindow(sText));
			assertEquals(1, job.exitCode());
		}
	}

	@Test
	public void errorsShowTheirTextAndExit() throws Exception {
		failsWith(getLocaleString("APL_IllegalPropApplication2_1") + " foo " + getLocaleString("APL_IllegalPropApplication2_2"),
				"-Di2.PROP_FILE_LOC=foo", "-DEnovia.SOLUTION_ID=DEMO");
		// The home's properties file has no OTHER_pnp.home line, so solution OTHER has no cache
		// folder.
		failsWith(getLocaleString("APL_NoPropertyError1") + " OTHER_pnp.home " + getLocaleString("APL_NoPropertyError2"),
				"-DEnovia.SOLUTION_ID=OTHER");
		failsWith("CONFIG " + getLocaleString("AL_PropertyNotSetError"), "-DEnovia.SOLUTION_ID=DEMO", "-Di2.CONFIG=");
		// With the server stopped, fetching component_version.properties fails; tearDown's second
		// close is harmless.
		server.close();
		failsWith(getLocaleString("AL_UnableToDownload") + " " + server.url() + "component_version.properties", "-DEnovia.SOLUTION_ID=DEMO");
		Files.delete(home.resolve("Enovia.properties"));
		// Runs with no options at all and no properties file under home.
		try (Jobs.Job job = Jobs.Job.standAlone(home, "OK")) {
			assertTrue(job.awaitWindow(getLocaleString("APL_IllegalPropApplication1")));
			assertEquals(1, job.exitCode());
		}
	}
}

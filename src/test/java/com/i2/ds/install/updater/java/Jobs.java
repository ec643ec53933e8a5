/*
 * Test harness for the integration tests: a Server that copies target/webroot into a temp folder
 * and serves it with python3's http.server on a free loopback port, and Jobs that start a JVM from
 * target/applethost.jar or target/applauncher.jar with its output in a file. Each job's
 * JAVA_TOOL_OPTIONS carries the temp user.home, an en_US locale and the window agent jar built
 * here from the compiled WindowAgent class, so each JVM that reads it appends to the one report
 * file and gets its own copy of the same answer list. await's polling loop and the small file
 * helpers serve the tests' checks.
 */
package com.i2.ds.install.updater.java;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/*
 * Test harness of the job tests: the stand-in PNP server (python's http.server on a free loopback
 * port, serving a copy of target/webroot) and the JVMs a job starts, each with a temp user.home and
 * the WindowAgent that reports the windows it opens and answers its dialogs.
 */
final class Jobs {

	static final Path TARGET = Paths.get("target").toAbsolutePath();
	/**
	 * Jobs run under the same Java installation as the test JVM.
	 */
	static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

	static Path temp() throws IOException {
		return Files.createTempDirectory("applauncher-job");
	}

	private static Path agent;

	/**
	 * Built once per test JVM and cached in agent; synchronized so two callers cannot build two
	 * jars. The jar is created in target and left there.
	 */
	static synchronized Path agentJar() throws IOException {
		if (agent != null) return agent;
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Premain-Class makes a JVM started with -javaagent call WindowAgent.premain before the
		// application's main.
		manifest.getMainAttributes().putValue("Premain-Class", WindowAgent.class.getName());
		agent = Files.createTempFile(TARGET, "window-agent", ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(agent.toFile()), manifest);
				InputStream in = WindowAgent.class.getResourceAsStream("WindowAgent.class")) {
			out.putNextEntry(new JarEntry(WindowAgent.class.getName().replace('.', '/') + ".class"));
			in.transferTo(out);
		}
		return agent;
	}

	static Properties load(Path file) throws IOException {
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			props.load(in);
		}
		return props;
	}

	static void write(Path file, String... lines) throws IOException {
		Files.createDirectories(file.getParent());
		Files.write(file, Arrays.asList(lines));
	}

	static boolean await(long millis, Check check) throws Exception {
		// Polls every 200 ms until the deadline.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(200)) {
			if (check.ok()) return true;
		}
		// One last check after the deadline, so even millis of 0 tests the condition once.
		return check.ok();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/* The stand-in PNP server. */
	static final class Server implements AutoCloseable {
		final Path root;
		final Path log;
		final int port;
		private final Process process;

		Server(Path dir) throws Exception {
			root = dir.resolve("webroot");
			log = dir.resolve("server.log");
			// Files.walk lists the webroot itself first and each folder before its contents; the
			// root relativizes to "", which resolves to root, so Files.copy creates each directory
			// empty before any file is copied into it.
			try (Stream<Path> files = Files.walk(TARGET.resolve("webroot"))) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Files.copy(p, root.resolve(TARGET.resolve("webroot").relativize(p).toString()));
				}
			}
			// Binding port 0 makes the OS pick a free port, which is then given to the server.
			try (ServerSocket probe = new ServerSocket(0)) {
				port = probe.getLocalPort();
			}
			process = new ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1", "--directory", root.toString(),
					Integer.toString(port)).redirectErrorStream(true).redirectOutput(log.toFile()).start();
			// Retries a connection until one succeeds, for up to 10 s; http.server logs each
			// request to stderr, which goes to server.log with stdout.
			if (!await(10000, () -> { try (Socket s = new Socket("127.0.0.1", port)) { return true; } catch (IOException e) { return false; } })) {
				throw new IllegalStateException("the stand-in server did not start");
			}
		}

		String url() {
			return "http://127.0.0.1:" + port + "/";
		}

		/* The paths asked for so far, in order. */
		List<String> requests() throws IOException {
			List<String> paths = new ArrayList<>();
			// Takes the path from each quoted request line, e.g. "GET /solution/app.jar HTTP/1.1"
			// yields /solution/app.jar.
			Matcher m = Pattern.compile("\"GET (\\S+)").matcher(new String(Files.readAllBytes(log)));
			while (m.find()) paths.add(m.group(1));
			return paths;
		}

		void setRevision(String sKey, String sValue) throws IOException {
			Path file = root.resolve("component_version.properties");
			List<String> lines = Files.readAllLines(file).stream()
					.map(l -> l.startsWith(sKey + "=") ? sKey + "=" + sValue : l).collect(Collectors.toList());
			Files.write(file, lines);
		}

		public void close() {
			process.destroy();
		}
	}

	/*
	 * One JVM of a job. JAVA_TOOL_OPTIONS gives it, and every JVM it starts, the temp user.home and
	 * the window agent, whose answers are shared by all of them.
	 */
	static final class Job implements AutoCloseable {
		final Path report;
		final Path output;
		private final Process process;
		private final List<ProcessHandle> started = new ArrayList<>();

		Job(Path home, String sAnswers, List<String> args) throws IOException {
			Files.createDirectories(home);
			// Both files live in home's parent, the test's temp folder, not inside the user.home
			// the job sees.
			report = Files.createTempFile(home.getParent(), "windows", ".txt");
			output = Files.createTempFile(home.getParent(), "output", ".txt");
			List<String> cmd = new ArrayList<>(List.of(JAVA));
			cmd.addAll(args);
			ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output.toFile());
			// The agent argument is "<report>;<answers>", e.g. ".../windows123.txt;Yes,Yes"; with
			// empty answers it ends in ';'.
			builder.environment().put("JAVA_TOOL_OPTIONS", "-Duser.home=" + home + " -Duser.language=en -Duser.country=US"
					+ " -javaagent:" + agentJar() + "=" + report + ";" + sAnswers);
			process = builder.start();
		}

		/* java -jar target/applauncher.jar with these -D options. */
		static Job standAlone(Path home, String sAnswers, String... options) throws IOException {
			List<String> args = new ArrayList<>(Arrays.asList(options));
			args.addAll(Arrays.asList("-jar", TARGET.resolve("applauncher.jar").toString()));
			return new Job(home, sAnswers, args);
		}

		/* The applet host example on this code base with the page's NAME=VALUE parameters. */
		static Job host(Path home, String sAnswers, String sCodeBase, String... params) throws IOException {
			List<String> args = new ArrayList<>(Arrays.asList("-jar", TARGET.resolve("applethost.jar").toString(), sCodeBase));
			args.addAll(Arrays.asList(params));
			return new Job(home, sAnswers, args);
		}

		String windows() throws IOException {
			return new String(Files.readAllBytes(report));
		}

		String output() throws IOException {
			return new String(Files.readAllBytes(output));
		}

		boolean awaitWindow(String sText) throws Exception {
			return await(60000, () -> windows().contains(sText));
		}

		/* The child JVM that runs StandAloneHelperWrapper, if one is running. */
		ProcessHandle helper() {
			// null when no descendant's command line mentions StandAloneHelperWrapper, including
			// when the OS reports no command line.
			return process.descendants().filter(p -> p.info().commandLine().orElse("").contains("StandAloneHelperWrapper")).findFirst().orElse(null);
		}

		java.time.Duration cpu() {
			// orElseThrow throws NoSuchElementException where the OS gives no CPU time for the
			// process.
			return process.info().totalCpuDuration().orElseThrow();
		}

		/* The page is left: the host's standard input ends. */
		void leave() throws IOException {
			// Descendants are recorded before stdin closes, so close() can still kill them after
			// the host has exited and they are no longer its descendants.
			process.descendants().forEach(started::add);
			process.getOutputStream().close();
		}

		int exitCode() throws Exception {
			// Fails after 60 s with the window report, so a hung job does not hang the test.
			if (!process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) throw new IllegalStateException("still running: " + windows());
			return process.exitValue();
		}

		public void close() {
			// Kills current descendants, then those recorded by leave(), then the JVM itself, all
			// forcibly.
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			started.forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
	}

	static String text(Path file) throws IOException {
		return new String(Files.readAllBytes(file));
	}

	static boolean exists(Path dir, String... names) {
		for (String name : names) {
			// Each name is resolved under dir and may hold a subpath, e.g.
			// "bootstrap/updater.jar".
			if (!new File(dir.toFile(), name).exists()) return false;
		}
		return true;
	}
}

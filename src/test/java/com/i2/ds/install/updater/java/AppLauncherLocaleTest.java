/*
 * Collects every quoted key starting with AL_, APL_ or SD_ from the .java files under
 * src/main/java and checks that the launcher's resource bundle gives each one a non-blank text.
 */
package com.i2.ds.install.updater.java;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Test;

public class AppLauncherLocaleTest {

	@Test
	public void everyKeyTheSourcesUseHasAText() throws Exception {
		Set<String> keys = new TreeSet<>();
		Pattern key = Pattern.compile("\"((AL|APL|SD)_\\w+)\"");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = key.matcher(new String(Files.readAllBytes(p), "UTF-8"));
				while (m.find()) keys.add(m.group(1));
			}
		}
		// If src/main/java is not under the working directory, the walk finds few or no keys, and
		// the final check would then pass with little or nothing tested.
		assertTrue(keys.size() > 70);
		Set<String> missing = new TreeSet<>();
		for (String k : keys) {
			try {
				if (AppLauncherLocale.getLocaleString(k).trim().isEmpty()) missing.add(k);
			} catch (RuntimeException e) {
				missing.add(k);
			}
		}
		assertTrue("no text for " + missing, missing.isEmpty());
	}
}

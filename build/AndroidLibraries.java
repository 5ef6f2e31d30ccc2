/*
 * Builds the library inputs for the app before compilation. main reads each AAR in name order,
 * unpacks its classes.jar into the classes folder, and copies its resources into library-res. The
 * XML resources pass through rewrite on the way. Two collections build up along the way: resDirs
 * and packages, which become the -S and --extra-packages options of one aapt run. aapt must finish
 * before javac because javac compiles the R sources aapt writes. The properties file is written
 * last and points at the resource package aapt produced.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Build step (run by Maven before compiling): unpacks the AAR libraries onto the class path,
 * rewrites their resources into the syntax Debian's aapt (v1) reads, runs aapt to make the R
 * classes (compiled into the classes folder) and the resource package, and writes Robolectric's test_config.properties.
 * Arguments: project directory, build directory, target SDK.
 */
public class AndroidLibraries {

	public static void main(String[] args) throws Exception {
		Path project = Paths.get(args[0]);
		Path target = Paths.get(args[1]);
		String targetSdk = args[2];
		Path classes = target.resolve("classes");
		Path testClasses = target.resolve("test-classes");
		Path libraryRes = target.resolve("library-res");
		// The project's own res folder is listed first, so it comes before every library folder in
		// the -S options.
		List<String> resDirs = new ArrayList<>();
		resDirs.add(project.resolve("src/main/res").toString());
		// A TreeSet keeps the package names sorted and drops duplicates, so the joined option is
		// the same on every run.
		Set<String> packages = new TreeSet<>();
		packages.add("com.lanbelix.common");
		// list gives a sorted result, or an empty one when the folder is absent, so entries are
		// processed in a fixed order.
		for (Path aar : list(target.resolve("aars"))) {
			// For example "foo-1.0.aar" becomes "foo-1.0", the folder name under library-res.
			String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
			Map<String, byte[]> entries = read(aar);
			// An AAR without classes.jar is skipped here because unzip returns on null; a later
			// AAR overwrites same-named class files.
			unzip(entries.get("classes.jar"), classes);
			boolean hasRes = false;
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				String path = entry.getKey();
				if (!path.startsWith("res/") || path.endsWith("/")) continue;
				// The second path segment, e.g. "res/values-v31/values.xml" gives "values-v31".
				String folder = path.split("/")[1];
				// Drops folders qualified with API levels 30 to 49: "-v31" and "-v40" match,
				// "-v21" does not.
				if (folder.matches(".*-v[34]\\d.*")) continue;
				Path out = libraryRes.resolve(name).resolve(path);
				Files.createDirectories(out.getParent());
				byte[] bytes = entry.getValue();
				// Only .xml entries are rewritten; "layout" and "layout-land" both count as layout
				// folders, and other files are copied byte for byte.
				if (path.endsWith(".xml")) bytes = rewrite(new String(bytes, "UTF-8"), folder.startsWith("layout")).getBytes("UTF-8");
				Files.write(out, bytes);
				hasRes = true;
			}
			// True only if at least one entry was written, so an AAR whose resources were all
			// skipped adds no folder and no package.
			if (hasRes) {
				resDirs.add(libraryRes.resolve(name).resolve("res").toString());
				// Takes the first package attribute found in the library's manifest text.
				Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(entries.get("AndroidManifest.xml"), "UTF-8"));
				if (m.find()) packages.add(m.group(1));
			}
		}
		// Test AARs contribute classes only, into test-classes.
		for (Path aar : list(target.resolve("test-aars"))) unzip(read(aar).get("classes.jar"), testClasses);

		Path rDir = target.resolve("generated-sources/r");
		Files.createDirectories(rDir);
		// -f overwrites existing outputs, -m puts the R sources in package folders under -J, and
		// -I links against the framework resources.
		List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
				"--min-sdk-version", "21", "--target-sdk-version", targetSdk,
				"-M", project.resolve("src/main/AndroidManifest.xml").toString(),
				"-I", "/usr/share/android-framework-res/framework-res.apk"));
		for (String dir : resDirs) { command.add("-S"); command.add(dir); }
		// Joined with colons, e.g. "a.b:com.lanbelix.common", so each listed package gets its own
		// R class.
		command.add("--extra-packages"); command.add(String.join(":", packages));
		command.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
		// inheritIO shows aapt's output in the build log; waitFor blocks until it exits.
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");
		// The R classes are compiled here, apart from the sources, so that excluding the source copy
		// src/main/java/androidx/cardview/R.java leaves the generated androidx.cardview.R built.
		List<String> sources;
		// Files.walk is recursive, so it finds the R sources in their package folders.
		try (Stream<Path> s = Files.walk(rDir)) { sources = s.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()); }
		List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", classes.toString()));
		javac.addAll(sources);
		// Null streams make the compiler use the standard ones; any nonzero result stops the
		// build.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) throw new IllegalStateException("javac of R failed");

		// Written under test-classes so the file is on the test class path at that resource path.
		Path config = testClasses.resolve("com/android/tools/test_config.properties");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
				+ "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
				+ "android_custom_package=com.lanbelix\n");
	}

	/**
	 * Applies four textual rewrites in turn. For example, <attr format="dimension"
	 * name="android:minWidth"/> becomes <attr name="android:minWidth"/>, and <dimen
	 * name="w">50%</dimen> becomes a dimen item with fraction format.
	 */
	static String rewrite(String xml, boolean layout) {
		xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
		xml = xml.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
		// An <id name="x"/> element becomes <item type="id" name="x"/>.
		xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
		xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
		// In layouts, every "@id/" reference becomes "@+id/", which declares the id where it is
		// used.
		if (layout) xml = xml.replace("=\"@id/", "=\"@+id/");
		return xml;
	}

	static List<Path> list(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) return List.of();
		try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
	}

	/**
	 * Holds the whole archive in memory; the LinkedHashMap keeps archive order, and a repeated
	 * name keeps the last content.
	 */
	static Map<String, byte[]> read(Path zip) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), in.readAllBytes());
		}
		return entries;
	}

	static void unzip(byte[] jar, Path into) throws IOException {
		if (jar == null) return;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				// Directories and META-INF entries are skipped; any other entry overwrites an
				// existing file.
				if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
				Path out = into.resolve(e.getName());
				Files.createDirectories(out.getParent());
				Files.write(out, in.readAllBytes());
			}
		}
	}
}

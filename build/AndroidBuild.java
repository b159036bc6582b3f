/*
 * Prepares the Android inputs of the Maven build from the AARs in the build folder's aars
 * directory. On a first run, marked by the absence of aar/.done, each AAR is unpacked, after
 * Jetifier when listed, and its classes.jar and libs jars are merged into classes or test-classes,
 * which jar() then packs into the two library jars; later runs reuse the unpacked folders. Every
 * run then collects the non-test AARs' res folders and manifest packages, runs aapt to produce R
 * sources and resources.ap_, and writes the Robolectric properties pointing at that apk.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step run by the pom (maven-antrun-plugin) before compiling: jetifies the AARs that are
 * built on the old support library, unpacks every AAR, puts its classes on the compile and test
 * classpaths (target/android-libs.jar, target/android-test-libs.jar), runs Debian's aapt over the app's and the AARs'
 * resources to make R and the resources apk, and writes the test_config.properties that Robolectric reads.
 * Arguments: the project folder and the build folder.
 */
public class AndroidBuild {

    /**
     * Artifact names, as left after the version suffix is cut off, whose AARs are passed through
     * Jetifier before unpacking.
     */
    static final Set<String> JETIFY = Set.of("ahbottomnavigation", "library");
    /**
     * Artifacts whose classes go only to the test classpath; their resources and manifest package
     * are left out of the aapt call.
     */
    static final Set<String> TEST_ONLY = Set.of("monitor");
    static final String APP_PACKAGE = "com.dalrebex.android.stockphoto";
    /**
     * Appended after the packages read from the AAR manifests to --extra-packages, so R classes
     * are also generated in these packages.
     */
    static final String EXTRA_PACKAGES = "adyen.com.adyenuisdk:app.locale:app.core.library";
    /**
     * Framework resources that aapt links against with -I.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path build = Path.of(args[1]);
        Path aars = build.resolve("aars");
        Path unpacked = build.resolve("aar");
        Path classes = build.resolve("classes");
        Path testClasses = build.resolve("test-classes");
        // Written only after the jars are packed, so a run that fails earlier leaves no marker and
        // the next run unpacks everything again.
        Path marker = unpacked.resolve(".done");
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();

        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted so the AAR order, and with it the order of -S folders, of extra packages and
            // of overwritten duplicate classes, is the same on every run.
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        boolean fresh = !Files.exists(marker);
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // Strips a trailing version: ahbottomnavigation-2.3.4 gives ahbottomnavigation, and a
            // second numeric part is cut too, so x-1.0-2 gives x.
            String artifact = name.replaceAll("-[0-9][^-]*(-[0-9][^-]*)?$", "");
            Path dir = unpacked.resolve(name);
            if (fresh) {
                Path source = aar;
                if (JETIFY.contains(artifact)) {
                    // The jetified copy keeps the AAR's file name under build/jetified and is
                    // unpacked in place of the original.
                    source = build.resolve("jetified").resolve(aar.getFileName());
                    Files.createDirectories(source.getParent());
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                            false, false, false, false, true, null)
                            .transform(Set.of(new FileMapping(aar.toFile(), source.toFile())), true);
                }
                unzip(source, dir);
                Path target = TEST_ONLY.contains(artifact) ? testClasses : classes;
                if (Files.exists(dir.resolve("classes.jar"))) {
                    // All AARs' classes are merged into one folder; a class present in two AARs
                    // keeps the copy from the later one in sorted order, since unzip replaces
                    // existing files.
                    unzip(dir.resolve("classes.jar"), target);
                }
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).toList()) {
                            unzip(jar, target);
                        }
                    }
                }
            }
            // Test-only AARs are still unpacked on a first run but add nothing to the aapt call.
            if (TEST_ONLY.contains(artifact)) {
                continue;
            }
            // On runs after the first, dir is the folder unpacked earlier; the AAR itself is not
            // read again.
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                resDirs.add(res);
            }
            // Takes the first package="..." attribute in the manifest; a manifest without one adds
            // no package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                    Files.readString(dir.resolve("AndroidManifest.xml"), StandardCharsets.UTF_8));
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
        if (fresh) {
            jar(classes, build.resolve("android-libs.jar"));
            jar(testClasses, build.resolve("android-test-libs.jar"));
        }
        // Makes sure aar/ exists when there were no AARs, so the marker can be written.
        Files.createDirectories(unpacked);
        Files.writeString(marker, "");

        Path gen = build.resolve("generated-sources").resolve("r");
        Files.createDirectories(gen);
        Path apk = build.resolve("resources.ap_");
        // -m with -J writes R.java into folders named after each package; aapt gives the first -S
        // folder precedence on conflicts, so the app's res wins over the stubs and the AARs, and
        // --auto-add-overlay lets later folders add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString(),
                "-S", base.resolve("stubs/checkout/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "--extra-packages", String.join(":", packages) + ":" + EXTRA_PACKAGES));
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the build with an
        // exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Placed under test-classes so it is on the test classpath; the paths are absolute so they
        // hold whatever the tests' working folder is.
        Path config = build.resolve("test-classes").resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Packs every regular file under dir in sorted order, named relative to dir with '/' as
     * separator as zip entries expect; no directory entries are written.
     */
    static void jar(Path dir, Path jar) throws IOException {
        try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream z = new ZipOutputStream(out);
             Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.filter(Files::isRegularFile).sorted().toList()) {
                z.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, z);
                z.closeEntry();
            }
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // && binds tighter than ||: directories and META-INF entries are skipped, except
                // META-INF/services, which keeps ServiceLoader registrations in the merged
                // classes.
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) {
                    continue;
                }
                // An entry whose normalized path leaves into, such as ../x, is skipped.
                Path out = into.resolve(n).normalize();
                if (!out.startsWith(into)) {
                    continue;
                }
                // Parent folders are made here because directory entries are skipped.
                Files.createDirectories(out.getParent());
                // Copies only the current entry, since the zip stream reports end of data at the
                // entry's end.
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

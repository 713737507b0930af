/*
 * Build step run by Maven in generate-sources (Maven puts no AAR on a class path):
 * unpacks each library AAR's classes.jar and libs/*.jar into target/classes (test AARs into
 * target/test-classes), keeps its res/ and package name, then runs aapt once to write R for the
 * app and every library package, and the resource apk that Robolectric reads.
 *
 * java build/Aars.java <target dir> <src/main dir> <framework-res.apk>
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path main = Paths.get(args[1]);
        String framework = args[2];

        // The app's own res folder is the first -S, and library folders are appended after it in
        // sorted order; -m writes R.java under package directories inside the -J folder, and
        // --auto-add-overlay lets the library folders add resources the app folder lacks.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", framework,
                "-S", main.resolve("res").toString()));
        // Library package names, in the same order as their -S folders; an AAR that yields no
        // resource files adds neither, so aapt writes no R class for it.
        List<String> packages = new ArrayList<>();
        // Main AARs are unpacked in sorted order into one classes folder, so when two contain the
        // same class file the later one overwrites the earlier.
        for (Path aar : list(target.resolve("aar-main"))) {
            Path res = unpack(aar, target.resolve("classes"), target.resolve("aars"));
            if (res != null) {
                aapt.add("-S");
                aapt.add(res.toString());
                packages.add(packageOf(aar));
            }
        }
        // Test AARs get no resource root, so their res/ entries are skipped and only their classes
        // reach test-classes.
        for (Path aar : list(target.resolve("aar-test"))) {
            unpack(aar, target.resolve("test-classes"), null);
        }

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // The library packages are joined with colons, e.g. [a.lib, b.lib] gives "a.lib:b.lib",
        // and aapt writes an R class into each besides the app's own; -F names the resource apk.
        aapt.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        // waitFor blocks until aapt exits, and any nonzero exit code becomes an exception that
        // stops this step with a failure.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Takes only the .aar files directly in dir, sorted by path so that the -S order and the
     * overwrite order are the same on every run; a missing folder yields an empty list.
     */
    static List<Path> list(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path p : s) out.add(p);
            }
        }
        Collections.sort(out);
        return out;
    }

    /** Unpacks the classes; returns the folder of the AAR's resources, or null when it has none. */
    static Path unpack(Path aar, Path classes, Path resRoot) throws IOException {
        // The AAR's file name without its extension names its resource folder, e.g. lib.aar
        // unpacks to <resRoot>/lib/res.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path res = resRoot == null ? null : resRoot.resolve(name).resolve("res");
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every jar under libs/ are all unpacked into the same folder,
                // merged into one class tree.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        extractJar(in, classes);
                    }
                } else if (res != null && n.startsWith("res/")) {
                    // Dropping the four characters of "res/" keeps the rest of the path, so
                    // res/values/values.xml lands at <res>/values/values.xml.
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Set only after a file was copied, so an AAR with no files under res/ returns
                    // null and gets no -S folder and no extra package.
                    hasRes = true;
                }
            }
        }
        return hasRes ? res : null;
    }

    static void extractJar(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        // Files.copy reads the ZipInputStream only up to the end of the current entry, so each
        // copy writes exactly one member of the jar.
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            // META-INF entries, such as manifests and signature files, are left out of the class
            // folder.
            if (e.isDirectory() || n.startsWith("META-INF/")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String packageOf(Path aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry e = zip.getEntry("AndroidManifest.xml");
            try (InputStream in = zip.getInputStream(e)) {
                String xml = new String(in.readAllBytes(), "UTF-8");
                // The manifest is read as text and the first package="..." attribute wins, with
                // spaces allowed around the equals sign, e.g. package = "x.y" gives x.y.
                Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
                if (!m.find()) throw new IllegalStateException("no package in " + aar);
                return m.group(1);
            }
        }
    }
}

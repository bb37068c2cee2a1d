// Build helper (JDK only, run as a single-file source by exec-maven-plugin).
// mode=unpack: extracts classes.jar and libs/*.jar of each AAR into a classes folder and copies
// each AAR's res/ and assets/ for aapt.
// mode=aapt: rewrites the AARs' res/ where Debian's aapt 10 can't read it, then runs aapt over the
// app's and the AARs' resources, writing R classes, the resource APK and the
// test_config.properties that Robolectric's binary resource mode reads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarHelper {
    /**
     * Arguments come as key=value pairs split at the first '=', so a value may itself contain '='.
     * An argument with no '=' makes substring throw. A missing or unknown mode runs aapt.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String s : args) {
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        if ("unpack".equals(a.get("mode"))) unpack(a);
        else if ("copy".equals(a.get("mode"))) copy(a);
        else aapt(a);
    }

    // Copies the sources into the folder that is compiled, less the files of the exclusion list
    // (paths relative to the source root; a path ending in / leaves out a whole folder).
    static void copy(Map<String, String> a) throws IOException {
        Path from = Paths.get(a.get("from"));
        Path to = Paths.get(a.get("to"));
        List<String> excluded = new ArrayList<>();
        // Entries are split on commas or whitespace. Empty pieces, such as the one a leading
        // separator produces, are dropped, so a missing exclude argument excludes nothing.
        for (String e : a.getOrDefault("exclude", "").split("[,\\s]+")) if (!e.isEmpty()) excluded.add(e);
        if (Files.isDirectory(to)) {
            try (java.util.stream.Stream<Path> s = Files.walk(to)) {
                // The old output is deleted deepest path first, because a folder can only be
                // removed once it is empty. Files that were excluded or deleted since the last
                // copy therefore don't linger.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        try (java.util.stream.Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                // Separators are turned into '/' so the exclusion entries match on any platform.
                String rel = from.relativize(p).toString().replace(File.separatorChar, '/');
                boolean skip = false;
                // With exclude=foo/ the file foo/Bar.java is skipped but foobar/X.java is not,
                // because the prefix keeps its slash. With exclude=foo/Bar.java only that one file
                // is skipped.
                for (String e : excluded) if (e.endsWith("/") ? rel.startsWith(e) : rel.equals(e)) skip = true;
                if (skip) continue;
                Path out = to.resolve(rel);
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<String> aars(String list) {
        List<String> out = new ArrayList<>();
        // Keeps only the .aar entries of a classpath-style list; jars and empty pieces are
        // ignored.
        for (String p : list.split(File.pathSeparator)) if (p.endsWith(".aar")) out.add(p);
        return out;
    }

    static void unpack(Map<String, String> a) throws Exception {
        Path classes = Paths.get(a.get("classes"));
        Path work = Paths.get(a.get("work"));
        Files.createDirectories(classes);
        List<String> pkgs = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        int n = 0;
        for (String aar : aars(a.getOrDefault("aars", ""))) {
            // The counter prefix keeps each AAR's folder distinct even when two files share a
            // name, and keeps the folders in classpath order. For example, the second AAR,
            // foo-1.0.aar, unpacks into 001-foo-1.0.
            Path dir = work.resolve(String.format("%03d-", n++) + Paths.get(aar).getFileName().toString().replace(".aar", ""));
            try (ZipFile z = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        // Every AAR's classes land in the one classes folder. A later AAR's class
                        // of the same path overwrites an earlier one.
                        try (InputStream in = z.getInputStream(e)) { extractJar(in, classes); }
                    } else if (name.startsWith("assets/")) {
                        // Assets of all AARs are merged into one work/assets folder, not into the
                        // per-AAR folder. aapt mode finds them beside the list file.
                        Path out = work.resolve(name);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                    } else if (name.startsWith("res/") || name.equals("AndroidManifest.xml")) {
                        Path out = dir.resolve(name);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
            Path res = dir.resolve("res");
            // Only AARs that have a res folder are listed for aapt.
            if (Files.isDirectory(res)) resDirs.add(res.toString());
            Path man = dir.resolve("AndroidManifest.xml");
            if (Files.exists(man)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(man), "UTF-8"));
                // The package is read from the manifest text by regex. It is kept only when the
                // AAR has resources, since it names the extra R class aapt generates for them.
                if (m.find() && Files.isDirectory(res)) pkgs.add(m.group(1));
            }
        }
        if (a.containsKey("list")) {
            Files.createDirectories(work);
            // Writes the list file that aapt mode reads: the first line holds the res folders
            // joined by the path separator, the second the packages joined by ':' as
            // --extra-packages takes them.
            Files.write(Paths.get(a.get("list")), (String.join(File.pathSeparator, resDirs) + "\n" + String.join(":", pkgs) + "\n").getBytes("UTF-8"));
        }
    }

    static void extractJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // && binds tighter than ||, so this skips directory entries and META-INF files but
            // keeps META-INF/services, the ServiceLoader registrations.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // On a ZipInputStream this reads only up to the end of the current entry.
            byte[] data = zin.readAllBytes();
            if (e.getName().endsWith(".class")) data = jetify(data);
            Files.write(out, data);
        }
    }

    // Older AARs (sticky headers, sliding panel) name the support library's classes: point their
    // constant pools at the AndroidX classes that this build has.
    static final String[][] SUPPORT_TO_ANDROIDX = {
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
    };

    static byte[] jetify(byte[] c) throws IOException {
        // ISO-8859-1 maps each byte to one char, so this searches the raw class bytes. Classes
        // that never mention android/support/ are returned untouched without parsing.
        if (!new String(c, "ISO-8859-1").contains("android/support/")) return c;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        // These two ints are the magic number and the minor and major version, copied as they are.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The constant pool count is one more than the number of slots, and slots start at index
        // 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String u = in.readUTF();
                    // Tag 1 is a Utf8 entry, and readUTF/writeUTF use the same two-byte length and
                    // modified UTF-8 as the class file format. For example,
                    // android/support/v7/widget/RecyclerView$Adapter becomes
                    // androidx/recyclerview/widget/RecyclerView$Adapter. A changed length is fine
                    // because other entries refer to the pool by index, not offset.
                    for (String[] m : SUPPORT_TO_ANDROIDX) u = u.replace(m[0], m[1]);
                    out.writeUTF(u);
                    break;
                // Long and Double entries take two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Integer, Float, the field, method and interface method references, NameAndType,
                // Dynamic and InvokeDynamic each carry four bytes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // A MethodHandle entry is a one-byte kind followed by a two-byte index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // The tags that reach here carry one two-byte index.
                default: out.writeShort(in.readUnsignedShort());
            }
        }
        // The rest of the class is copied byte for byte. It reaches the pool only by index, so the
        // renamed strings apply everywhere they are used.
        out.write(in.readAllBytes());
        return bout.toByteArray();
    }

    /**
     * Matches <id name="x"/>, which fixRes rewrites to <item type="id" name="x"/>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches an android: attr declaration with a format in either order: format before name
     * (group 1) or name before format (group 2). The replacement drops the format.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")|(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_]+)");
    /**
     * Collects the ids from every resource set scanned by fixRes and fixResIdsOnly. TreeSet keeps
     * them sorted and without duplicates, so ids.xml comes out in a stable order.
     */
    static final Set<String> ids = new TreeSet<>();

    static void fixRes(Path res) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(res)) {
            for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                String t = new String(Files.readAllBytes(p), "UTF-8");
                String u = t;
                // Only files in folders such as values or values-v21 get the tag rewrites. Other
                // XML files are only scanned for ids.
                if (p.getParent().getFileName().toString().startsWith("values")) {
                    u = ID_TAG.matcher(u).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    // For example, <attr format="dimension" name="android:padding" becomes <attr
                    // name="android:padding", and <attr name="android:textSize" format="dimension"
                    // becomes <attr name="android:textSize".
                    u = ANDROID_ATTR_FORMAT.matcher(u).replaceAll(r -> r.group(1) != null ? "<attr " + r.group(1) : r.group(2));
                }
                Matcher m = ID_REF.matcher(u);
                while (m.find()) ids.add(m.group(1));
                // A file is rewritten only when a pattern changed it.
                if (!u.equals(t)) Files.write(p, u.getBytes("UTF-8"));
            }
        }
    }

    static void aapt(Map<String, String> a) throws Exception {
        // Reads the list that unpack wrote. A missing line counts as empty, so with no AARs only
        // the app's resources are packaged.
        List<String> lines = Files.readAllLines(Paths.get(a.get("list")));
        String resDirs = lines.size() > 0 ? lines.get(0) : "";
        String pkgs = lines.size() > 1 ? lines.get(1) : "";
        Path out = Paths.get(a.get("out"));
        Path gen = out.resolve("generated-sources/r");
        Path idsDir = out.resolve("aar-ids/res/values");
        Files.createDirectories(gen);
        Files.createDirectories(idsDir);
        Path appRes = Paths.get(a.get("res"));
        // AAR resources are rewritten in place, while the app's resources are only scanned. Both
        // scans must finish before ids.xml is written below.
        for (String r : resDirs.split(File.pathSeparator)) if (!r.isEmpty()) fixRes(Paths.get(r));
        if (Files.isDirectory(appRes)) fixResIdsOnly(appRes);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Declares every id referenced in any resource set once, in a generated values file, so
        // each one exists whichever set uses it.
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.write(idsDir.resolve("ids.xml"), sb.append("</resources>\n").toString().getBytes("UTF-8"));
        // -f overwrites outputs, -m creates package folders under -J, and --auto-add-overlay lets
        // later -S folders add resources. Among several -S folders the first match takes
        // precedence, so the app's own resources come first.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", a.get("manifest"), "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", appRes.toString()));
        for (String r : resDirs.split(File.pathSeparator)) if (!r.isEmpty()) { cmd.add("-S"); cmd.add(r); }
        // The parent is out/aar-ids/res, the resource root that holds the generated values folder.
        cmd.add("-S"); cmd.add(idsDir.getParent().toString());
        // Also generates an R class for each AAR package.
        if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(pkgs); }
        Path assets = Paths.get(a.get("list")).getParent().resolve("assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // Made absolute because the path is written into the properties file.
        String apk = out.resolve("resources.ap_").toAbsolutePath().toString();
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", apk));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log; a nonzero exit fails the build.
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed");
        // Written under test-classes, where Robolectric looks up
        // com/android/tools/test_config.properties as a classpath resource.
        Path cfg = out.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, ("android_merged_manifest=" + Paths.get(a.get("manifest")).toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + a.get("package") + "\n").getBytes("UTF-8"));
    }

    /**
     * Collects the ids referenced in every XML file under res without changing any file.
     */
    static void fixResIdsOnly(Path res) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(res)) {
            for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                Matcher m = ID_REF.matcher(new String(Files.readAllBytes(p), "UTF-8"));
                while (m.find()) ids.add(m.group(1));
            }
        }
    }
}

// Build step run by Maven (exec-maven-plugin, phase generate-sources) as a single-file Java program.
// 1. Copies src/main/java less the waiting list (pom property android.waiting, for first-commit files, and
//    build-tools/waiting/*.txt, for new classes that wait with them) to target/generated-sources/app.
// 2. Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes.jar and libs/*.jar
//    go into target/classes (main) or target/test-classes (test only), their res/ is rewritten into aapt v1 syntax.
// 3. Builds target/android/framework-delta.apk: the public framework resources of android-all (API 35) that Debian's
//    framework-res.apk (API 29) lacks, with their real ids.
// 4. Runs aapt once for the resource APK and R.java, then writes R for the extra packages and every library package.
// 5. Writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The steps share the static paths and options that main sets, so each step assumes main has
 * filled them in before it runs.
 */
public class AndroidResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.cybenex";
    /**
     * base is the project directory and target the build output directory; android is a scratch
     * directory under target for unpacked libraries, stamps and generated resource trees.
     */
    static Path base, target, android;
    /**
     * Filled from key=value arguments; the keys read are base, target, waiting, androidAll,
     * rClasses and extraPackages.
     */
    static Map<String, String> opts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Each argument is split at its first '=', so a value may itself contain '='; for
            // example 'waiting=a=b' maps waiting to 'a=b'.
            int i = a.indexOf('=');
            opts.put(a.substring(0, i), a.substring(i + 1));
        }
        base = Paths.get(opts.get("base")).toAbsolutePath();
        target = Paths.get(opts.get("target")).toAbsolutePath();
        android = target.resolve("android");
        Files.createDirectories(android);
        copySources();
        // Main libraries unpack first. Their keys (file names without the version) are passed to
        // the test unpack, so a test library already in main is skipped even at another version.
        Map<String, Path> mainAars = unpackAll(target.resolve("aar/main"), target.resolve("classes"), Collections.emptySet());
        unpackAll(target.resolve("aar/test"), target.resolve("test-classes"), mainAars.keySet());
        Path appIds = android.resolve("app-ids");
        // The app's own res/ gets the same generated id declarations as the libraries, written
        // under the android scratch directory so the source tree is left untouched.
        writeIds(base.resolve("src/main/res"), appIds.resolve("values/aapt1_ids.xml"));
        Path delta = frameworkDelta();
        // Only main libraries feed aapt; test-only libraries add classes but no resources.
        runAapt(mainAars, appIds, delta);
        writeTestConfig();
    }

    // ---- 1. sources ----
    static void copySources() throws IOException {
        Set<String> waiting = new HashSet<>();
        StringBuilder list = new StringBuilder(opts.getOrDefault("waiting", ""));
        Path more = base.resolve("build-tools/waiting");
        if (Files.isDirectory(more)) {
            try (Stream<Path> s = Files.list(more)) {
                for (Path f : s.filter(f -> f.toString().endsWith(".txt")).collect(Collectors.toList())) list.append('\n').append(read(f));
            }
        }
        // A "#" starts a comment that runs to the end of its line (comments may name files that do not wait).
        for (String w : list.toString().replaceAll("#[^\n]*", "").trim().split("[\\s,]+")) if (!w.isEmpty()) waiting.add(w);
        Path src = base.resolve("src/main/java"), dst = target.resolve("generated-sources/app");
        Set<Path> kept = new HashSet<>();
        if (Files.isDirectory(src)) {
            try (Stream<Path> s = Files.walk(src)) {
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // Relative paths use '/' on every platform, so waiting entries are written
                    // like 'adapter/Foo.java', relative to src/main/java.
                    String rel = src.relativize(p).toString().replace('\\', '/');
                    if (waiting.contains(rel)) continue;
                    Path out = dst.resolve(rel);
                    kept.add(out);
                    // A copy is skipped when both its modification time and its size equal the
                    // source's. This check relies on the copy below keeping the source's time.
                    if (Files.exists(out) && Files.getLastModifiedTime(out).equals(Files.getLastModifiedTime(p))
                            && Files.size(out) == Files.size(p)) continue;
                    Files.createDirectories(out.getParent());
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        if (Files.isDirectory(dst)) {
            try (Stream<Path> s = Files.walk(dst)) {
                // Any output file not produced in this run is removed, so a deleted source or a
                // newly waiting one drops out of the generated tree; emptied directories stay.
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) if (!kept.contains(p)) Files.delete(p);
            }
        }
        Files.createDirectories(dst);
    }

    // ---- 2. AARs ----
    static Map<String, Path> unpackAll(Path dir, Path classes, Set<String> skip) throws IOException {
        // A TreeMap keeps libraries ordered by key, which fixes the order of their -S arguments in
        // runAapt.
        Map<String, Path> result = new TreeMap<>();
        if (!Files.isDirectory(dir)) return result;
        List<Path> aars;
        try (Stream<Path> s = Files.list(dir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // Strips a trailing version and an optional qualifier: 'appcompat-1.6.1' becomes
            // 'appcompat', and 'core-1.9.0-alpha01' becomes 'core'.
            String key = name.replaceAll("-[0-9][^-]*(-[a-z0-9]+)?$", "");
            if (skip.contains(key)) continue;
            Path out = android.resolve("aar/" + name);
            Path stamp = out.resolve(".stamp");
            FileTime time = Files.getLastModifiedTime(aar);
            // The unpacked tree is reused while the stamp file carries the AAR's exact
            // modification time. Any other time, or no stamp, re-extracts the tree from scratch.
            if (!Files.exists(stamp) || !Files.getLastModifiedTime(stamp).equals(time)) {
                deleteTree(out);
                unzip(aar, out, e -> true);
                // Resources are rewritten once, right after extraction, so the stamp also marks
                // the rewritten state.
                if (Files.isDirectory(out.resolve("res"))) rewriteRes(out.resolve("res"));
                Files.write(stamp, new byte[0]);
                Files.setLastModifiedTime(stamp, time);
            }
            // A second stamp, kept per classes directory name ('classes' or 'test-classes'),
            // tracks jar extraction separately from the unpack stamp.
            Path cstamp = android.resolve("stamps/" + classes.getFileName() + "/" + name);
            // A missing classes directory forces the jars out again even when the stamp is
            // current.
            if (!Files.exists(cstamp) || !Files.exists(classes) || !Files.getLastModifiedTime(cstamp).equals(time)) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                if (Files.isDirectory(out.resolve("libs")))
                    try (Stream<Path> s = Files.list(out.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                // Entries under META-INF/ are left out; the other entries overwrite same-named
                // files already in the classes directory.
                for (Path jar : jars) unzip(jar, classes, e -> !e.startsWith("META-INF/"));
                Files.createDirectories(cstamp.getParent());
                Files.write(cstamp, new byte[0]);
                Files.setLastModifiedTime(cstamp, time);
            }
            // If two AARs reduce to the same key, only the later one in file-name order stays in
            // the map, though both were unpacked.
            result.put(key, out);
        }
        return result;
    }

    interface Filter { boolean keep(String entry); }

    static void unzip(Path zip, Path dir, Filter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.keep(e.getName())) continue;
                // Entries whose normalized path would land outside the target directory, such as
                // '../x', are skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads the stream only to the end of the current entry.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    static String read(Path p) throws IOException { return new String(Files.readAllBytes(p), StandardCharsets.UTF_8); }

    static void write(Path p, String s) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches '<id name="x"/>' and '<id name="x"></id>'; an id tag with other attributes or with
     * content does not match.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * Only percentage values match, such as '50%' or '-12.5%p'; plain numbers stay ordinary
     * dimensions.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    static final Pattern ATTR = Pattern.compile("<attr\\b[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");

    /** Rewrites an unpacked library res/ into what aapt v1 accepts. */
    static void rewriteRes(Path res) throws IOException {
        List<Path> files = xmlFiles(res);
        // Reverse key order replaces longer names before their prefixes. With macros 'm' and
        // 'm_big', '@macro/m_big' is handled first; otherwise '@macro/m' would turn it into m's
        // value followed by '_big'.
        Map<String, String> macros = new TreeMap<>(Comparator.reverseOrder());
        for (Path f : files) {
            // Only files in values* directories are rewritten in this pass; the macro substitution
            // below covers every XML file.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            String s = read(f), o = s;
            Matcher m = MACRO.matcher(s);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            s = MACRO.matcher(s).replaceAll("");
            s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
            // For example '<dimen name="w">50%</dimen>' becomes a fraction-format dimen item with
            // the same name and value.
            s = FRACTION_DIMEN.matcher(s).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            StringBuffer sb = new StringBuffer();
            Matcher st = STYLEABLE.matcher(s);
            while (st.find()) {
                // Names are tracked per styleable, so the same attr may still appear in different
                // styleables.
                Set<String> seen = new HashSet<>();
                StringBuffer body = new StringBuffer();
                Matcher a = ATTR.matcher(st.group(2));
                while (a.find()) {
                    String tag = a.group();
                    Matcher n = NAME.matcher(tag);
                    String name = n.find() ? n.group(1) : "";
                    // A repeated attr name within one styleable is dropped and the first is kept.
                    // Attrs without a name all count as "", so only the first of them survives.
                    if (!seen.add(name)) { a.appendReplacement(body, ""); continue; }
                    // Inside a styleable, references to android: attributes lose any format
                    // attribute.
                    if (name.startsWith("android:")) tag = tag.replaceAll("\\s+format=\"[^\"]*\"", "");
                    a.appendReplacement(body, Matcher.quoteReplacement(tag));
                }
                a.appendTail(body);
                // quoteReplacement stops a '$' or backslash in the XML from being read as a group
                // reference.
                st.appendReplacement(sb, Matcher.quoteReplacement(st.group(1) + body + st.group(3)));
            }
            st.appendTail(sb);
            s = sb.toString();
            // Unchanged files are not rewritten, so their modification times stay as they were.
            if (!s.equals(o)) write(f, s);
        }
        if (!macros.isEmpty()) {
            for (Path f : files) {
                String s = read(f), o = s;
                // Plain text replacement: every '@macro/name' in the file, whether in an attribute
                // or in text, becomes the macro's trimmed body.
                for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey(), e.getValue());
                if (!s.equals(o)) write(f, s);
            }
        }
        // Ids are collected after the rewrite, so converted '<id>' tags already count as declared
        // items.
        writeIds(res, res.resolve("values/aapt1_ids.xml"));
    }

    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * Accepts type before name or name before type; the name is in group 1 or group 2.
     */
    static final Pattern ITEM_ID = Pattern.compile("<item\\s+type=\"id\"\\s+name=\"([^\"]+)\"|<item\\s+name=\"([^\"]+)\"\\s+type=\"id\"");

    /** Declares every @+id that a res dir uses, so that aapt v1 accepts @id/x before @+id/x. */
    static void writeIds(Path res, Path out) throws IOException {
        Set<String> ids = new TreeSet<>(), declared = new HashSet<>();
        if (Files.isDirectory(res)) {
            for (Path f : xmlFiles(res)) {
                // The generated file is skipped so that ids it declared on an earlier run are not
                // counted as declared and then left out of the new file.
                if (f.equals(out)) continue;
                String s = read(f);
                Matcher m = PLUS_ID.matcher(s);
                while (m.find()) ids.add(m.group(1));
                // Declarations count only in values* files, while @+id uses count in every XML
                // file.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    Matcher d = ITEM_ID.matcher(s);
                    while (d.find()) declared.add(d.group(1) != null ? d.group(1) : d.group(2));
                }
            }
        }
        // Ids already declared are not repeated: @+id/a used in a layout, together with '<item
        // type="id" name="a"/>' in values, yields no entry for a.
        ids.removeAll(declared);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        write(out, sb.append("</resources>\n").toString());
    }

    // ---- 3. framework delta ----
    static Path frameworkDelta() throws Exception {
        Path apk = android.resolve("framework-delta.apk");
        Path jar = Paths.get(opts.get("androidAll"));
        // The delta is rebuilt only when the android-all jar is newer than the existing APK.
        if (Files.exists(apk) && Files.getLastModifiedTime(apk).compareTo(Files.getLastModifiedTime(jar)) >= 0) return apk;
        Set<String> known = new HashSet<>();
        Map<String, Integer> typeIds = new HashMap<>();
        // Parses dump lines such as 'spec resource 0x01040001 android:string/foo': group 1 is the
        // id, group 2 the type and group 3 the name.
        Pattern spec = Pattern.compile("spec resource 0x([0-9a-f]{8}) android:([a-z-]+)/([^:\\s]+)");
        for (String line : exec(List.of("aapt", "dump", "resources", FRAMEWORK), null).split("\n")) {
            Matcher m = spec.matcher(line);
            if (!m.find()) continue;
            known.add(m.group(2) + "/" + m.group(3));
            // The type byte is the id's third byte: (0x01040001 >> 16) & 0xff = 0x04. The last
            // value seen for a type wins.
            typeIds.put(m.group(2), (int) ((Long.parseLong(m.group(1), 16) >> 16) & 0xff));
        }
        StringBuilder pub = new StringBuilder("<resources>\n"), val = new StringBuilder("<resources>\n");
        // A null parent class loader keeps this build's own classpath out, so android.R and its
        // nested classes come from the android-all jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color", "dimen", "id", "string", "integer", "bool", "drawable")) {
                // Each listed type must exist as a nested R class in the jar; otherwise forName
                // throws and the build step fails.
                Class<?> c = Class.forName("android.R$" + type, false, loader);
                for (Field f : c.getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    String name = f.getName();
                    // Resources the framework APK already has, by type and name, are skipped, so
                    // only new names enter the delta.
                    if (known.contains(type + "/" + name)) continue;
                    int id = f.getInt(null);
                    // A field is kept only when the id's top byte is 1 and its type byte matches
                    // the one the framework APK uses for that type. Types absent from the APK
                    // contribute nothing.
                    if ((id >>> 24) != 1 || typeIds.get(type) == null || ((id >> 16) & 0xff) != typeIds.get(type)) continue;
                    // A public entry with an explicit id makes aapt assign exactly that id instead
                    // of picking a new one.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                    // Each public entry also gets a definition with a fixed placeholder value of
                    // its type.
                    switch (type) {
                        // Attrs get a broad list of formats, except lStar, which is declared as
                        // float only.
                        case "attr": val.append("  <attr name=\"").append(name).append("\" format=\"")
                                .append(name.equals("lStar") ? "float" : "reference|string|integer|boolean|color|float|dimension|fraction")
                                .append("\"/>\n"); break;
                        case "color": val.append("  <color name=\"").append(name).append("\">#ff000000</color>\n"); break;
                        case "dimen": val.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                        case "string": val.append("  <string name=\"").append(name).append("\"></string>\n"); break;
                        case "integer": val.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
                        case "bool": val.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
                        case "drawable": val.append("  <item type=\"drawable\" name=\"").append(name).append("\">#00000000</item>\n"); break;
                        // Only id reaches the default branch, which emits a bare id item.
                        default: val.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                    }
                }
            }
        }
        Path dir = android.resolve("framework-delta");
        // The generated tree is recreated on every rebuild, so names from an earlier delta cannot
        // linger.
        deleteTree(dir);
        write(dir.resolve("res/values/public.xml"), pub.append("</resources>\n").toString());
        write(dir.resolve("res/values/values.xml"), val.append("</resources>\n").toString());
        write(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        exec(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), null);
        return apk;
    }

    // ---- 4. aapt and R ----
    static void runAapt(Map<String, Path> aars, Path appIds, Path delta) throws Exception {
        Path rtmp = android.resolve("r-tmp");
        // The R output directory is emptied first, so the R.java read below comes from this run.
        deleteTree(rtmp);
        Files.createDirectories(rtmp);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        // Resource directories are passed in a fixed order: the app's res, then its generated ids,
        // then each library res in key order.
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        cmd.addAll(List.of("-S", appIds.toString()));
        Map<String, String> libPackages = new TreeMap<>();
        for (Path aar : aars.values()) {
            if (Files.isDirectory(aar.resolve("res"))) cmd.addAll(List.of("-S", aar.resolve("res").toString()));
            Path rtxt = aar.resolve("R.txt"), manifest = aar.resolve("AndroidManifest.xml");
            // A library gets an R class only if it has a non-empty R.txt and a manifest; its
            // package is the first package="..." in that manifest.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0 && Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                if (m.find()) libPackages.put(m.group(1), "");
            }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // Both the framework APK and the delta are passed as includes, so the app can reference
        // public resources from either.
        cmd.addAll(List.of("-I", FRAMEWORK, "-I", delta.toString(), "-J", rtmp.toString(),
                "-F", android.resolve("resources.ap_").toString()));
        exec(cmd, null);

        // aapt -m writes R.java under the manifest package's directory; this path assumes that
        // package is the app package.
        String r = read(rtmp.resolve(APP_PACKAGE.replace('.', '/') + "/R.java"));
        r = r.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*\n", "");
        // Any rClasses value except 'copy', including no value at all, selects inheritance.
        boolean inherit = !"copy".equals(opts.getOrDefault("rClasses", "inherit"));
        // Nested classes lose final so that the library R classes below can extend them.
        if (inherit) r = r.replace("public static final class ", "public static class ");
        Path out = target.resolve("generated-sources/r");
        deleteTree(out);
        write(out.resolve(APP_PACKAGE.replace('.', '/') + "/R.java"), r);
        List<String> nested = new ArrayList<>();
        Matcher m = Pattern.compile("public static (?:final )?class (\\w+) \\{").matcher(r);
        while (m.find()) nested.add(m.group(1));
        Set<String> packages = new TreeSet<>(libPackages.keySet());
        // extraPackages may be separated by colons, commas or whitespace; empty pieces are
        // ignored.
        for (String p : opts.getOrDefault("extraPackages", "").split("[:,\\s]+")) if (!p.isEmpty()) packages.add(p);
        // The app package is removed so that the R.java written above is not overwritten.
        packages.remove(APP_PACKAGE);
        for (String pkg : packages) {
            String body;
            if (inherit) {
                StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
                // For 'string' this emits 'public static final class string extends <app>.R.string
                // {}'. Static fields are reachable through the subclass, so R.string.x in a
                // library package resolves to the app's id.
                for (String n : nested) sb.append("    public static final class ").append(n).append(" extends ")
                        .append(APP_PACKAGE).append(".R.").append(n).append(" {}\n");
                body = sb.append("}\n").toString();
            } else {
                // Copy mode duplicates the app R with only the package line changed, so every
                // package carries the same constant values.
                body = r.replaceFirst("package " + Pattern.quote(APP_PACKAGE) + ";", "package " + pkg + ";");
            }
            write(out.resolve(pkg.replace('.', '/') + "/R.java"), body);
        }
    }

    static void writeTestConfig() throws IOException {
        String s = "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n";
        // Written under test-classes so that it sits on the test classpath; the resource APK path
        // points at the output of runAapt.
        write(target.resolve("test-classes/com/android/tools/test_config.properties"), s);
    }

    static String exec(List<String> cmd, Path dir) throws Exception {
        // Standard error is merged into the captured output.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (dir != null) pb.directory(dir.toFile());
        Process p = pb.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // All output is read before waitFor, so the child cannot stall on a full pipe while the
        // parent waits.
        p.getInputStream().transferTo(bytes);
        String out = bytes.toString(StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            // On failure, lines containing 'ResourceType' or 'Package not found' are left out of
            // the message; on success the full output is returned unfiltered.
            String errors = Arrays.stream(out.split("\n")).filter(l -> !l.contains("ResourceType") && !l.contains("Package not found"))
                    .collect(Collectors.joining("\n"));
            // Only the first three command words name the failed command, for example 'aapt
            // package -f'.
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, Math.min(3, cmd.size()))) + "\n" + errors);
        }
        return out;
    }
}

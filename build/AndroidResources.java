/*
 * Prepares a Maven build's Android libraries for linking with aapt v1, then links them and writes
 * a Robolectric test config. main runs the steps in a fixed order and shares state through static
 * fields: loadFramework must fill fwPublic before filterRes, because every missing-resource check
 * reads it, and collectMacros must fill macros before filtering expands @macro references.
 * filterValues and filterXmlFile add to shimAttrs and removed, which the compat values file and
 * the report use later. Parsed documents stay in memory as ResFile objects through filtering and
 * the dangling sweep, and main writes them out only afterwards. Once aapt has run, the type-id
 * helpers patch the binary chunks of the apk and the generated R sources in place.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Android build step for Maven, run by exec-maven-plugin as `java AndroidResources.java key=value...`
 * (a single-file program: no compile step) after maven-dependency-plugin copied the AARs.
 *
 *  1. unpacks each AAR and puts its classes.jar and libs/*.jar on the class path by extracting them
 *     into target/classes (test-scoped AARs into target/test-classes);
 *  2. copies each AAR's res/ into target/aar-res/NAME, rewriting what aapt v1 (Debian's 10.0.0,
 *     linking against the API 29 framework-res.apk) refuses: aapt2-only syntax (<id>, <macro>,
 *     fraction <dimen>, format= on android: attrs in styleables) and items/attributes that name
 *     android: attributes or resources newer than API 29 (android:lStar, @android:color/system_*),
 *     then whatever referred to what was dropped; styleable entries for such attrs stay as local
 *     stand-in attrs so that R.styleable.X_android_Y still exists for the libraries' classes.
 *     Everything dropped is listed in target/aar-res-filter.log;
 *  3. runs aapt package: R.java for the app and, via --extra-packages, for every AAR package that
 *     has an R.txt, plus the linked target/resources.ap_ (command in target/aapt-command.txt).
 *     public.xml pins ids; if it pins a type other than attr to 0x01 (aapt2's order puts anim
 *     there, aapt v1 insists on attr), the two type ids are exchanged for aapt and back afterwards
 *     in resources.ap_ (resources.arsc and compiled XML) and in the R sources;
 *  4. writes com/android/tools/test_config.properties for Robolectric's binary resources mode.
 */
public class AndroidResources {
    /**
     * Command-line key=value pairs. Only aapt and assets may be omitted; any other key that is
     * absent gives null to Paths.get or ProcessBuilder, and that throws.
     */
    static Map<String, String> arg = new HashMap<>();
    /**
     * Filled by loadFramework with type/name of every framework resource flagged public.
     * refersToMissing and attrMissing test membership here, so an empty set would make every
     * android: reference look missing.
     */
    static Set<String> fwPublic = new HashSet<>(); // "attr/lStar", "color/white", ...
    /**
     * Maps each macro name to its trimmed body, gathered from all libraries before any filtering.
     * A later library's macro of the same name replaces an earlier one.
     */
    static Map<String, String> macros = new LinkedHashMap<>();
    /**
     * Counts every dropped element or attribute. sweepDangling compares it before and after a
     * round to learn whether anything changed.
     */
    static int removed = 0;
    /**
     * Local attr names (android_Y) that styleable entries were renamed to. A TreeSet, so the
     * compat values file lists each name once, in sorted order.
     */
    static Set<String> shimAttrs = new TreeSet<>();
    /**
     * Opened in main and written by filtering, the sweep and withPublicXml; main closes it only
     * after withPublicXml has run.
     */
    static PrintWriter report;

    public static void main(String[] args) throws Exception {
        // Each argument is split at its first '=', so a value may itself contain '='. Every
        // argument must contain '=', otherwise substring(0, -1) throws.
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
        Path aars = Paths.get(arg.get("aars")), testAars = Paths.get(arg.get("testAars"));
        Path out = Paths.get(arg.get("out"));
        Path resOut = out.resolve("aar-res");
        // Removes the folders of an earlier run so no stale library res remains.
        deleteTree(resOut);
        Files.createDirectories(resOut);
        report = new PrintWriter(Files.newBufferedWriter(out.resolve("aar-res-filter.log")));

        // Production AARs are unpacked once, and the folders serve both the class and the resource
        // steps.
        List<Path> libs = unpackAars(aars);
        // 1. classes
        for (Path lib : libs) extractJars(lib, Paths.get(arg.get("classes")));
        // Test-scoped AARs contribute classes only; their resources are not linked.
        for (Path lib : unpackAars(testAars)) extractJars(lib, Paths.get(arg.get("testClasses")));

        // 2. resources
        loadFramework(arg.get("framework"));
        // Macros from every library are gathered before any file is filtered, so a file may use a
        // macro that another library defines.
        for (Path lib : libs) collectMacros(lib.resolve("res"));
        List<String> resDirs = new ArrayList<>();
        Set<String> extraPackages = new TreeSet<>();
        List<ResFile> files = new ArrayList<>();
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            // An AAR without res/ contributes classes only and gets no -S folder.
            if (!Files.isDirectory(res)) continue;
            // Each library gets its own folder, named after the unpacked AAR, so the same relative
            // path in two libraries does not collide.
            Path dst = resOut.resolve(lib.getFileName());
            // filterRes edits the documents in memory only. They are written near the end, after
            // sweepDangling may have removed more.
            files.addAll(filterRes(res, dst));
            resDirs.add(dst.toString());
        }
        // the app's own res only defines names here; it is passed to aapt unchanged
        List<ResFile> appFiles = loadRes(Paths.get(arg.get("appRes")), null);
        // Runs after every library is filtered, so a name defined by any library or by the app
        // counts as defined. The app's files are read for their names and never edited.
        sweepDangling(files, appFiles);
        // compat values: stand-in attrs for framework attrs newer than API 29 that styleables list,
        // and every id created with @+id in a layout/menu (aapt v1 can pin in public.xml only ids
        // that values declare)
        Set<String> ids = new TreeSet<>();
        // Ids come only from non-values files (layouts, menus and the like) of both the libraries
        // and the app.
        for (List<ResFile> l : List.of(files, appFiles)) for (ResFile rf : l) if (rf.doc != null && !rf.values) collectIds(rf.doc.getDocumentElement(), ids);
        Path compat = resOut.resolve("zz-aapt1-compat");
        Files.createDirectories(compat.resolve("values"));
        List<String> lines = new ArrayList<>(List.of("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<resources>"));
        shimAttrs.forEach(n -> lines.add("    <attr name=\"" + n + "\"/>"));
        // Each name carries the three-character prefix id/, which substring(3) removes. A name
        // with a colon, such as id/android:foo from @+id/android:foo, belongs to another package
        // and is not declared.
        ids.stream().filter(n -> !n.contains(":")).forEach(n -> lines.add("    <item type=\"id\" name=\"" + n.substring(3) + "\"/>"));
        lines.add("</resources>");
        Files.write(compat.resolve("values/values.xml"), lines);
        // The compat folder is added after every library folder, so it comes last on the aapt
        // command line.
        resDirs.add(compat.toString());
        // Written only now, so the files aapt reads include every drop from the sweep. Non-XML
        // files were already copied by filterRes.
        for (ResFile rf : files) if (rf.doc != null) write(rf.doc, rf.dst);
        // an R class (--extra-packages) for every library whose classes may use one (non-empty R.txt)
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt");
            // A missing or empty R.txt means the library's classes get no R class, because its
            // package is not listed.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) extraPackages.add(manifestPackage(lib.resolve("AndroidManifest.xml")));
        }
        String appPackage = manifestPackage(Paths.get(arg.get("manifest")));
        // The app's own R is produced by -J, so its package is left out of --extra-packages.
        extraPackages.remove(appPackage);
        report.printf("dropped %d items/attributes (android: resources missing from API 29, or what referred to them)%n", removed);

        // 3. aapt
        Path gen = Paths.get(arg.get("gen"));
        // Cleared because swapTypeIdsInRSources rewrites every R.java under gen, including any
        // left from an earlier run.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = Paths.get(arg.get("apk"));
        // aapt v1 always gives attr type id 0x01 ("First type is not attr!"); if public.xml wants
        // another type there (aapt2 order: anim=0x01, attr=0x04), link with the two ids exchanged
        // and exchange them back in the linked apk and the R sources afterwards.
        Path appRes = Paths.get(arg.get("appRes"));
        // pin the ids the given R.java lists, for every name that the app or a library defines
        List<ResFile> all = new ArrayList<>(files);
        all.addAll(appFiles);
        // defined(all) sees the filtered and swept documents, so a name dropped from a library is
        // not pinned.
        appRes = withPublicXml(appRes, out.resolve("app-res-pinned"), Paths.get(arg.get("ids")), defined(all));
        // withPublicXml is the last writer of the report, so it can be closed here.
        report.close();
        // Reads the pinned copy made just above, so the swap decision follows the generated
        // public.xml.
        int[] swap = planTypeSwap(appRes);
        // appRes now points to a second copy whose public.xml has the two type ids exchanged.
        if (swap != null) appRes = publicXmlWithSwap(appRes, out.resolve("app-res"), swap);
        // --non-constant-id emits R fields that are not compile-time constants, and
        // --auto-add-overlay lets later -S folders add new resources, not only override existing
        // ones.
        List<String> cmd = new ArrayList<>(List.of(arg.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
            "--auto-add-overlay", "--non-constant-id",
            "-M", arg.get("manifest"), "-I", arg.get("framework"), "-J", gen.toString(), "-F", apk.toString(),
            "-S", appRes.toString()));
        // The library folders follow the app's res in sorted AAR order, and the compat folder
        // comes last.
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        if (arg.containsKey("assets") && Files.isDirectory(Paths.get(arg.get("assets")))) { cmd.add("-A"); cmd.add(arg.get("assets")); }
        // Always passed; with no library packages the value is an empty string.
        cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages));
        // Saved before running so the exact command can be rerun by hand when aapt fails.
        Files.write(out.resolve("aapt-command.txt"), List.of(String.join(" ", cmd)));
        // inheritIO sends aapt's output straight to the build console, so no pipe has to be
        // drained before waitFor.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new RuntimeException("aapt failed with exit code " + rc + "; command in " + out.resolve("aapt-command.txt"));
        // The apk and the R sources get the same exchange, so the ids in R match the linked table.
        if (swap != null) {
            swapTypeIdsInApk(apk, swap[0], swap[1]);
            swapTypeIdsInRSources(gen, swap[0], swap[1]);
        }
        // the app's generated R leaves its package folder, so that the pom can keep the given
        // src/main/java/.../R.java (same relative path) out of javac
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        // Requires that aapt wrote R.java under the folder of the manifest's package; otherwise
        // the move throws.
        Files.createDirectories(gen.resolve("app"));
        Files.move(appR, gen.resolve("app/R.java"), StandardCopyOption.REPLACE_EXISTING);

        // 4. Robolectric test config: 4.18.1 (org.robolectric.internal.DefaultManifestFactory) reads exactly
        //    these three keys; assets travel inside the apk (aapt -A)
        Path cfg = Paths.get(arg.get("testConfig"));
        Files.createDirectories(cfg.getParent());
        // Properties.store escapes characters such as ':' and '\' in paths, and Properties.load
        // reverses the escaping.
        Properties props = new Properties();
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_merged_manifest", Paths.get(arg.get("manifest")).toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "written by AndroidResources.java"); }
    }

    // ---------------------------------------------------------------- type id swap (public.xml)
    /** copy of the app res with values/public.xml pinning each id of the given R.java whose name is defined */
    static Path withPublicXml(Path appRes, Path copy, Path rJava, Set<String> names) throws Exception {
        // Starts from an empty copy so files removed from the app's res do not linger.
        deleteTree(copy);
        // Every app file is copied byte for byte. values/public.xml is then written fresh,
        // overwriting any public.xml the copy brought along.
        for (ResFile rf : loadRes(appRes, copy)) {
            Files.createDirectories(rf.dst.getParent());
            Files.copy(rf.src, rf.dst);
        }
        List<String> lines = new ArrayList<>(List.of("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<resources>"));
        // type picks up the class name from a line such as "public static final class string {".
        // field matches "int name = 0x7f040001;" in hex or decimal; "int[]" arrays do not match
        // because '[' follows int.
        Pattern type = Pattern.compile("class (\\w+)"), field = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        // an R field flattens the dots of a resource name (style AppTheme.Viewer is R.style.AppTheme_Viewer)
        Map<String, String> byField = new HashMap<>();
        // Exact names go in first, so when both a.b and a_b exist, field a_b maps to a_b and not
        // to a.b.
        for (String n : names) if (!n.contains(".")) byField.put(n, n);
        for (String n : names) byField.putIfAbsent(n.replace('.', '_'), n);
        String t = null;
        int pinned = 0;
        for (String l : Files.readAllLines(rJava)) {
            Matcher m = type.matcher(l);
            // Any line containing "class X" switches the current type, so each field belongs to
            // the most recent class header.
            if (m.find()) { t = m.group(1); continue; }
            m = field.matcher(l);
            // Skips lines before any class, styleable fields (array indices, not ids), non-field
            // lines and fields whose resource nobody defines.
            if (t == null || t.equals("styleable") || !m.find() || !byField.containsKey(t + "/" + m.group(1))) continue;
            String name = byField.get(t + "/" + m.group(1));
            // Long.decode reads both hex and decimal. Example: "int AppTheme_Viewer = 0x7f0f0003;"
            // under class style gives <public type="style" name="AppTheme.Viewer"
            // id="0x7f0f0003"/>.
            lines.add(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>", t, name.substring(name.indexOf('/') + 1), Long.decode(m.group(2)).intValue()));
            pinned++;
        }
        lines.add("</resources>");
        Files.createDirectories(copy.resolve("values"));
        Files.write(copy.resolve("values/public.xml"), lines);
        report.printf("pinned %d ids of %s%n", pinned, rJava);
        return copy;
    }

    /** {0x01, F} when public.xml pins a type other than attr to 0x01 and attr to F; else null */
    static int[] planTypeSwap(Path appRes) throws Exception {
        // One type id per type is kept, and the last public entry seen for a type wins.
        Map<String, Integer> want = new TreeMap<>();
        for (ResFile rf : loadRes(appRes, null)) {
            if (!rf.values || rf.doc == null) continue;
            // The type id is bits 16–23 of the pinned id: 0x7f040001 gives 0x04.
            for (Element e : children(rf.doc.getDocumentElement()))
                if (e.getTagName().equals("public") && !e.getAttribute("id").isEmpty())
                    want.put(e.getAttribute("type"), (Integer.decode(e.getAttribute("id")) >>> 16) & 0xff);
        }
        // A swap is needed only when a non-attr type sits at 0x01; attr at 0x01 already matches
        // what aapt v1 assigns.
        boolean other01 = want.entrySet().stream().anyMatch(x -> x.getValue() == 1 && !x.getKey().equals("attr"));
        if (!other01) return null;
        Integer f = want.get("attr");
        // Without a separate id for attr there is nothing to exchange 0x01 with. f == 1 would mean
        // two types are pinned to 0x01.
        if (f == null || f == 1) throw new RuntimeException("public.xml pins a non-attr type to 0x01: it must also pin an attr (to the type id attr should get)");
        // Example: anim at 0x01 and attr at 0x04 give {1, 4}. aapt links with attr at 0x01 and
        // anim at 0x04, and the results are then exchanged back.
        return new int[] {1, f};
    }

    /** copy of the app res whose public.xml ids have type ids a and b exchanged, for aapt v1 */
    static Path publicXmlWithSwap(Path appRes, Path copy, int[] swap) throws Exception {
        deleteTree(copy);
        for (ResFile rf : loadRes(appRes, copy)) {
            Files.createDirectories(rf.dst.getParent());
            // Only values files that contain <public> are rewritten. All other files, including
            // non-XML ones, are copied unchanged.
            boolean pub = rf.values && rf.doc != null && children(rf.doc.getDocumentElement()).stream().anyMatch(e -> e.getTagName().equals("public"));
            if (!pub) { Files.copy(rf.src, rf.dst); continue; }
            // Each pinned id has its type byte exchanged. With {1, 4}, 0x7f010002 becomes
            // 0x7f040002 and 0x7f040007 becomes 0x7f010007.
            for (Element e : children(rf.doc.getDocumentElement()))
                if (e.getTagName().equals("public") && !e.getAttribute("id").isEmpty())
                    e.setAttribute("id", String.format("0x%08x", swapId(Integer.decode(e.getAttribute("id")), swap[0], swap[1])));
            write(rf.doc, rf.dst);
        }
        return copy;
    }

    /**
     * Exchanges type ids a and b inside an id of the app package (top byte 0x7f); every other
     * value passes through unchanged. The mask 0xff00ffff clears the type byte before the new one
     * is ORed in, so swapId(0x7f040003, 1, 4) is 0x7f010003.
     */
    static int swapId(int id, int a, int b) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >>> 16) & 0xff;
        return t == a ? (id & 0xff00ffff) | (b << 16) : t == b ? (id & 0xff00ffff) | (a << 16) : id;
    }

    static void swapTypeIdsInRSources(Path gen, int a, int b) throws IOException {
        // Only lowercase hex literals of the form 0x7fTTEEEE match, with the type byte in group 1.
        Pattern id = Pattern.compile("0x7f([0-9a-f]{2})([0-9a-f]{4})");
        List<Path> rs;
        // Covers the app's R and every --extra-packages R under gen.
        try (Stream<Path> s = Files.walk(gen)) { rs = s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList()); }
        for (Path r : rs) {
            Matcher m = id.matcher(Files.readString(r));
            // Each match is rebuilt from its digits, passed through swapId and written back with
            // eight hex digits. The replacement holds no '$' or '\', so appendReplacement can take
            // it without quoting.
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swapId((int) Long.parseLong("7f" + m.group(1) + m.group(2), 16), a, b)));
            m.appendTail(sb);
            Files.writeString(r, sb.toString());
        }
    }

    /** exchanges type ids a and b in resources.arsc and in every compiled XML of the apk */
    static void swapTypeIdsInApk(Path apk, int a, int b) throws IOException {
        // The apk is rewritten to a sibling file, which replaces the original only after every
        // entry is written.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipFile zf = new ZipFile(apk.toFile()); ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                // Each entry is read fully and patched in place through a little-endian view, the
                // byte order of Android's binary resource chunks.
                byte[] data = zf.getInputStream(e).readAllBytes();
                java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                // A compiled XML file starts with chunk type 0x0003. Plain-text .xml entries and
                // entries of 8 bytes or fewer are left as they are.
                if (e.getName().equals("resources.arsc")) swapInTable(bb, a, b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && bb.getShort(0) == 0x0003) swapInXml(bb, a, b);
                // A fresh ZipEntry keeps no stored sizes or CRC from the original.
                ZipEntry ne = new ZipEntry(e.getName());
                // ZipOutputStream needs size, compressed size and CRC before putNextEntry for a
                // STORED entry. For deflated entries it computes them itself.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32(); crc.update(data);
                    ne.setMethod(ZipEntry.STORED); ne.setSize(data.length); ne.setCompressedSize(data.length); ne.setCrc(crc.getValue());
                }
                zout.putNextEntry(ne);
                zout.write(data);
                zout.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapValue(java.nio.ByteBuffer bb, int valueOffset, int a, int b) { // Res_value: size u16, res0 u8, dataType u8, data u32
        // dataType 0x01 (reference), 0x02 (attribute), 0x07 (dynamic reference) and 0x08 (dynamic
        // attribute) carry a resource id in data. Strings, colors, integers and other types are
        // left alone.
        int type = bb.get(valueOffset + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) bb.putInt(valueOffset + 4, swapId(bb.getInt(valueOffset + 4), a, b));
    }

    static void swapInTable(java.nio.ByteBuffer bb, int a, int b) {
        // Every chunk header is type u16, headerSize u16, size u32. The walk starts after the
        // table header and steps by each chunk's size, passing over the global string pool.
        int pos = bb.getShort(2) & 0xffff, end = bb.getInt(4);
        while (pos < end) {
            int type = bb.getShort(pos) & 0xffff, size = bb.getInt(pos + 4);
            // 0x0200 is a package chunk, and the package id at offset 8 must be 0x7f, so any other
            // package is skipped.
            if (type == 0x0200 && bb.getInt(pos + 8) == 0x7f) swapInPackage(bb, pos, a, b);
            pos += size;
        }
    }

    static void swapInPackage(java.nio.ByteBuffer bb, int pkg, int a, int b) {
        int headerSize = bb.getShort(pkg + 2) & 0xffff, size = bb.getInt(pkg + 4);
        // type name strings are indexed by type id - 1: exchange their offsets
        int typeStrings = pkg + bb.getInt(pkg + 8 + 4 + 256);
        // Bit 0 of the pool flags marks a sorted pool. Exchanging two offsets would break the
        // order that flag promises, so the build stops instead.
        if ((bb.getInt(typeStrings + 16) & 1) != 0) throw new RuntimeException("sorted type string pool");
        // The string offset array follows the pool header. Index i names type id i + 1, so type
        // 1's name is at index 0.
        int offs = typeStrings + (bb.getShort(typeStrings + 2) & 0xffff);
        int oa = bb.getInt(offs + 4 * (a - 1)), ob = bb.getInt(offs + 4 * (b - 1));
        bb.putInt(offs + 4 * (a - 1), ob);
        // With a=1 and b=4, the names at indices 0 and 3 trade places, so each type chunk keeps
        // its right name once the chunk ids are exchanged below.
        bb.putInt(offs + 4 * (b - 1), oa);
        for (int pos = pkg + headerSize; pos < pkg + size; ) {
            int type = bb.getShort(pos) & 0xffff, hs = bb.getShort(pos + 2) & 0xffff, csize = bb.getInt(pos + 4);
            if (type == 0x0202 || type == 0x0201) { // typeSpec / type: id byte at +8
                int id = bb.get(pos + 8) & 0xff;
                if (id == a) bb.put(pos + 8, (byte) b); else if (id == b) bb.put(pos + 8, (byte) a);
            }
            if (type == 0x0201) {
                // entryCount is at +12 and entriesStart at +16, both relative to the chunk. The
                // offset array follows the chunk header, and -1 marks a missing entry in this
                // configuration.
                int count = bb.getInt(pos + 12), entriesStart = bb.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off = bb.getInt(pos + hs + 4 * i);
                    if (off == -1) continue;
                    int entry = pos + entriesStart + off;
                    int esize = bb.getShort(entry) & 0xffff, flags = bb.getShort(entry + 2) & 0xffff;
                    // Flag bit 0 marks a complex entry. A simple entry holds one Res_value
                    // directly after its esize-byte header.
                    if ((flags & 1) == 0) { swapValue(bb, entry + esize, a, b); continue; }
                    bb.putInt(entry + 8, swapId(bb.getInt(entry + 8), a, b)); // parent
                    // A map entry stores its count at +12. Each map item is a 4-byte attr key
                    // followed by an 8-byte Res_value, 12 bytes in all.
                    int n = bb.getInt(entry + 12);
                    for (int k = 0, map = entry + esize; k < n; k++, map += 12) {
                        bb.putInt(map, swapId(bb.getInt(map), a, b)); // attr key
                        swapValue(bb, map + 4, a, b);
                    }
                }
            }
            pos += csize;
        }
    }

    static void swapInXml(java.nio.ByteBuffer bb, int a, int b) {
        // The size of the XML tree header bounds the walk, which starts after that header and
        // moves chunk by chunk.
        int end = bb.getInt(4);
        for (int pos = bb.getShort(2) & 0xffff; pos < end; ) {
            int type = bb.getShort(pos) & 0xffff, hs = bb.getShort(pos + 2) & 0xffff, size = bb.getInt(pos + 4);
            if (type == 0x0180) { // resource map: attribute name ids
                // Each 4-byte slot gives the attribute id for one string pool index, so app attrs
                // get the exchanged type id as well.
                for (int p = pos + hs; p < pos + size; p += 4) bb.putInt(p, swapId(bb.getInt(p), a, b));
            } else if (type == 0x0102) { // start element
                int ext = pos + hs;
                // attributeStart, attributeSize and attributeCount are offsets from the extension
                // start. Each attribute's typed value sits 12 bytes in, after ns, name and
                // rawValue.
                int attrStart = bb.getShort(ext + 8) & 0xffff, attrSize = bb.getShort(ext + 10) & 0xffff, attrCount = bb.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) swapValue(bb, ext + attrStart + i * attrSize + 12, a, b);
            } else if (type == 0x0104) { // CDATA
                // The CDATA extension holds a 4-byte string reference followed by a typed value.
                swapValue(bb, pos + hs + 4, a, b);
            }
            pos += size;
        }
    }

    // ---------------------------------------------------------------- class path
    /** dir/NAME.aar (from dependency:copy-dependencies) -> dir/NAME/ ; returns those folders, sorted */
    static List<Path> unpackAars(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        // A missing folder means there are no AARs of that scope, and an empty list is returned.
        if (!Files.isDirectory(dir)) return out;
        List<Path> aarFiles;
        // Sorted, so library order, and with it the -S order and which class overwrites which, is
        // the same on every run.
        try (Stream<Path> s = Files.list(dir)) { aarFiles = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aarFiles) {
            String n = aar.getFileName().toString();
            // NAME.aar becomes folder NAME beside it, with the four characters ".aar" removed.
            Path d = dir.resolve(n.substring(0, n.length() - 4));
            // Cleared first so nothing from an earlier unpack remains.
            deleteTree(d);
            Files.createDirectories(d);
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    Path f = d.resolve(e.getName()).normalize();
                    // Entries whose normalized path leaves the target folder, such as ../x, are
                    // skipped. Directory entries need no file, because createDirectories makes the
                    // folders.
                    if (!f.startsWith(d) || e.isDirectory()) continue;
                    Files.createDirectories(f.getParent());
                    Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            out.add(d);
        }
        return out;
    }

    static void extractJars(Path lib, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(lib.resolve("classes.jar"))) jars.add(lib.resolve("classes.jar"));
        Path libsDir = lib.resolve("libs");
        if (Files.isDirectory(libsDir)) try (Stream<Path> s = Files.list(libsDir)) { s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // && binds tighter than ||: directories are skipped, and so is everything
                    // under META-INF except META-INF/services/.
                    if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
                    // module-info.class and multi-release class folders are left out, so only base
                    // class files reach the class folder.
                    if (n.equals("module-info.class") || n.startsWith("META-INF/versions/")) continue;
                    Path f = dest.resolve(n).normalize();
                    // The same containment check as for AAR entries: an entry may not escape dest.
                    if (!f.startsWith(dest)) continue;
                    Files.createDirectories(f.getParent());
                    Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // ---------------------------------------------------------------- framework
    static void loadFramework(String apk) throws Exception {
        // stderr is merged into stdout, so reading the single stream cannot block on an unread
        // second one.
        Process p = new ProcessBuilder(arg.getOrDefault("aapt", "aapt"), "dump", "resources", apk).redirectErrorStream(true).start();
        // Example: "spec resource 0x... android:color/white: flags=0x40000000" yields color/white,
        // because 0x40000000 is the public flag tested below.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z\\-]+/[A-Za-z0-9_.]+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = spec.matcher(l);
                if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) fwPublic.add(m.group(1));
            }
        }
        p.waitFor();
        // Fewer than 1000 public names means the dump failed or the apk is not a framework;
        // continuing would drop nearly every android: reference.
        if (fwPublic.size() < 1000) throw new RuntimeException("could not read public resources of " + apk);
    }

    static final Pattern ANDROID_REF = Pattern.compile("[@?]\\*?android:(?:([a-z\\-]+)/)?([A-Za-z0-9_.]+)");

    /** true if the text refers to an android: resource/attr that framework-res (API 29) lacks */
    static boolean refersToMissing(String text) {
        if (text == null) return false;
        // Every android: reference in the text is checked, and one missing name is enough to
        // return true.
        Matcher m = ANDROID_REF.matcher(text.trim());
        while (m.find()) {
            String type = m.group(1);
            // ?android:textColor has no type, so it is looked up as attr/textColor.
            if (type == null) type = "attr";
            if (!fwPublic.contains(type + "/" + m.group(2))) return true;
        }
        return false;
    }

    /**
     * Takes the bare name, so callers strip "android:" first.
     */
    static boolean attrMissing(String androidAttrName) { return !fwPublic.contains("attr/" + androidAttrName); }

    // ---------------------------------------------------------------- resources
    static void collectMacros(Path res) throws Exception {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            // Only .xml files whose parent folder name starts with "values" are read.
            for (Path f : s.filter(x -> x.getParent().getFileName().toString().startsWith("values") && x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Document d = parse(f);
                // getElementsByTagName finds <macro> at any depth, not only directly under the
                // root.
                NodeList nl = d.getDocumentElement().getElementsByTagName("macro");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    macros.put(e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        }
    }

    static String expandMacros(String s) {
        if (s == null || !s.contains("@macro/")) return s;
        // Up to ten passes expand macros whose bodies use other macros. An unknown macro stays as
        // written, so its text makes the loop run all ten passes and come back unexpanded.
        for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }

    /**
     * One resource file. src is its path under the input folder, and dst its mirror under the
     * output (null when the file is only read). type is the folder name before any qualifier, doc
     * the parsed DOM (null for non-XML files such as images), and values tells whether the file is
     * in a values folder.
     */
    static class ResFile {
        Path src, dst; String type; Document doc; boolean values;
    }

    static List<ResFile> loadRes(Path src, Path dst) throws Exception {
        List<ResFile> out = new ArrayList<>();
        // A missing folder gives an empty list.
        if (!Files.isDirectory(src)) return out;
        try (Stream<Path> s = Files.walk(src)) {
            // Sorted, so processing and the report follow the same order on each run.
            for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                ResFile rf = new ResFile();
                rf.src = f;
                // The folder layout is kept: src/values-v21/values.xml maps to
                // dst/values-v21/values.xml.
                rf.dst = dst == null ? null : dst.resolve(src.relativize(f).toString());
                String dir = f.getParent().getFileName().toString();
                // drawable-hdpi gives drawable, and values gives values.
                rf.type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
                rf.values = rf.type.equals("values");
                // Every .xml file is parsed; a file that is not well-formed XML makes parse throw
                // and stops the run.
                if (f.toString().endsWith(".xml")) rf.doc = parse(f);
                out.add(rf);
            }
        }
        return out;
    }

    static List<ResFile> filterRes(Path src, Path dst) throws Exception {
        List<ResFile> files = loadRes(src, dst);
        for (ResFile rf : files) {
            Files.createDirectories(rf.dst.getParent());
            // Non-XML files are copied now. XML files are written later by main, after all edits.
            if (rf.doc == null) { Files.copy(rf.src, rf.dst, StandardCopyOption.REPLACE_EXISTING); continue; }
            if (rf.values) filterValues(rf.doc, rf.src);
            else filterXmlFile(rf.doc.getDocumentElement(), rf.src);
        }
        return files;
    }

    // ---------------------------------------------------------------- dangling references
    static final Pattern LOCAL_REF = Pattern.compile("^[@?](?:\\+)?(?:\\*)?([a-z\\-]+)/([A-Za-z0-9_.]+)$");
    static final Set<String> VALUE_TAGS = Set.of("string", "color", "dimen", "bool", "integer", "fraction", "drawable", "plurals");

    /** resource names ("color/x") that the libraries and the app define, in any configuration */
    static Set<String> defined(List<ResFile> all) {
        Set<String> names = new HashSet<>();
        for (ResFile rf : all) {
            // A file outside values defines one name from its file name up to the first dot:
            // layout/main.xml gives layout/main, and drawable/icon.9.png gives drawable/icon.
            if (!rf.values) {
                String n = rf.src.getFileName().toString();
                names.add(rf.type + "/" + n.substring(0, n.indexOf('.')));
            }
            if (rf.doc == null) continue;
            if (rf.values) {
                for (Element e : children(rf.doc.getDocumentElement())) {
                    String tag = e.getTagName(), name = e.getAttribute("name");
                    // <item type="dimen" name="x"> defines dimen/x, and both array tags define
                    // array/ names.
                    if (tag.equals("item")) names.add(e.getAttribute("type") + "/" + name);
                    else if (tag.equals("string-array") || tag.equals("integer-array")) names.add("array/" + name);
                    else if (tag.equals("declare-styleable")) {
                        // Attrs declared inside a styleable count as attr/ names unless they are
                        // android: attrs.
                        for (Element a : children(e)) if (!a.getAttribute("name").startsWith("android:")) names.add("attr/" + a.getAttribute("name"));
                    } else names.add(tag + "/" + name);
                }
            }
            // Every @+id/ in any attribute of the file defines an id as well.
            collectIds(rf.doc.getDocumentElement(), names);
        }
        return names;
    }

    static void collectIds(Element e, Set<String> names) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String v = attrs.item(i).getNodeValue();
            // Only values beginning with @+id/ count: @+id/title gives id/title.
            if (v.startsWith("@+id/")) names.add("id/" + v.substring(5));
        }
        for (Element c : children(e)) collectIds(c, names);
    }

    /** a reference to a resource of this package (no android: prefix) that nobody defines */
    static boolean dangling(String v, Set<String> names) {
        if (v == null) return false;
        Matcher m = LOCAL_REF.matcher(v.trim());
        // A value starting with @+ creates a name instead of referring to one, so it never
        // dangles.
        if (!m.matches() || v.trim().startsWith("@+")) return false;
        String type = m.group(1);
        // Any ? reference looks up an attr, so ?attr/x is checked as attr/x.
        if (v.trim().startsWith("?")) type = "attr";
        return !names.contains(type + "/" + m.group(2));
    }

    /** Items dropped above may leave references to names that no longer exist; aapt v1 refuses
     *  those, so drop what refers to them too, until nothing dangles. */
    static void sweepDangling(List<ResFile> files, List<ResFile> appFiles) {
        // At most 20 rounds. Each round recomputes the defined names, because a drop can remove a
        // name something else needs: a style dropped in round one can leave a child style's parent
        // dangling in round two.
        for (int round = 0; round < 20; round++) {
            List<ResFile> all = new ArrayList<>(files);
            all.addAll(appFiles);
            Set<String> names = defined(all);
            int before = removed;
            for (ResFile rf : files) {
                if (rf.doc == null) continue;
                Element root = rf.doc.getDocumentElement();
                if (!rf.values) { sweepXml(root, names, rf.src); continue; }
                for (Element e : children(root)) {
                    String tag = e.getTagName();
                    if (tag.equals("style")) {
                        String parent = e.getAttribute("parent");
                        // Framework parents are left to filterValues. A bare parent such as
                        // Theme.Base is checked as @style/Theme.Base.
                        if (!parent.isEmpty() && !parent.startsWith("@android:") && !parent.startsWith("android:")
                                && dangling(parent.startsWith("@") ? parent : "@style/" + parent, names)) { drop(root, e, rf.src); continue; }
                        for (Element item : children(e)) {
                            String n = item.getAttribute("name");
                            // && binds first: an item is dropped when its attr is local (no colon)
                            // and undefined, or when its value dangles.
                            if (!n.contains(":") && !names.contains("attr/" + n) || dangling(item.getTextContent(), names)) drop(e, item, rf.src);
                        }
                    } else if (tag.equals("declare-styleable") || tag.equals("attr") || tag.equals("public") || tag.equals("eat-comment")) {
                        // Styleables, attr declarations, public pins and eat-comment hold
                        // definitions rather than references, so they are not swept.
                        continue;
                    } else if (children(e).isEmpty()) {
                        // A leaf element such as <color> is judged by its whole text; an element
                        // with children, such as <string-array>, is judged child by child.
                        if (dangling(e.getTextContent(), names)) drop(root, e, rf.src);
                    } else {
                        for (Element c : children(e)) if (dangling(c.getTextContent(), names)) drop(e, c, rf.src);
                    }
                }
            }
            // Stops as soon as a round drops nothing.
            if (removed == before) return;
        }
    }

    static void sweepXml(Element e, Set<String> names, Path f) {
        NamedNodeMap attrs = e.getAttributes();
        // Walks backwards because removing an attribute shifts the later indices of the
        // NamedNodeMap.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (dangling(a.getValue(), names)) {
                report.printf("%s: <%s> drops %s=\"%s\" (dangling)%n", f, e.getTagName(), a.getName(), a.getValue());
                e.removeAttributeNode(a);
                removed++;
            }
        }
        for (Element c : children(e)) sweepXml(c, names, f);
    }

    static void filterValues(Document d, Path f) {
        Element root = d.getDocumentElement();
        // children() returns a list copy, so removing or replacing elements during the loop does
        // not disturb it.
        for (Element e : children(root)) {
            String tag = e.getTagName();
            // The macros were already collected, and aapt v1 does not know the tag.
            if (tag.equals("macro")) { root.removeChild(e); continue; }
            if (tag.equals("id")) { // aapt2-only shorthand for <item type="id">
                Element item = d.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", e.getAttribute("name"));
                root.replaceChild(item, e);
                continue;
            }
            // A value ending in % or %p, such as 50% or 10%p, is a fraction and becomes an item of
            // type dimen.
            if (tag.equals("dimen") && e.getTextContent().trim().matches(".*%p?")) { // aapt v1: fractions only via <item type="dimen">
                Element item = d.createElement("item");
                item.setAttribute("type", "dimen");
                item.setAttribute("name", e.getAttribute("name"));
                item.setTextContent(e.getTextContent().trim());
                root.replaceChild(item, e);
                continue;
            }
            if (tag.equals("declare-styleable")) {
                Set<String> seen = new HashSet<>();
                for (Element a : children(e)) {
                    if (!a.getTagName().equals("attr")) continue;
                    String n = a.getAttribute("name");
                    // A second attr of the same name in one styleable is dropped.
                    if (!seen.add(n)) { drop(e, a, f); continue; }
                    if (n.startsWith("android:") && attrMissing(n.substring(8))) {
                        // keep the R.styleable.X_android_Y index the library's classes use: point it
                        // at a local stand-in attr android_Y (declared in the compat res dir)
                        a.setAttribute("name", "android_" + n.substring(8));
                        // Example: android:lStar in styleable X becomes local attr android_lStar,
                        // so R.styleable.X_android_lStar still exists.
                        shimAttrs.add("android_" + n.substring(8));
                        report.printf("%s: <declare-styleable name=\"%s\"> uses stand-in attr android_%s%n", f, e.getAttribute("name"), n.substring(8));
                        continue;
                    }
                    if (n.startsWith("android:")) { // aapt v1 would try to (re)define the framework attr
                        // The format and all child nodes are removed, which leaves a plain
                        // reference to the framework attr.
                        a.removeAttribute("format");
                        for (Node c; (c = a.getFirstChild()) != null; ) a.removeChild(c);
                    }
                }
                continue;
            }
            if (tag.equals("style")) {
                // A style whose parent names a missing android: resource is dropped whole.
                if (refersToMissing(e.getAttribute("parent"))) { drop(root, e, f); continue; }
                for (Element item : children(e)) {
                    String n = item.getAttribute("name");
                    // Macros are expanded before the check, so a macro that stands for a missing
                    // android: reference is caught as well.
                    fixText(item);
                    // && binds first: an item is dropped for a missing android: attr name or for a
                    // value that refers to anything missing.
                    if (n.startsWith("android:") && attrMissing(n.substring(8)) || refersToMissing(item.getTextContent())) drop(e, item, f);
                }
                continue;
            }
            // Other values, such as colors, dimens and arrays, are expanded, then dropped whole if
            // their own text refers to something missing, or else lose only the children that do.
            fixText(e);
            if (refersToMissing(e.getTextContent())) { drop(root, e, f); continue; }
            for (Element c : children(e)) if (refersToMissing(c.getTextContent())) drop(e, c, f);
        }
    }

    /**
     * Only direct text children are expanded; text inside nested elements stays as it is.
     */
    static void fixText(Element e) {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.TEXT_NODE) c.setNodeValue(expandMacros(c.getNodeValue()));
    }

    static void filterXmlFile(Element e, Path f) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // Macros are expanded in every attribute before the check, so an expanded value is
            // what gets tested and kept.
            a.setValue(expandMacros(a.getValue()));
            // Only android-namespace attributes are checked as framework attrs. Others are checked
            // only for the references in their value.
            boolean androidNs = "http://schemas.android.com/apk/res/android".equals(a.getNamespaceURI());
            if (androidNs && attrMissing(a.getLocalName()) || refersToMissing(a.getValue())) {
                report.printf("%s: <%s> drops %s=\"%s\"%n", f, e.getTagName(), a.getName(), a.getValue());
                e.removeAttributeNode(a);
                removed++;
            }
        }
        for (Element c : children(e)) filterXmlFile(c, f);
    }

    /**
     * Logs e, then removes it from parent, which must be e's actual parent or removeChild throws a
     * DOMException.
     */
    static void drop(Element parent, Element e, Path f) {
        report.printf("%s: drops <%s name=\"%s\">%s%n", f, e.getTagName(), e.getAttribute("name"), e.getTextContent().trim().replace('\n', ' '));
        parent.removeChild(e);
        removed++;
    }

    /**
     * Returns a copy of the element children, skipping text and comment nodes, so callers may
     * remove nodes while they iterate.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
        return l;
    }

    // ---------------------------------------------------------------- helpers
    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Needed for getNamespaceURI and getLocalName in filterXmlFile, which return null on a
        // parser that is not namespace-aware.
        dbf.setNamespaceAware(true);
        try (InputStream in = Files.newInputStream(f)) { return dbf.newDocumentBuilder().parse(in); }
    }

    static void write(Document d, Path f) throws Exception {
        // No indentation is requested, so whitespace from the parsed input is written back as it
        // was.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream o = Files.newOutputStream(f)) { t.transform(new DOMSource(d), new StreamResult(o)); }
    }

    static String manifestPackage(Path manifest) throws Exception {
        // Returns an empty string when the manifest has no package attribute.
        return parse(manifest).getDocumentElement().getAttribute("package");
    }

    static List<Path> listDirs(Path p) throws IOException {
        if (!Files.isDirectory(p)) return List.of();
        try (Stream<Path> s = Files.list(p)) { return s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order puts children before their parents, so each directory is already empty
        // when it is deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }
}

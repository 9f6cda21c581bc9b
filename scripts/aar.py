#!/usr/bin/env python3
"""Puts the AAR dependencies to work in the Maven build (run by exec-maven-plugin in generate-sources).

1. Unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
   target/test-classes), since Maven puts no AAR on a class path.
2. Compiles src/main/res with every AAR's res by Debian's aapt against framework-res.apk into
   target/app.ap_, which Robolectric loads. aapt 1 cannot read some newer resource syntax, so the
   AAR resources are copied with those spots rewritten.
3. Writes each library package's R class (its own symbols, the app's ids), as the Android build does.
   The app's own R (src/main/java/ai/fire/guy/R.java) is hand-kept; res/values/public.xml pins its ids.

Usage: aar.py <basedir> <main aar list> <test aar list>
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
base, main_list, test_list = sys.argv[1:4]
target = os.path.join(base, "target")
read = lambda p: open(p, encoding="utf-8").read()
aars = lambda p: [a for a in read(p).strip().split(os.pathsep) if a.endswith(".aar")]
main_aars = aars(main_list)
test_aars = [a for a in aars(test_list) if a not in main_aars]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or re.match(r"libs/[^/]+\.jar$", name):
                with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry != "META-INF/MANIFEST.MF" and not entry.endswith("/"):
                            j.extract(entry, dest)


def language_folder(folder):
    quals = folder.split("-")[1:]
    return bool(quals) and re.match(r"^([a-z]{2}|b\+.*)$", quals[0]) is not None


def too_new(folder):
    return any(re.match(r"^v(\d+)$", q) and int(q[1:]) >= 30 for q in folder.split("-")[1:])


def rewrite_values(text, macros):
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'(<attr) format="[^"]*" (name="android:[^"]+")', r"\1 \2", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r"\s*<macro name=[^>]*>[^<]*</macro>", "", text)
    return inline_macros(text, macros)


def inline_macros(text, macros):
    return re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)


def copy_res(aar, dest, ids):
    with zipfile.ZipFile(aar) as z:
        files = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        macros = {}
        for n in files:
            if n.endswith(".xml") and "/values" in n:
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode()):
                    macros[name] = value
        for n in files:
            folder = n.split("/")[1]
            if too_new(folder) or language_folder(folder):
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                text = rewrite_values(text, macros) if folder.startswith("values") else inline_macros(text, macros)
                ids.update(re.findall(r'"@\+id/(\w+)"', text))
                data = text.encode("utf-8")
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)


def package_of(aar):
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode()
        symbols = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
    return re.search(r'package="([^"]+)"', manifest).group(1), symbols


def write_r_class(package, symbols, app_values, out_dir):
    classes = {}
    for line in symbols.splitlines():
        parts = line.split(" ", 3)
        if len(parts) < 3 or (parts[1], parts[2]) not in app_values:
            continue
        kind, value = app_values[(parts[1], parts[2])]
        classes.setdefault(parts[1], []).append((kind, parts[2], value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for type_name, fields in sorted(classes.items()):
        lines.append("  public static final class %s {" % type_name)
        for kind, name, value in fields:
            value = value.replace("{", "{ ").replace("}", " }") if kind == "int[]" else value
            lines.append("    public static final %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


for aar in main_aars:
    unpack_classes(aar, os.path.join(target, "classes"))
for aar in test_aars:
    unpack_classes(aar, os.path.join(target, "test-classes"))

res_root = os.path.join(target, "aar-res")
shutil.rmtree(res_root, ignore_errors=True)
ids, res_dirs = set(), []
for i, aar in enumerate(main_aars):
    dest = os.path.join(res_root, str(i))
    copy_res(aar, dest, ids)
    if os.path.isdir(os.path.join(dest, "res")):
        res_dirs.append(os.path.join(dest, "res"))
layouts = os.path.join(base, "src/main/res/layout")
for name in os.listdir(layouts):
    ids.update(re.findall(r'"@\+id/(\w+)"', read(os.path.join(layouts, name))))
ids_dir = os.path.join(res_root, "ids", "res", "values")
os.makedirs(ids_dir)
with open(os.path.join(ids_dir, "ids.xml"), "w") as f:
    f.write("<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
res_dirs.append(os.path.dirname(ids_dir))

symbols_dir = os.path.join(target, "aapt")
os.makedirs(symbols_dir, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-S", os.path.join(base, "src/main/res")]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["-I", FRAMEWORK, "-J", symbols_dir, "--output-text-symbols", symbols_dir,
        "-F", os.path.join(target, "app.ap_")]
subprocess.run(cmd, check=True)

app_values = {}
for line in read(os.path.join(symbols_dir, "R.txt")).splitlines():
    kind, type_name, name, value = line.split(" ", 3)
    app_values[(type_name, name)] = (kind, value)
generated = os.path.join(target, "generated-sources", "aapt")
shutil.rmtree(generated, ignore_errors=True)
for aar in main_aars:
    package, symbols = package_of(aar)
    if symbols.strip():
        write_r_class(package, symbols, app_values, generated)

#!/usr/bin/env python3
"""Maven's generate-sources step: unpacks the AARs that the initialize step copied to target/aars,
puts their classes into target/classes, packages the app's and the AARs' resources with Debian's
aapt (Android 10) into target/resources.ap_ and compiles the libraries' R classes."""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = "target"
CLASSES = os.path.join(T, "classes")


def framework_attrs():
    """Names of the attributes that framework-res.apk (Android 10) defines."""
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x\w+ android:attr/(\w+)", dump))


def fit_for_aapt1(res, attrs):
    """Makes AAR resources readable for Android 10's aapt: <id> tags become items, folders for API 30
    and later go, and so do styleable entries for android: attributes that it lacks."""
    for d in glob.glob(os.path.join(res, "*")):
        v = re.search(r"-v(\d+)", os.path.basename(d))
        if v and int(v.group(1)) >= 30:
            shutil.rmtree(d)
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        text = re.sub(r'<attr name="android:(\w+)"[^>]*?(/>|>.*?</attr>)',
                      lambda m: m.group(0) if m.group(1) in attrs else "", text, flags=re.S)
        open(f, "w", encoding="utf-8").write(text)


def ids(r_java):
    """name → id of every int field of an R.java, keyed by class and name."""
    text = open(r_java, encoding="utf-8").read()
    found, kind = {}, None
    for line in text.splitlines():
        c = re.search(r"class (\w+)", line)
        if c:
            kind = c.group(1)
        f = re.search(r"int (\w+)\s*=\s*(0x[0-9a-f]+);", line)
        if f:
            found[kind + "." + f.group(1)] = int(f.group(2), 16)
    return found


def main():
    attrs = framework_attrs()
    os.makedirs(CLASSES, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        out = os.path.join(T, "aar", os.path.basename(aar)[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                zipfile.ZipFile(jar).extractall(CLASSES)
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            fit_for_aapt1(os.path.join(out, "res"), attrs)
            res_dirs += ["-S", os.path.join(out, "res")]
        r_txt = os.path.join(out, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([\w.]+)"', manifest).group(1))
    gen = os.path.join(T, "r-gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                    "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", *res_dirs, "-I", FRAMEWORK,
                    "-F", os.path.join(T, "resources.ap_"), "-m", "-J", gen,
                    "--extra-packages", ":".join(sorted(set(packages)))], check=True)
    app_r = os.path.join(gen, "nl", "lormeza", "haimike", "R.java")
    packaged, hand = ids(app_r), ids("src/main/java/nl/lormeza/haimike/R.java")
    wrong = [k for k in hand if k in packaged and packaged[k] != hand[k]]
    if wrong:
        sys.exit("R.java and the packaged resources disagree: " + ", ".join(sorted(wrong)))
    os.remove(app_r)
    subprocess.run(["javac", "-nowarn", "-d", CLASSES, *glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)],
                   check=True)


main()

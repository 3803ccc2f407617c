#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the Android libraries (AARs) that
dependency:copy-dependencies put in target/aars and target/test-aars, puts their classes on the
class path, merges their manifests into the app's, links all res/ with Debian's aapt into R.java
(constant ids) and a resources package, and points Robolectric at the result."""
import glob, os, subprocess, zipfile
import xml.etree.ElementTree as ET

APP = "com.seltatia.timeandattendance"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = os.path.abspath("target")


def unpack(aar, classes_dir):
    out = os.path.join(T, "aar", os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return out


ANDROID = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
ET.register_namespace("android", ANDROID[1:-1])


def merge(into, element):
    """Adds element's children to into; a child of the same tag and android:name is merged."""
    for child in element:
        for key in [k for k in child.attrib if k.startswith(TOOLS)]:
            del child.attrib[key]
        name = child.get(ANDROID + "name")
        same = [c for c in into if c.tag == child.tag and name and c.get(ANDROID + "name") == name]
        if same:
            merge(same[0], child)
        else:
            into.append(child)


libs = [unpack(a, os.path.join(T, "classes")) for a in sorted(glob.glob(os.path.join(T, "aars", "*.aar")))]
for a in glob.glob(os.path.join(T, "test-aars", "*.aar")):
    unpack(a, os.path.join(T, "test-classes"))

app = ET.parse("src/main/AndroidManifest.xml").getroot()
packages = []
for lib in libs:
    text = open(os.path.join(lib, "AndroidManifest.xml")).read().replace("${applicationId}", APP)
    root = ET.fromstring(text)
    packages.append(root.get("package"))
    merge(app, [c for c in root if c.tag == "uses-permission"])
    if root.find("application") is not None:
        merge(app.find("application"), root.find("application"))
os.makedirs(os.path.join(T, "merged"), exist_ok=True)
manifest = os.path.join(T, "merged", "AndroidManifest.xml")
ET.ElementTree(app).write(manifest, encoding="utf-8", xml_declaration=True)

r_dir = os.path.join(T, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
apk = os.path.join(T, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
       "-S", "src/main/res", "-A", "src/main/assets", "-J", r_dir, "-F", apk,
       "--extra-packages", ":".join(p for p in packages if p != APP)]
for lib in libs:
    if os.path.isdir(os.path.join(lib, "res")):
        cmd += ["-S", os.path.join(lib, "res")]
subprocess.run(cmd, check=True)

config = os.path.join(T, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
            "android_custom_package=%s\n" % (manifest, apk, os.path.abspath("src/main/assets"), APP))

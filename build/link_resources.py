#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied into target/aar, links every resource with Debian's aapt 1
into target/resources.ap_, writes R.java for each library package into
target/generated-sources/r, and points Robolectric at the result through
com/android/tools/test_config.properties.

Usage: python3 build/link_resources.py <Capacitor's src/main folder>
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

CAPACITOR = sys.argv[1]
TARGET = os.path.abspath("target")
MANIFEST = os.path.abspath("src/main/AndroidManifest.xml")
PACKAGE = "com.tordetia.plugins.customwebview"
# Packages whose R.java is committed (or is the manifest's) get none generated.
OWN_R = {PACKAGE, "androidx.coordinatorlayout", "com.tordetia", "capacitor.cordova.android.plugins"}
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# aapt 1 cannot put anim at type 0x01; public.xml pins it here and the linked output is moved.
ANIM_TYPE = 0x16


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                zipfile.ZipFile(io.BytesIO(z.read(name))).extractall(into)


def copy_res(aar, into):
    """Copies the AAR's res to into/, rewritten where aapt 1 rejects it; returns its package."""
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        ids = set()
        for name in z.namelist():
            if not name.startswith("res/") or name.endswith("/"):
                continue
            data = z.read(name)
            path = os.path.join(into, name[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            if name.endswith(".xml"):
                text = data.decode("utf-8")
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", text)
                text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                ids.update(re.findall(r'"@\+id/([A-Za-z0-9_]+)"', text))
                data = text.encode("utf-8")
            with open(path, "wb") as f:
                f.write(data)
    declare_ids(ids, into)
    return package


def declare_ids(ids, into):
    """aapt 1 wants each @+id name declared in values before a layout or public.xml uses it."""
    if ids:
        os.makedirs(os.path.join(into, "values"), exist_ok=True)
        with open(os.path.join(into, "values", "aapt_ids.xml"), "w") as f:
            f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids))
                    + "</resources>\n")


def move_anim(data):
    """Rewrites references to the anim type from ANIM_TYPE to 0x01 in compiled XML or arsc."""
    return re.sub(rb"\x08\x00\x00\x01(..)%c\x7f" % ANIM_TYPE,
                  lambda m: b"\x08\x00\x00\x01" + m.group(1) + b"\x01\x7f", data, flags=re.DOTALL)


def move_anim_table(data):
    """Moves the anim type chunks and type name of resources.arsc from ANIM_TYPE to 0x01."""
    data = bytearray(move_anim(bytes(data)))
    pos = int.from_bytes(data[2:4], "little")
    while pos < len(data):
        kind, header, size = (int.from_bytes(data[pos:pos + 2], "little"),
                              int.from_bytes(data[pos + 2:pos + 4], "little"),
                              int.from_bytes(data[pos + 4:pos + 8], "little"))
        if kind == 0x0200:  # package: swap the type names at indexes 0 and ANIM_TYPE - 1
            pool = pos + int.from_bytes(data[pos + 268:pos + 272], "little")
            offsets = pool + int.from_bytes(data[pool + 2:pool + 4], "little")
            a, b = offsets, offsets + 4 * (ANIM_TYPE - 1)
            data[a:a + 4], data[b:b + 4] = data[b:b + 4], data[a:a + 4]
            sub = pos + header
            while sub < pos + size:
                sub_kind = int.from_bytes(data[sub:sub + 2], "little")
                if sub_kind in (0x0201, 0x0202) and data[sub + 8] == ANIM_TYPE:
                    data[sub + 8] = 0x01
                sub += int.from_bytes(data[sub + 4:sub + 8], "little")
        pos += size
    return bytes(data)


def main():
    classes, test_classes = os.path.join(TARGET, "classes"), os.path.join(TARGET, "test-classes")
    res_root, gen = os.path.join(TARGET, "aar-res"), os.path.join(TARGET, "generated-sources", "r")
    for d in (res_root, gen):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    res_dirs, packages = [os.path.abspath("src/main/res"), os.path.join(CAPACITOR, "res")], {
        "com.teldavo.apicall", "com.getcapacitor.android"}
    own_ids = os.path.join(res_root, "own-ids")
    ids = set()
    for path in glob.glob("src/main/res/layout/*.xml"):
        with open(path) as f:
            ids.update(re.findall(r'"@\+id/([A-Za-z0-9_]+)"', f.read()))
    declare_ids(ids, own_ids)
    res_dirs.insert(1, own_ids)
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "main", "*.aar"))):
        unpack_classes(aar, classes)
        into = os.path.join(res_root, os.path.basename(aar)[:-4])
        packages.add(copy_res(aar, into))
        if os.path.isdir(into):
            res_dirs.append(into)
    for aar in glob.glob(os.path.join(TARGET, "aar", "test", "*.aar")):
        unpack_classes(aar, test_classes)

    assets = os.path.join(TARGET, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    shutil.copytree(os.path.join(CAPACITOR, "assets"), assets)
    if os.path.isdir("src/main/assets"):
        shutil.copytree("src/main/assets", assets, dirs_exist_ok=True)

    apk = os.path.join(TARGET, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", MANIFEST]
    for d in res_dirs:
        command += ["-S", d]
    command += ["-A", assets, "-I", FRAMEWORK, "--min-sdk-version", "22", "--target-sdk-version", "34",
                "-F", apk, "-J", gen, "--extra-packages", ":".join(sorted(packages - OWN_R))]
    subprocess.run(command, check=True)
    os.remove(os.path.join(gen, *PACKAGE.split("."), "R.java"))

    for path in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        with open(path) as f:
            text = f.read()
        with open(path, "w") as f:
            f.write(text.replace("0x7f%02x" % ANIM_TYPE, "0x7f01"))
    moved = apk + ".tmp"
    with zipfile.ZipFile(apk) as src, zipfile.ZipFile(moved, "w", zipfile.ZIP_DEFLATED) as out:
        for info in src.infolist():
            data = src.read(info.filename)
            if info.filename == "resources.arsc":
                data = move_anim_table(data)
            elif info.filename.endswith(".xml"):
                data = move_anim(data)
            out.writestr(info, data)
    os.replace(moved, apk)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=%s\n" % (MANIFEST, apk, assets, PACKAGE))


if __name__ == "__main__":
    main()

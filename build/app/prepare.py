"""Prepares the app's sources and resources before compiling.

1. Links every file of src/main/java but the excluded ones into <target>/src-main.
2. Runs Debian's aapt (v1) on src/main/res plus the AARs' rewritten res/ (build/libs unpacks
   them): R for the app goes into <target>/src-main, the resource package into <target>/app.ap_.
3. Writes each library package's R class with only the symbols in that AAR's R.txt, taking the
   ids from the app's R (a symbol aapt dropped gets 0, so the class still loads).
4. Writes com/android/tools/test_config.properties, which Robolectric reads.
usage: prepare.py <root> <target> <aar-res dir> <excluded paths...>
"""
import os, re, shutil, subprocess, sys

root, target, aar_res = sys.argv[1:4]
excluded = set(' '.join(sys.argv[4:]).split())
java = os.path.join(root, 'src/main/java')
out = os.path.join(target, 'src-main')
shutil.rmtree(out, ignore_errors=True)
for d, _, files in os.walk(java):
    for f in files:
        rel = os.path.relpath(os.path.join(d, f), java)
        if rel in excluded:
            continue
        link = os.path.join(out, rel)
        os.makedirs(os.path.dirname(link), exist_ok=True)
        os.symlink(os.path.abspath(os.path.join(d, f)), link)

# The manifest given to aapt v1 (API 29) drops attributes newer than that.
NEWER = ('enableOnBackInvokedCallback', 'dataExtractionRules', 'localeConfig', 'showWhenLocked',
         'turnScreenOn', 'foregroundServiceType', 'requestLegacyExternalStorage')
manifest = open(os.path.join(root, 'src/main/AndroidManifest.xml'), encoding='utf-8').read()
aapt_manifest = re.sub(r'\s+android:(%s)="[^"]*"' % '|'.join(NEWER), '', manifest)
with open(os.path.join(target, 'AndroidManifest.xml'), 'w', encoding='utf-8') as f:
    f.write(aapt_manifest)

libs = sorted(d for d in os.listdir(aar_res) if os.path.isdir(os.path.join(aar_res, d)))
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(target, 'AndroidManifest.xml'),
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', out,
       '-F', os.path.join(target, 'app.ap_'), '-S', os.path.join(root, 'src/main/res')]
for lib in libs:
    if os.path.isdir(os.path.join(aar_res, lib, 'res')):
        cmd += ['-S', os.path.join(aar_res, lib, 'res')]
if os.path.isdir(os.path.join(root, 'src/main/assets')):
    cmd += ['-A', os.path.join(root, 'src/main/assets')]
subprocess.run(cmd, check=True)

app_package = re.search(r'package="([^"]+)"', manifest).group(1)
app_r = open(os.path.join(out, *app_package.split('.'), 'R.java'), encoding='utf-8').read()
ids, arrays = {}, {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', app_r, re.S):
    for name, value in re.findall(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', body):
        ids[(cls, name)] = value
    for name, value in re.findall(r'public static final int\[\] (\w+)\s*=\s*\{(.*?)\};', body, re.S):
        arrays[(cls, name)] = ' '.join(value.split())

packages = {}
for lib in libs:
    pkg_file = os.path.join(aar_res, lib, 'package.txt')
    if not os.path.exists(pkg_file):
        continue
    pkg = open(pkg_file).read().strip()
    if pkg == app_package:
        continue
    symbols = packages.setdefault(pkg, {})
    for line in open(os.path.join(aar_res, lib, 'R.txt'), encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols.setdefault(parts[1], {})[parts[2]] = parts[0]
for pkg, symbols in packages.items():
    lines = ['package %s;' % pkg, '', 'public final class R {']
    for cls in sorted(symbols):
        lines.append('    public static final class %s {' % cls)
        for name, kind in sorted(symbols[cls].items()):
            if kind == 'int[]':
                lines.append('        public static final int[] %s = { %s };' % (name, arrays.get((cls, name), '')))
            else:
                lines.append('        public static final int %s = %s;' % (name, ids.get((cls, name), '0')))
        lines.append('    }')
    lines.append('}')
    path = os.path.join(out, *pkg.split('.'), 'R.java')
    if os.path.islink(path):
        os.unlink(path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')

config = os.path.join(target, 'test-classes/com/android/tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % os.path.abspath(os.path.join(root, 'src/main/AndroidManifest.xml')))
    f.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(target, 'app.ap_')))
    f.write('android_custom_package=%s\n' % app_package)

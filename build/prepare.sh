#!/usr/bin/env bash
# Run by the build (generate-sources):
# 1. unpacks the AARs that Maven copied to target/aar-files: res/ for aapt, and
#    classes.jar (and libs/*.jar) into target/classes, which is on every class path;
# 2. compiles the app's resources with Debian's aapt: R for the app and the support
#    packages (target/generated-sources/r), and the resource APK that Robolectric reads.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
aar="$target/aar"
classes="$target/classes"
gen="$target/generated-sources/r"
mkdir -p "$aar" "$classes" "$gen"
for f in "$target"/aar-files/*.aar; do
  name="$(basename "$f" .aar)"
  [ -d "$aar/$name" ] && [ "$aar/$name" -nt "$f" ] && continue
  rm -rf "$aar/$name" && mkdir -p "$aar/$name"
  (cd "$aar/$name" && jar xf "$f")
  for j in "$aar/$name"/classes.jar "$aar/$name"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j" && rm -rf META-INF)
  done
done
res=(-S "$root/src/main/res")
for lib in appcompat-v7 support-compat support-core-ui support-fragment; do
  [ -d "$aar/$lib/res" ] && res+=(-S "$aar/$lib/res")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.fragment:cn.telleto.android.dcalc \
  -J "$gen" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"

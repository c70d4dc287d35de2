#!/usr/bin/env bash
# Run by the build (generate-sources):
# 1. unpacks the AARs that Maven copied to target/aar-files: res/ for aapt, and
#    classes.jar (and libs/*.jar) into target/classes, which is on every class path;
# 2. compiles the app's resources and assets with Debian's aapt: R for the app and the support
#    packages (target/generated-sources/r), and the resource APK that Robolectric reads.
# Run again after compiling (process-classes) to pack the base dictionary with the assets.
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
  [ -d "$aar/com.android.support.$lib/res" ] && res+=(-S "$aar/com.android.support.$lib/res")
done
# The packed assets: the app's own, plus the OCR language data from Debian's tesseract-ocr-eng.
assets="$target/assets"
rm -rf "$assets" && mkdir -p "$assets/ocr"
cp -r "$root/src/main/assets/." "$assets/"
# The base dictionary, which the build writes from the word list after compiling (pom: base-dictionary).
if [ -d "$target/generated-assets" ]; then cp -r "$target/generated-assets/." "$assets/"; fi
tessdata="$(ls /usr/share/tesseract-ocr/*/tessdata/eng.traineddata | head -n 1)"
cp "$tessdata" "$assets/ocr/eng.traineddata"
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.fragment:cn.telleto.android.dcalc \
  -J "$gen" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"

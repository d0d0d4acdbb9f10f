#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml):
# unpacks the AARs' classes onto the class path, makes R for the app and each
# library package with Debian's aapt, and writes the resources APK and the
# test_config.properties that Robolectric reads.
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
APP_PACKAGE=de.allavan.uptrade.android.galtador.schwabenbund
SECOND_PACKAGE=app.galtador.ui

rm -rf "$T/aar-x" "$T/r-new"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/r-new"

unpack() { # aar, classes folder
  local aar="$1" out="$2" dir="$T/aar-x/$(basename "$1" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x "META-INF/*" >/dev/null 2>&1
  if [ -d "$dir/libs" ]; then
    for jar in "$dir"/libs/*.jar; do unzip -qo "$jar" -d "$out" -x "META-INF/*" >/dev/null 2>&1; done
  fi
  echo "$dir"
}

RES_ARGS=(-S src/main/res)
PACKAGES=()
rm -rf "$T/aar-classes"; mkdir -p "$T/aar-classes"
for aar in "$T"/aar/main/*.aar; do
  dir=$(unpack "$aar" "$T/aar-classes")
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
done
cp -a "$T/aar-classes/." "$T/classes/"
if [ -d "$T/aar/test" ]; then
  for aar in "$T"/aar/test/*.aar; do unpack "$aar" "$T/test-classes" >/dev/null; done
fi

EXTRA=$(IFS=:; echo "$SECOND_PACKAGE:${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -J "$T/r-new" -F "$T/resources.ap_" \
  --custom-package "$APP_PACKAGE" --extra-packages "$EXTRA" "${RES_ARGS[@]}"

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources"; mv "$T/r-new" "$T/generated-sources/r"

ABS=$(pwd)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$ABS/$T/resources.ap_
android_merged_manifest=$ABS/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS

#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied, puts their
# classes on the class paths, lets aapt build R and the resource file that Robolectric loads, and
# writes Robolectric's configuration.
# Arguments: target directory, framework-res.apk, path of the android-all jar.
set -euo pipefail
T=$1 FRAMEWORK=$2 ANDROID_ALL=$3
RES="" PKGS=""
for kind in main test; do
  dest=$T/classes
  [ $kind = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in "$T"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/unpacked/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then
      RES="$RES -S $d/res"
      if [ -s "$d/R.txt" ]; then
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
      fi
    fi
  done
done
mkdir -p "$T/generated-sources/r"
# The app's res comes first, so it wins a clash with a library's.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res $RES -J "$T/generated-sources/r" --extra-packages "wei.mark.example$PKGS" \
  -F "$T/resources.ap_"
cfg=$T/test-classes/com/android/tools
mkdir -p "$cfg"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=oblerex.callescape\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$cfg/test_config.properties"
printf 'org.robolectric\\:android-all\\:15-robolectric-14663667-2=%s\n' "$ANDROID_ALL" \
  > "$T/test-classes/robolectric-deps.properties"

#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: AAR classes onto the classpath, AIDL to Java,
# and aapt's R classes plus the resource package Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/android
mkdir -p "$gen" $t/classes $t/test-classes
framework=/usr/share/android-framework-res/framework-res.apk

for kind in aars test-aars; do
  for a in $t/${kind%s}-files/*.aar; do
    [ -f "$a" ] || continue
    d=$t/$kind/$(basename "$a" .aar)
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
  done
done
for d in $t/aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
done
for d in $t/test-aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/test-classes
done

for f in $(find src/main/aidl -name '*.aidl' 2>/dev/null || true); do
  aidl -Isrc/main/aidl -o"$gen" "$f"
done

res=(-S src/main/res)
pkgs=(com.fennovel.jmuxkit)
for d in $t/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I "$framework" -J "$gen" --extra-packages "$extra" -F $t/resources.ap_

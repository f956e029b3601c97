#!/bin/bash
# Unpacks the AARs (Maven puts none on a class path) into target/classes (test-scope ones into
# target/test-classes), then runs aapt: R for com.lahuoshenche.app and each AAR's package, and
# target/resources.ap_, the packaged resources Robolectric reads.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes
res=() pkgs=()
unpack() { # aar, classes folder
  local d=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  local p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

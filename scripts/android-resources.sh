#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and the resource package with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-aar-classes $t/gen $t/aar-x
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  if [[ ! -d $d ]]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d $t/classes
  [[ -d $d/res ]] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# AARs needed by the tests only (Robolectric's androidx.test monitor) go on the test class path
# apart from test-classes, where surefire would take their classes for tests.
for aar in $t/aar-test/*.aar; do
  [[ -f $t/aar/$(basename "$aar") ]] && continue
  d=$t/aar-x/test-$(basename "$aar" .aar)
  if [[ ! -d $d ]]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d $t/test-aar-classes
done
# com.google.android.gms gets an R for the stand-in's resources in stubs/res.
pkgs+=(com.google.android.gms)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/gen -F $t/resources.ap_

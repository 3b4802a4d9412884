#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (main/ and test/), puts their classes into the
# main and test output folders, and runs aapt over the app's resources and theirs: R classes into
# generated sources, and target/resources.ap_, the resource package that Robolectric loads.
# Usage: build/aapt.sh FRAMEWORK_RES_APK (run by Maven from the project folder)
set -euo pipefail
framework=$1
top=$(pwd)
mkdir -p target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in target/aar/main/*.aar target/aar/test/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "$top/$aar")
  case $aar in target/aar/main/*) out=target/classes ;; *) out=target/test-classes ;; esac
  (cd "$out" && jar xf "$top/$d/classes.jar")
  if [ "$out" = target/classes ]; then
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J target/generated-sources/r -F target/resources.ap_

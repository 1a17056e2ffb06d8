#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin
# copied to target/aars onto the class path, and runs aapt for R and the resource apk that
# Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r
RES_DIRS=()
PACKAGES=()
for scope in compile runtime test; do
    [ -d $T/aars/$scope ] || continue
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$T/aar-res/$name
        mkdir -p "$dir"
        unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        if [ $scope != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            RES_DIRS+=(-S "$dir/res")
            PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_DIRS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --custom-package com.it.appstracker \
    ${EXTRA:+--extra-packages "$EXTRA"} -F $T/resources.apk

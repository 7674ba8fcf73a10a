#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aar: its classes into target/classes, its manifest
# and res/ beside it. Then compiles the app's resources with the libraries' (Debian's aapt, linked
# against Debian's framework-res.apk) into R.java for the app and for every library package, the
# resource package that Robolectric loads, and the test_config.properties that points Robolectric
# at it.
set -euo pipefail
cd "$(dirname "$0")/.."

mkdir -p target/classes
for file in target/aar/*.aar; do
    aar="${file%.aar}/"
    rm -rf "$aar"
    unzip -q -o "$file" classes.jar AndroidManifest.xml 'res/*' -d "$aar" 2>/dev/null || [ -f "${aar}classes.jar" ]
    unzip -qq -o "${aar}classes.jar" -x 'META-INF/*' -d target/classes
done

res_args=()
packages=()
for aar in target/aar/*/; do
    [ -d "${aar}res" ] || continue
    res_args+=(-S "${aar}res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n 1)")
done

rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r target/generated-test-resources/com/android/tools
aapt package -f --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_

# This aapt writes one R.java without a package folder; each library package gets a copy.
for package in com.privevex.hwzreader "${packages[@]}"; do
    mkdir -p "target/generated-sources/r/${package//.//}"
    sed "s/^package .*;/package $package;/" target/generated-sources/r/R.java \
        > "target/generated-sources/r/${package//.//}/R.java"
done
rm target/generated-sources/r/R.java

cat > target/generated-test-resources/com/android/tools/test_config.properties <<CONFIG
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.privevex.hwzreader
CONFIG

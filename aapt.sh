#!/usr/bin/env bash
# Build step (mvn generate-sources): makes R with Debian's aapt from the app's resources and those of
# each unpacked aar, puts the aars' classes into target/classes and writes Robolectric's test_config.
set -e
cd "$(dirname "$0")"
T=$PWD/target
res=(-S src/main/res) pkgs=()
for file in "$T"/aars/*.aar; do
    aar=$T/aar/$(basename "$file" .aar)
    rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    [ -f "$aar/classes.jar" ] && (mkdir -p "$T/classes" && cd "$T/classes" && unzip -qo "$aar/classes.jar")
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --custom-package common --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=common
PROPS

#!/usr/bin/env bash
# Build step run by Maven: unpacks the AARs that it copied, puts their classes on the class paths,
# makes R for the app and each AAR with Debian's aapt, and tells Robolectric where the resources are.
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
unpack() { # $1 the .aar, $2 where its classes go
    local d=$t/aar-x/$(basename "$1" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
}
for a in "$t"/aar/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/test-aar/*.aar; do unpack "$a" "$t/test-classes"; done
# aapt v1 does not know <id name=".."/>
find "$t/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
aapt package -f --auto-add-overlay --no-crunch -m -J "$t/generated-sources/r" \
    -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixletra.eduvideo
END

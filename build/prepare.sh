#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes), runs aapt to make R for the app and the libraries, and writes the
# test_config.properties through which Robolectric finds the app's resources.
set -euo pipefail
target=target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip exits 11 for a jar that holds nothing but its manifest.
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$target/classes" || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$target/resources.ap_
android_custom_package=com.fenvolia.nosmoke
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
PROPS

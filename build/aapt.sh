#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# (target/classes) and links the app's resources with theirs through Debian's aapt:
# R.java for the app and each library package, and the resource apk Robolectric loads.
# Usage: aapt.sh TARGET_DIR CLASSES_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; classes=$2; framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$target/generated-sources/r"
res_args=(); packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar); dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
python3 "$base/build/swap_types.py" "$target/resources.ap_" "$target/generated-sources/r"

#!/usr/bin/env bash
# Puts the classes of each AAR dependency on the class path and compiles the app's and the AARs'
# resources with Debian's aapt into R.java and a resource package. Run by Maven in generate-sources:
#   aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/aar-x" "$target/generated-sources/aapt" "$target/aapt"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        if [ -d "$dir/res/values" ]; then
            # aapt v1 reads neither <id name=".."/> nor format= on android: attrs in a styleable.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
        fi
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -A "$base/src/main/assets" -S "$base/src/main/res" "${res_args[@]}" \
    -J "$target/generated-sources/aapt" -F "$target/aapt/resources.ap_" \
    --extra-packages "$extra"

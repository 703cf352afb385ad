#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts no AAR on a class path) and compiles the app's
# resources with Debian's aapt into target/resources.ap_ and R.java sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/assets"
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/assets"
cp -r src/main/assets/. "$T/assets/"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$T/aar-res/$name"
    rm -rf "$out" && mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for jar in "$out"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    [ -d "$out/assets" ] && cp -r "$out/assets/." "$T/assets/"
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages "$extra"} \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

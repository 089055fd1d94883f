#!/usr/bin/env bash
# Build step run by Maven (generate-sources). Maven copies the aars and the PullToRefresh apklib to
# target/libs; this unpacks them, puts the aars' classes on the main and test class paths, and runs
# Debian's aapt over the app's resources and theirs: R.java for com.zalrivio.client, com.gardefen.general
# and each library package, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${T:-target}
rm -rf "$T/aar" "$T/pulltorefresh" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
pkgs=com.gardefen.general
for scope in main test; do
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for aar in "$T/libs/$scope"/*.aar; do
        [ "$scope" = test ] && [ -f "$T/libs/main/$(basename "$aar")" ] && continue
        dir=$T/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
        if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
            pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        fi
    done
done
unzip -q -o "$T"/libs/main/*pulltorefresh*.apklib -d "$T/pulltorefresh"
res+=(-S "$T/pulltorefresh/res")
pkgs=$pkgs:com.handmark.pulltorefresh.library
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" --extra-packages "$pkgs" \
    -F "$T/app.ap_"

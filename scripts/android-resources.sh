#!/usr/bin/env bash
# Run by the Maven build in target/: unpacks the AARs (classes into target/classes, test AARs into
# target/test-classes) and has aapt make R and target/resources.ap_ from the app's and the AARs' res.
# Arguments: project dir, framework-res.apk, the R packages the code names besides the app's own.
set -e
base=$1; framework=$2; pkgs=$3
mkdir -p aar classes test-classes generated-sources/r
unpack() {
    d=aar/$(basename "$1" .aar)
    rm -rf "$d"; unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        # exit 11: nothing but META-INF in the jar
        [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
    done
    true
}
res=()
for a in aar-main/*.aar; do
    unpack "$a" classes
    d=aar/$(basename "$a" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # the first commit hand-writes pl.droidsonroids.gif.R; res/values/public.xml pins its ids
    [ "$pkg" = pl.droidsonroids.gif ] || pkgs="$pkgs:$pkg"
done
for a in aar-test/*.aar; do unpack "$a" test-classes; done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -J generated-sources/r \
    --extra-packages "$pkgs" -F resources.ap_

#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support library AARs that Maven copied to target/aar,
# puts their classes on the class path (target/classes; test-only ones in target/test-classes),
# and makes R (all R packages the code imports) and the resource apk with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
gen=$t/generated-sources/aapt
rm -rf "$t/aar/x" "$gen"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$gen"
res=(-S src/main/res)
pkgs=com.nj.wellsign.young.wellsignsdk:com.galvonex.todo.notice:com.galvonex.module.todo:com.galvonex.module.common:com.galvonex.common.ui:com.galvonex.yzj_trajectory:com.tencent
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    dest=$t/test-classes
    if [ -f "$t/aar/main/$name.aar" ]; then
        dest=$t/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
    [ -f "$dir/classes.jar" ] && (cd "$dest" && jar xf "$dir/classes.jar")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F "$t/resources.ap_"

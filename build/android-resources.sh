#!/usr/bin/env bash
# Puts the classes of every AAR dependency on the class paths and compiles the Android resources
# with aapt: R.java for the app and for each library package, and the binary resource apk that
# Robolectric loads (target/resources.ap_). Called by Maven in generate-sources: $1 = target dir,
# $2 = project dir.
set -euo pipefail
target=$1
base=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aars/unpacked

unpack() { # $1 = folder of AARs, $2 = class folder
    local aar name dir jar
    mkdir -p "$2"
    for aar in $(find "$1" -name '*.aar' 2>/dev/null | sort); do
        name=$(echo "${aar#$1/}" | tr '/' '_')
        dir=$unpacked/${name%.aar}
        [ -d "$dir" ] && continue
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar" && rm -f META-INF/*.SF META-INF/*.RSA META-INF/*.DSA); fi
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res=(-S "$base/src/main/res")
packages=com.google.android.exoplayer2
for dir in "$unpacked"/*/; do
    case "$dir" in *androidx_test_*) continue ;; esac
    # these two define attributes that androidx.core and androidx.coordinatorlayout define again
    case "$dir" in *com_android_support_support-compat_*|*com_android_support_coordinatorlayout_*) ;;
        *) if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;; esac
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$package
done
packages=$(echo "$packages" | tr ':' '\n' | grep . | sort -u | paste -sd:)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
out=$target/generated-sources/aapt
mkdir -p "$out"
aapt package -f -m --auto-add-overlay -J "$out" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"
# the app keeps its own Manifest.java
rm -f "$out/obsanor/vcamp/vkinny/Manifest.java"

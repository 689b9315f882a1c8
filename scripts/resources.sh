#!/usr/bin/env bash
# Makes R and the resource apk with Debian's aapt, as the Android build would: the app's resources
# with each AAR's resources merged in, and R for the app's package, for the packages its code
# reads R from, and for each AAR's package.
# Usage: resources.sh BASEDIR BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
base=$1 build=$2 framework=$3
packages=app.wechat:com.calralix.sdks.calralix
overlays=()
rm -rf "$build/aar-res"
for aar in "$build"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$build/aar-res/$name"
  mkdir -p "$out"
  unzip -o -q "$aar" 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
  [ -d "$out/res" ] || continue
  # aapt reads no <id/> element (it takes <item type="id"/>), and API 29 has no android:lStar
  find "$out/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
  overlays+=(-S "$out/res")
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)"
done
mkdir -p "$build/generated-sources/r"
aapt package -f -m -J "$build/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${overlays[@]}" --auto-add-overlay -A "$base/src/main/assets" \
  -I "$framework" -F "$build/resources.ap_" --extra-packages "$packages"

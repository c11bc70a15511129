#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (target/classes), builds R and the
# resource apk with aapt, and writes the test_config.properties through which Robolectric
# finds the app's manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; aars=$t/aars; gen=$t/generated-sources/r
mkdir -p $t/classes $t/test-classes/com/android/tools "$gen"
args=(); pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ "$a" -nt "$d" ] && rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
  # test libraries that Robolectric brings (androidx.test) go on the test class path only
  out=$t/classes; case "$a" in */androidx.test*) out=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F $t/resources.ap_ \
  --custom-package Com.valreto.soldelin --extra-packages "$extra"
root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_merged_assets=$root/src/main/assets
P

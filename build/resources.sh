#!/usr/bin/env bash
# Compiles src/main/res with every AAR's res (Debian's aapt against Debian's framework-res.apk): R.java
# for the app, io.solmetia.core and each library package into TARGET/generated-sources/r, the resources
# file TARGET/resources.ap_, and the test_config.properties through which Robolectric reads them.
set -euo pipefail
root=$1 target=$2 aars=$3
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$target/assets" "$target/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
packages=io.solmetia.core
for dir in "$aars"/*; do
  case $(basename "$dir") in androidx.*) continue ;; esac  # support-library era: androidx res would clash
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$packages" \
  --output-text-symbols "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=br.welvora.app
EOT
rm -f "$gen/br/welvora/app/Manifest.java"  # the project holds its own

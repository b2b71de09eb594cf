#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied into target/aar
# (their classes into target/classes), writes the manifest with the channel given as $1
# (the build property app.channel), then builds R and the linked resources with aapt,
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
sed "s/\${APP_CHANNEL_ID}/${1:-1}/" src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
extra=$(IFS=:; echo "${pkgs[*]}"):com.tellalia.txb.erge.setting:com.tellalia.pinying
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/generated-sources/r" \
  -M "$T/AndroidManifest.xml" -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$T/AndroidManifest.xml
android_custom_package=com.zendevio.erge
PROPS

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes where javac and the tests see them, and makes R,
# the resource apk and Robolectric's test_config.properties with Debian's aapt v1.
set -euo pipefail
base=$1; framework=$2
t=$base/target
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$base/src/main/assets"
res=(); pkgs=(cn.evvetia.blc.radio cn.evvetia.starlib.onlinedaisy cn.evvetia.starlib.onlinereader)

unpack() { # aar, classes dir
  local d=$t/aar-x/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$1" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt v1 refuses <id name=".."/> and a format on android: attrs in styleables
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      # declare every @+id/ of the layouts, so that an @id/ used before its @+id/ links
      local ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" | sed 's#@+id/##' | sort -u || true)
      local have=$(grep -rhoE 'type="id" name="[^"]+"' "$d/res" | sed -E 's#.*name="([^"]+)"#\1#' | sort -u || true)
      mkdir -p "$d/res/values"
      { echo '<resources>'; comm -23 <(echo "$ids") <(echo "$have") | grep . | sed 's#.*#<item type="id" name="&"/>#' || true; echo '</resources>'; } > "$d/res/values/gen_ids.xml"
    fi
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$2" >/dev/null
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2" >/dev/null; done
  return 0
}

for aar in "$t"/aar/*.aar; do
  unpack "$aar" "$t/classes"
  d=$t/aar-x/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$t"/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# aapt v1 refuses asset names outside ASCII (三国演义.txt), so jar adds the assets to the apk
(cd "$base/src/main" && jar ufM "$t/resources.ap_" assets)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=cn.evvetia.starlib.radiowork
PROPS

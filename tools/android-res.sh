#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the aars to target/aars, target/test-aars.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")/.."; B=$PWD; T=$B/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for x in aapt unzip; do command -v $x >/dev/null || { echo "missing $x: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "missing $FW: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/aapt" "$T/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/aapt"
RES=(-S "$B/src/main/res"); PKGS=()    # the first -S wins on duplicates: app resources override libraries'
for f in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar); unzip -qq -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qq -o "$j" -d "$T/classes"; fi; done
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  # aapt v1 vs aar resources: <id name=".."/> -> <item type="id">; drop format= on android: attrs in styleables
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' {} +
  if [ -s "$d/R.txt" ]; then   # layouts use @id/x before @+id/x: declare all ids of the library's R.txt up front
    mkdir -p "$d/res/values"
    { echo '<resources>'; awk '$1=="int" && $2=="id" {print "<item type=\"id\" name=\""$3"\"/>"}' "$d/R.txt"; echo '</resources>'; } > "$d/res/values/aapt_ids.xml"
  fi
  RES+=(-S "$d/res")
done
for f in "$T"/test-aars/*.aar; do   # Robolectric's own aar deps: classes only, onto the test classpath
  [ -e "$f" ] || continue; d=$T/aar/test-$(basename "$f" .aar)
  unzip -qq -o "$f" classes.jar -d "$d"; unzip -qq -o "$d/classes.jar" -d "$T/test-classes"
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"    # only *.version, MANIFEST.MF, kotlin_module files
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --non-constant-id -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/aapt/resources.ap_"
printf '%s\n' "android_merged_manifest=$B/src/main/AndroidManifest.xml" "android_resource_apk=$T/aapt/resources.ap_" \
  "android_custom_package=com.taltaro.paymastervirtual" > "$T/test-classes/com/android/tools/test_config.properties"

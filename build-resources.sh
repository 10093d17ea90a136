#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), runs Debian's aapt over the app's and the libraries' resources to make R for
# every package and the resources file, and writes the config that Robolectric reads.
# Usage: build-resources.sh <target dir> <generated R dir>
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
gen=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
rm -rf "$target/aar-unpacked"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 refuses what aapt2 takes in library resources: a format on an android: attr of a
    # declare-styleable, <id name=""/>, and @id/ pointing at an id declared further down.
    find "$dir/res" -name '*.xml' -print0 | xargs -0 sed -i -E \
      -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' \
      -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g'
    find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
    res_args+=(-S "$dir/res")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.milera.walletspasswordfreeversion
EOF

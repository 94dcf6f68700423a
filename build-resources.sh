#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied to target/aar/<scope>.
# Puts each AAR's classes on the class path (test-scope ones on the test class path only),
# then compiles the manifest and all resources with aapt into target/resources.ap_ (read by
# Robolectric) and R for this package and each AAR's package.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir="$t/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  out="$t/classes"
  [ "$scope" = test ] && out="$t/test-classes"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

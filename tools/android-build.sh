#!/usr/bin/env bash
# The Android steps of the build, run by Maven in generate-sources: Maven puts no AAR on a class
# path and has no resource compiler. This unpacks each AAR's classes into target/classes (test AARs
# into target/test-classes), links the app's and the libraries' resources with Debian's aapt into
# target/app.ap_, writes R.java for the app and a small R for every library package, and tells
# Robolectric where the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
out=$t/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.pelribex.keepclean

rm -rf "$t/aar/unpacked" "$out"
mkdir -p "$t/aar/unpacked" "$out" "$t/classes" "$t/test-classes"

res_args=()
packages=()

unpack() { # aar, folder for its classes
  local dir=$t/aar/unpacked/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not read three forms that aapt2 accepts
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}

for aar in "$t"/aar/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -J "$out" -F "$t/app.ap_"

# The app's R classes are opened so that each library's R can extend them: library bytecode reads
# its ids through its own R, while the app's ids stay constants.
app_r=$out/${app_package//.//}/R.java
sed -i 's/public static final class /public static class /' "$app_r"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$app_r")
for package in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$package" = "$app_package" ] && continue
  dir=$out/${package//.//}
  mkdir -p "$dir"
  {
    echo "package $package;"
    echo "public final class R {"
    for kind in $kinds; do echo "  public static final class $kind extends $app_package.R.$kind {}"; done
    echo "}"
  } > "$dir/R.java"
done

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=$app_package
EOF

#!/usr/bin/env bash
# Makes R.java and the resource package with aapt, from src/main/res and the AARs' res folders,
# and puts the AARs' classes on the class path (target/classes).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools src/main/res
res=(-S src/main/res); pkgs=()
# uCrop 2.2.0 is built on the support library (AppCompatActivity, Toolbar): jetifier rewrites its classes and layouts to androidx
for a in target/aar/ucrop-*.aar target/aar-test/ucrop-*.aar; do java -cp 'target/jetifier/*' build/Jetify.java "$a" target/ucrop-androidx.aar && mv target/ucrop-androidx.aar "$a"; done
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")" classes.jar 'libs/*' AndroidManifest.xml "res/*" 2>/dev/null || true)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd target/classes && unzip -qo "$OLDPWD/$j" -x 'META-INF/*' 2>/dev/null || true)
  done
  [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/values.xml
  # Android 10's aapt wants an id defined (@+id) before a layout refers to it
  for l in "$d"/res/layout*/*.xml; do [ -f "$l" ] && sed -i 's#"@id/#"@+id/#g' "$l"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in target/aar-test/*.aar; do
  unzip -p "$a" classes.jar > target/test-lib.jar && (cd target/test-classes && unzip -qo ../test-lib.jar -x 'META-INF/*')
done
# R classes the code names for libraries whose resources are the app's own here (stand-ins in stubs/,
# and androidx.media's ids, which the code reads as androidx.media.R.id.*)
pkgs+=(com.mobile.auth com.xiaoe.shop.webcore androidx.media)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
[ -d target/pdfjs ] && assets+=(-A target/pdfjs)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/resources.ap_
android_custom_package=net.syrivik.mima96
P

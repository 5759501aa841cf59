#!/bin/bash
# Unpacks the Android libraries (AAR) that Maven copied to target/aars: their classes go to
# target/classes, their resources join the app's. Then Debian's aapt writes R for the app and
# for each library package, and the resource package (.ap_) that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/test-classes/com/android/tools
RES=(-S src/main/res)
[ -d stubs/res ] && RES+=(-S stubs/res)
PKGS=com.ElreVan.Api
[ -f stubs/packages.txt ] && PKGS="$PKGS:$(paste -sd: stubs/packages.txt)"
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: nothing but META-INF in the jar
      if [ -f "$jar" ]; then unzip -qqo "$jar" -x "META-INF/*" -d $T/classes 2>/dev/null || [ $? -eq 11 ]; fi
    done
    # aapt (v1) knows the platform up to API 29 and reads neither <id> tags nor new formats of platform attributes
    [ -d "$dir/res" ] && find "$dir/res" -maxdepth 1 -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # the old support library's resources are the same as androidx's, in other formats: its R takes androidx's
    case $pkg in android.support.*) ;; *) RES+=(-S "$dir/res") ;; esac
    PKGS="$PKGS:$pkg"
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/r.tmp; mkdir -p $T/r.tmp
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/r.tmp -M src/main/AndroidManifest.xml \
  "${RES[@]}" "${ASSETS[@]}" -I $FRAMEWORK --extra-packages "$PKGS" -F $T/app.ap_.tmp 2>&1 \
  | { grep -v 'nothing matches overlay file' || true; }
[ "${PIPESTATUS[0]}" = 0 ]
# replaced only when aapt succeeds, so that a failed run leaves the last good R in place
mkdir -p $T/generated-sources; rm -rf $T/generated-sources/r; mv $T/r.tmp $T/generated-sources/r; mv $T/app.ap_.tmp $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.BraroTra.ZWCAD
PROPS

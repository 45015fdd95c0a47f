#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied
# the AARs into target/aar/main and target/aar/test.
#   1. explode every AAR; its classes.jar (+ libs/*.jar) go into target/classes (main AARs)
#      or target/test-classes (test AARs), so javac, the Room processor and surefire see them;
#   2. make the AAR resources acceptable to aapt v1 (they are written for aapt2);
#   3. one aapt v1 run: R.java for the app and for every library package that has resources,
#      plus the binary resource apk (target/resources.ap_);
#   4. com/android/tools/test_config.properties for Robolectric's binary resource mode.
# usage: aar.sh BASEDIR BUILDDIR APP_PACKAGE FRAMEWORK_RES_APK JAR_TOOL
set -euo pipefail
BASE=$1 BUILD=$2 PKG=$3 FRAMEWORK=$4 JAR=$5
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

X="$BUILD/aar-x"            # exploded AARs
GEN="$BUILD/generated-sources/aapt"
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$BUILD/classes" "$BUILD/test-classes/com/android/tools"

# unzip is much faster than one JVM per archive; jar (always in the JDK) is the fallback
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && "$JAR" xf "$1"); }; fi

RES=() PKGS=()
explode() {   # $1 = folder of .aar files, $2 = where their classes go
  local aar d j
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d="$X/$(basename "$aar" .aar)"; mkdir -p "$d"
    x "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && x "$j" "$2"
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then   # non-empty res only
      RES+=(-S "$d/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
}
explode "$BUILD/aar/main" "$BUILD/classes"
explode "$BUILD/aar/test" "$BUILD/test-classes"
rm -f "$BUILD/classes/META-INF/MANIFEST.MF" "$BUILD/test-classes/META-INF/MANIFEST.MF"

# aapt2-only syntax that aapt v1 rejects:
#  - <id name="x"/>                        -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/>  -> <attr name="android:x"/> (v1: "already defined")
#  - <attr name="android:lStar"/> (API 31, androidx.core >= 1.7) is not in API 29's
#    framework-res: drop it here and alias the R field below.
for f in "$X"/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  perl -0pi -e '
    s/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/<attr name="$1"/g;
    s/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/<attr name="$1"/g;
    s/[ \t]*<attr name="android:lStar"\s*\/>[ \t]*\n?//g;' "$f"
done

# Assets: src/main/assets plus website4.zip, the PC companion page zipped from src/main/web4
# (its files at the zip root, as MiniServer serves the folder it unzips into).
rm -rf "$BUILD/assets"; mkdir -p "$BUILD/assets"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$BUILD/assets/"
[ -d "$BASE/src/main/web4" ] && "$JAR" cfM "$BUILD/assets/website4.zip" -C "$BASE/src/main/web4" .
ASSETS=(-A "$BUILD/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# App res first: with several -S the first definition wins; libraries are overlays.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  --custom-package "$PKG" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$BUILD/resources.ap_"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to the app-namespace
# lStar index (same TypedArray, so hasValue() stays in bounds).
# Also drop aapt's javadoc: ~29 R.java of 26k lines each otherwise slow javac down.
find "$GEN" -name R.java -exec perl -0pi -e \
  's#/\*\*.*?\*/\n?##gs; s/^(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\d+);/$&\n$1public static final int ColorStateListItem_android_lStar = $2;/m' {} +

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$PKG
EOF
echo "aar.sh: ${#PKGS[@]} library packages with resources; R for $PKG + extra; $BUILD/resources.ap_"

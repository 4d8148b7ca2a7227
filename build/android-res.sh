#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources (see ../pom.xml). Environment:
#   BUILD_DIR, SRC_ROOT, SRC_LIST (one path a line, relative to SRC_ROOT; # starts a comment),
#   SRC_LIST_MODE (exclude: all of SRC_ROOT less the listed paths; include: only the listed paths),
#   MANIFEST, RES_DIR, ASSETS_DIR, APP_PACKAGE, FRAMEWORK_RES.
# It writes BUILD_DIR/included-src (the sources compiled), unpacks the AARs, puts their classes on the
# class paths, links the resources with Debian's aapt (resources.ap_ and R), and writes the
# test_config.properties that tells Robolectric where the resource package is.
set -euo pipefail
B=$BUILD_DIR

if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "missing $FRAMEWORK_RES: apt-get install -y aapt android-framework-res unzip" >&2; exit 1
fi

# 1. The sources in the build.
rm -rf "$B/included-src"; mkdir -p "$B/included-src"
paths() { sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$SRC_LIST" | grep -v '^$' || true; }
if [ "$SRC_LIST_MODE" = include ]; then
  (cd "$SRC_ROOT" && paths | while read -r p; do cp -r --parents "$p" "$B/included-src/"; done)
else
  cp -r "$SRC_ROOT/." "$B/included-src/"
  paths | while read -r p; do
    [ -e "$SRC_ROOT/$p" ] || { echo "excluded path not found: $p" >&2; exit 1; }
    rm -rf "${B:?}/included-src/$p"
  done
fi

# 2. The AARs, unpacked; their jars go first on the class paths.
for kind in main test; do
  rm -rf "$B/aar/$kind"; mkdir -p "$B/aar/$kind"
  dest=$B/classes; [ $kind = test ] && dest=$B/test-classes
  mkdir -p "$dest"
  for f in "$B/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d="$B/aar/$kind/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
  done
done

# 3. aapt1 can't read some of what aapt2 accepts: patch the unpacked library resources.
L=$B/aar/main
rm -rf "$L"/*/res/*-v3[0-9] "$L"/*/res/*-v3[0-9]-*
find "$L" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
  s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
  s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)}{$1$2}g;
  s{(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
  s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;'
find "$L" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{\s+android:lStar="[^"]*"}{}g'
find "$L" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

# 4. aapt: the resource package and R for the app and for each library package.
args=(-S "$RES_DIR"); pkgs=()
for d in "$L"/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  p=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PACKAGE" | paste -sd: -)
[ -d "$ASSETS_DIR" ] && args+=(-A "$ASSETS_DIR")
R=$B/generated-sources/r
rm -rf "$R"; mkdir -p "$R"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${args[@]}" --extra-packages "$extra" -J "$R" -F "$B/resources.ap_"

# The app's R classes are made open; each library's R becomes a skeleton whose classes extend them,
# so library bytecode resolves its fields through the app's R.
appR=$R/${APP_PACKAGE//.//}/R.java
perl -pi -e 's/public static final class (\w+)/public static class $1/' "$appR"
classes=$(perl -ne 'print "$1\n" if /public static class (\w+)/' "$appR")
for p in ${extra//:/ }; do
  f=$R/${p//.//}/R.java
  { echo "package $p;"; echo "public final class R {"
    for c in $classes; do echo "  public static final class $c extends $APP_PACKAGE.R.$c {}"; done
    echo "}"; } > "$f"
done

# 5. Robolectric reads the resource package from the test class path.
mkdir -p "$B/test-classes/com/android/tools"
echo "android_resource_apk=$B/resources.ap_" > "$B/test-classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin (generate-resources):
#  1. unpack each AAR that maven-dependency-plugin copied to target/aars,
#  2. put its classes.jar (and libs/*.jar) into target/classes, so javac, kotlinc and surefire see them,
#  3. make its res/ readable by aapt 1 (see the sed lines),
#  4. aapt: R.java for the app package and for every library package that has an R.txt,
#     and target/resources.ap_ (resources.arsc + compiled XML + binary manifest) for Robolectric,
#  5. compile the R classes into target/classes (kotlinc then sees them as classes, not as 30 MB of source).
# Usage: android-res.sh <basedir> <build dir> <app package> <java.home>
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3; JHOME=$4
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }

AARS=$OUT/aars            # the .aar files (dependency:copy-dependencies, prependGroupId)
X=$OUT/aar                # one folder per AAR
GEN=$OUT/generated-sources/r
rm -rf "$X" "$GEN" "$OUT/r-classes"; mkdir -p "$X" "$GEN" "$OUT/classes" "$OUT/r-classes"

res_dirs=(); pkgs=()
# material and appcompat override resources of the libraries below them: aapt takes the first -S
# that has a resource, so list the higher-level libraries first.
order() { ls "$AARS"/*.aar | awk '{p=5} /material/{p=1} /appcompat/{p=2} /constraintlayout|recyclerview|coordinatorlayout|transition|viewpager2/{p=3} /androidx\.core\.core-/{p=6} {print p" "$0}' | sort -k1,1n -k2 | cut -d' ' -f2-; }
for aar in $(order); do
  name=$(basename "$aar" .aar)
  d=$X/$name; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' 2>/dev/null || true
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$OUT/classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true
  done
  if [ -d "$d/res" ]; then
    # aapt 1 reads no <id name=".."/> shorthand, no format= on a re-declared android: attr,
    # no fraction (30%) in a <dimen>, no attr that is declared nowhere with a format (roundedimageview)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="\([^"]*\)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
      -e '/name="android:/s/ format="[^"]*"//' \
      -e 's#<attr name="riv_corner_radius"/>#<attr name="riv_corner_radius" format="dimension"/>#g' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\?\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    # android:lStar (API 31) is unknown to the API-29 framework-res (core >= 1.7, material >= 1.9):
    # keep the R.styleable.ColorStateListItem_android_lStar field that core's code reads by
    # declaring a plain app attr of that name, and drop the attribute where XML sets it
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$d/res" -name '*.xml' -exec sed -i 's# android:lStar="[^"]*"##g' {} +
    # aapt 1 knows no <macro> (material >= 1.10): expand them
    if grep -rqs '<macro ' "$d/res"; then python3 "$BASE/build-tools/expand-macros.py" "$d/res"; fi
    # aapt 1 wants an id declared before a layout refers to it: make every @id/ an @+id/
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_dirs+=("$d/res")
  fi
  # a library whose code uses its own R has a non-empty R.txt
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
S=(-S "$BASE/src/main/res")
for r in "${res_dirs[@]}"; do S+=(-S "$r"); done
extra=$(IFS=:; echo "${pkgs[*]}")
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"   # no library manifest merged in
A=(); [ -d "$BASE/src/main/assets" ] && A=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch --max-res-version 29 \
  -M "$OUT/AndroidManifest.xml" -I "$FRAMEWORK" "${S[@]}" "${A[@]}" \
  -J "$GEN" --custom-package "$APP_PKG" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
find "$GEN" -name R.java > "$OUT/r-sources.txt"
"$JHOME/bin/javac" -nowarn -encoding UTF-8 --release 17 -d "$OUT/r-classes" @"$OUT/r-sources.txt"
cp -r "$OUT/r-classes/." "$OUT/classes/"
echo "android-res: ${#res_dirs[@]} AAR res folders, R for $APP_PKG + ${#pkgs[@]} library packages"

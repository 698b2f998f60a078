#!/usr/bin/env bash
# Lays out the sources that the build compiles: src/main/java and stubs/src, less the files named
# in the exclusion list (one path under src/main/java a line; a folder takes all below it; # comments).
# The profile -Pall passes an empty list, so that every remaining compile error shows.
# Usage: sources.sh <basedir> <build dir> <exclusion list>
set -euo pipefail
BASE=$1; OUT=$2; LIST=$3
SRC=$OUT/src-main
rm -rf "$SRC"; mkdir -p "$SRC"
cp -r "$BASE/src/main/java/." "$SRC/"
[ -d "$BASE/stubs/src" ] && cp -r "$BASE/stubs/src/." "$SRC/"
n=0
if [ -f "$LIST" ]; then
  while IFS= read -r p; do
    p=${p%%#*}; p=$(echo "$p" | xargs)
    [ -n "$p" ] || continue
    rm -rf "$SRC/$p"; n=$((n+1))
  done < "$LIST"
fi
echo "sources: $(find "$SRC" -name '*.kt' -o -name '*.java' | wc -l) files, $n exclusion entries"

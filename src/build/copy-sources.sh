#!/usr/bin/env bash
# Called by exec-maven-plugin (phase generate-sources): copies src/main/java into target/src-main less the
# files named in src/build/excluded-sources.txt (the sources that do not compile yet; README lists them).
# kotlin-maven-plugin has no excludes, so both compilers read the copy.
set -euo pipefail
SRC=$1; OUT=$2; LIST=$3
rm -rf "$OUT"; mkdir -p "$OUT"; cp -r "$SRC"/. "$OUT"/
while IFS= read -r f; do
  f=${f%%#*}; f=$(echo "$f" | xargs)
  if [ -n "$f" ]; then rm -rf "${OUT:?}/$f"; fi
done < "$LIST"

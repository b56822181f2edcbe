#!/usr/bin/env bash
# Called by exec-maven-plugin (phase generate-sources). Needs: aapt, android-framework-res, unzip.
#  1. unpack every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. put their classes.jar (+ libs/*.jar) on the class path: main ones into target/classes,
#     test ones into target/test-classes (Maven puts no AAR on a class path itself)
#  3. aapt: R.java for the app package and every AAR package, and a resources apk for Robolectric
set -euo pipefail

TARGET=$1; MANIFEST=$2; APP_RES=$3; FRAMEWORK=$4; AAPT=$5; R_DIR=$6; RES_APK=$7; APP_ASSETS=$8

MAIN_AARS=()          # unpacked main AAR dirs, in a stable order

unpack_all() {        # $1 = main|test, $2 = class output dir
  local kind=$1 classes=$2 aar rel dir marker
  [ -d "$TARGET/aar-files/$kind" ] || return 0
  mkdir -p "$classes/.aar-unpacked"
  while IFS= read -r aar; do
    rel=${aar#$TARGET/aar-files/$kind/}; rel=${rel%.aar}
    dir="$TARGET/aars/$kind/$rel"
    marker="$classes/.aar-unpacked/${rel//\//_}"
    # incremental: unpack again only when the AAR changed or an output was removed
    if [ ! -f "$marker" ] || [ ! -d "$dir" ] || [ "$aar" -nt "$marker" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # an empty jar (Bugly ships its classes in libs/) is skipped
        if [ -f "$j" ] && unzip -Z1 "$j" >/dev/null 2>&1; then unzip -qq -o "$j" -d "$classes" -x 'META-INF/MANIFEST.MF'; fi
      done
      touch "$marker"
    fi
    if [ "$kind" = main ]; then MAIN_AARS+=("$dir"); fi
  done < <(find "$TARGET/aar-files/$kind" -name '*.aar' | sort)
}
unpack_all main "$TARGET/classes"
unpack_all test "$TARGET/test-classes"

# resource dirs and packages of the (main) AARs
RES_ARGS=(-S "$APP_RES")
PKGS=()
for d in ${MAIN_AARS[@]+"${MAIN_AARS[@]}"}; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  # an R class is needed only for libraries that use resources: an AAR's R.txt lists them (empty = none)
  if [ -n "$p" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then PKGS+=("$p"); fi
done
EXTRA=$(printf '%s\n' ${PKGS[@]+"${PKGS[@]}"} | sort -u | paste -sd: -)

ASSET_ARGS=()
if [ -d "$APP_ASSETS" ]; then ASSET_ARGS+=(-A "$APP_ASSETS"); fi

rm -rf "$R_DIR"; mkdir -p "$R_DIR" "$(dirname "$RES_APK")"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$R_DIR" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$RES_APK"
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, extra packages: ${EXTRA:-none}"

#!/usr/bin/env bash
# Compile app + AAR resources with Debian's aapt (v1) into resources.ap_ and R.java.
# usage: build-res.sh <dir-of-unpacked-aars> <out.ap_> <R-java-dir>
set -euo pipefail
AARS=$1; APK=$2; RDIR=$3
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

res_args=(-S "$BASE/src/main/res")   # app first: leftmost wins
pkgs=()
declare -A seen=()
for d in "$AARS"/*/; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "${d%/}/res")
  fi
  if [ -n "$p" ] && [ -z "${seen[$p]:-}" ]; then seen[$p]=1; pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$RDIR"; mkdir -p "$RDIR" "$(dirname "$APK")"
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$RDIR" -F "$APK"

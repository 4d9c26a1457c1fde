#!/usr/bin/env bash
# Compiles Android resources with Debian's aapt (apt-get install aapt android-framework-res).
# Usage: aapt-package.sh <project basedir> <build directory> <app package>
# Outputs: <build>/generated-sources/r/**/R.java (app package + one R per AAR package)
#          <build>/resources.ap_ (binary resources apk for Robolectric)
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
AAR_DIR="$OUT/aar"
GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
args=(package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml"
      -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$OUT/resources.ap_")
# First -S wins: the app's own resources, then the libraries' (as overlays).
[ -d "$BASE/src/main/res" ] && args+=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
pkgs=""
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then
      case ":$pkgs:" in *":$p:"*) ;; *) pkgs="${pkgs:+$pkgs:}$p";; esac
    fi
  fi
done
[ -n "$pkgs" ] && args+=(--extra-packages "$pkgs")
exec aapt "${args[@]}"

#!/usr/bin/env bash
# Generates Java from src/main/aidl/**/*.aidl with Debian's aidl (apt-get install aidl).
# Usage: aidl-gen.sh <project basedir> <build directory>
set -euo pipefail
SRC="$1/src/main/aidl"; GEN="$2/generated-sources/aidl"
rm -rf "$GEN"; mkdir -p "$GEN"
[ -d "$SRC" ] || exit 0
find "$SRC" -name '*.aidl' | sort | while read -r f; do
  if grep -q -E '^\s*(oneway\s+)?interface\s' "$f"; then
    aidl --lang=java -I"$SRC" -o"$GEN" "$f"
  fi
done

#!/usr/bin/env bash
# Unpacks every *.aar in <from dir> (copied there by maven-dependency-plugin:copy-dependencies)
# into <to dir>/<groupId>.<artifactId>/ (classes.jar, libs/, res/, AndroidManifest.xml ...).
# maven-dependency-plugin's unpack goals cannot do this: plexus-archiver has no 'aar' unarchiver.
# Usage: unpack-aars.sh <from dir> <to dir>
set -euo pipefail
FROM=$1; TO=$2
mkdir -p "$TO"
shopt -s nullglob
for a in "$FROM"/*.aar; do
  dest="$TO/$(basename "$a" .aar)"
  if [ ! -f "$dest/.unpacked" ] || [ "$a" -nt "$dest/.unpacked" ]; then
    rm -rf "$dest"; mkdir -p "$dest"
    (cd "$dest" && jar xf "$a")
    touch "$dest/.unpacked"
  fi
done

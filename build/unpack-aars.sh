#!/usr/bin/env bash
# Unpacks each AAR that build/libraries copied to TARGET/aar: its classes.jar and libs/*.jar go into
# TARGET/classes (this module's jar), its res/ and manifest stay in TARGET/aars/NAME for aapt.
set -euo pipefail
target=$1
rm -rf "$target/aars"
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$target/classes"; fi
  done
done

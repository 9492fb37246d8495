#!/usr/bin/env bash
# usage: native.sh <stubs/native dir> <out dir> <JDK home>
# Builds each stubs/native/<lib>/*.c into <out dir>/lib<lib>.so with gcc, for System.loadLibrary("<lib>")
# (the out dir is on java.library.path in the tests and the start), and each stubs/native/exec/<name>.c into the
# program <out dir>/lib<name>.so (the tests and the start make the out dir the app's nativeLibraryDir).
set -euo pipefail
SRC=$1; OUT=$2; JDK=$3
mkdir -p "$OUT"
[ -d "$SRC" ] || exit 0
for dir in "$SRC"/*/; do
  lib=$(basename "$dir")
  [ "$lib" = exec ] && continue
  ls "$dir"*.c >/dev/null 2>&1 || continue
  gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/lib$lib.so" "$dir"*.c -lm
done
for prog in "$SRC"/exec/*.c; do
  [ -e "$prog" ] || continue
  gcc -O2 -Wall -o "$OUT/lib$(basename "$prog" .c).so" "$prog"
done

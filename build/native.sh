#!/usr/bin/env bash
# Run by the build (generate-sources): compiles the stand-in native codec in stubs/native with gcc
# for the machine it runs on into <targetDir>/native/libtelleto-str.so and libdcalc.so, which tests
# and the start find through -Djava.library.path=<targetDir>/native.
# Usage: build/native.sh <targetDir>
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
src="$root/stubs/native"
out="$target/native"
# The JDK that has javac holds the JNI headers.
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$out"
build() {
  local lib="$1"; shift
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$@"
}
build telleto-str "$src/codec.c" "$src/telleto_str.c"
build dcalc "$src/codec.c" "$src/dcalc.c"

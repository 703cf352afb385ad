#!/usr/bin/env bash
# Builds the stand-in libReqCodec (ReqCodec.c) for the JVM that runs the build: build.sh <java.home> <output dir>
set -euo pipefail
JAVA_HOME_DIR="$1"
OUT="$2"
INCLUDE="$JAVA_HOME_DIR/include"
[ -f "$INCLUDE/jni.h" ] || INCLUDE="$JAVA_HOME_DIR/../include"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$INCLUDE" -I"$INCLUDE/linux" \
    "$(dirname "$0")/ReqCodec.c" -o "$OUT/libReqCodec.so"

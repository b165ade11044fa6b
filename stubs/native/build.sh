#!/bin/sh
# Builds the stand-ins for the board's native libraries:
#     build.sh <java home> <output directory>
set -e
cd "$(dirname "$0")"
out="$2"
mkdir -p "$out"
cc="gcc -shared -fPIC -O2 -Wall -I$1/include -I$1/include/linux"
$cc -o "$out/libjniusb.so" jniusb.c xcpjni.c -lpthread
$cc -o "$out/libjniusbext.so" jniusbext.c xcpjni.c -lpthread
$cc -o "$out/libjni_event.so" jni_event.c xcpjni.c
$cc -o "$out/libjni_logmgr.so" jni_logmgr.c xcpjni.c -lpthread
$cc -o "$out/libjni_rsc.so" jni_rsc.c xcpjni.c

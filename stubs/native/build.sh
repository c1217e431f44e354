#!/bin/sh
# Builds the native stand-ins into $1 (the folder on java.library.path) against the JNI headers
# of the JDK at $2. FraunhoferAAC, rtmp and ffmpeg are empty libraries; videoLive is the encoder
# and pusher stand-in (videoLive.c).
set -e
out=$1
jdk=$2
mkdir -p "$out"
here=$(dirname "$0")
inc="-I$jdk/include -I$jdk/include/linux"
for lib in FraunhoferAAC rtmp ffmpeg; do
	gcc -shared -fPIC -o "$out/lib$lib.so" "$here/empty.c"
done
gcc -shared -fPIC -Wall $inc -o "$out/libvideoLive.so" "$here/videoLive.c" -lpthread

#!/usr/bin/env bash
# Developer check: compiles the whole tree (app, stubs, library sources) into a private temp dir with javac
# and prints its errors. It writes nothing in the work tree, so it can run beside a Maven build.
cd "$(dirname "$0")/.."
C=/tmp/check-cache
out=$(mktemp -d)
cp=$(cat /tmp/cp.txt)
[ -n "${CHECK_PRINT_CP:-}" ] && echo "CLASSPATH: $out:$cp"
find src/main/java stubs/libs/java stubs/server/java src/test/java $C/ptr/src $C/ptrR -name '*.java' 2>/dev/null \
	| grep -v PullToRefreshWebView > $out/files.txt
javac -nowarn -Xmaxerrs 10000 -encoding UTF-8 -d $out -cp "$cp" @$out/files.txt 2>&1 | grep -v "^Note:"
echo "check: classes in $out"

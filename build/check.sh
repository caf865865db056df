#!/usr/bin/env bash
# Developer check: compiles the whole tree (app, stubs, tests) into a private temp dir with javac and prints
# its errors; it writes nothing in the work tree, so it can run beside a Maven build. Needs one `mvn test-compile`
# first (for target/ptr, the PhotoView classes in target/photoview and the library's R).
cd "$(dirname "$0")/.."
out=$(mktemp -d)
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
cp=$(cat target/cp.txt):target/photoview/classes.jar
[ -n "${CHECK_PRINT_CP:-}" ] && echo "CLASSPATH: $out:$cp"
find src/main/java stubs/libs/java stubs/server/java src/test/java target/ptr/src target/generated-sources/r -name '*.java' \
	| grep -v PullToRefreshWebView > $out/files.txt
javac -nowarn -Xmaxerrs 10000 -encoding UTF-8 -d $out -cp "$cp" @$out/files.txt 2>&1 | grep -v "^Note:"
echo "check: classes in $out"

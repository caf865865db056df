#!/usr/bin/env bash
# Build step (run by the pom in generate-resources): packages src/main/res, the pull-to-refresh library's res and
# the assets with Debian's aapt, keeping R.java's ids, and writes the library's R class.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf target/res-gen target/generated-sources/r
mkdir -p target/res-gen/values target/generated-sources/r
java build/ResIds.java src/main/java/com/dravitix/player/R.java target/res-gen/values/public.xml src/main/res target/ptr/res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S target/res-gen -S src/main/res -S target/ptr/res \
	-A src/main/assets -I "$FRAMEWORK" -F target/dravitix.ap_ \
	-J target/generated-sources/r --extra-packages com.handmark.pulltorefresh.library
rm target/generated-sources/r/com/dravitix/player/R.java

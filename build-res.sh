#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes into
# target/classes, the test-only ones into target/test-classes) and builds R and the resource
# package target/resources.ap_ with Debian's aapt. $1 is the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=()
n=0
unpack() { # $1 list of AAR paths, $2 folder for their classes
	local aar d jar
	for aar in $(tr ':' ' ' < "$1"); do
		n=$((n + 1)); d="$T/aar/$n"
		unzip -qo "$aar" -d "$d"
		for jar in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$2"
		done
		[ -d "$d/res" ] && RES+=(-S "$d/res")
	done
	return 0
}
unpack "$T/aars-main.txt" "$T/classes"
unpack "$T/aars-test.txt" "$T/test-classes"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
	-S src/main/res "${RES[@]}" -A src/main/assets -J "$T/generated-sources/r" \
	--extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat \
	-F "$T/resources.ap_"

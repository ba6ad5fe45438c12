#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries that Maven copied to
# target/aars, puts their classes on the class path (target/classes), and runs Debian's aapt over
# the app's and the libraries' resources. It writes R.java for the app and each library package
# (target/generated-sources/r) and the resource package that Robolectric loads (target/resources.ap_).
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r
ress=() pkgs=()
for aar in $t/aars/*.aar; do
	d=$t/aar/$(basename "$aar" .aar)
	if [ ! -f "$d/.done" ]; then
		rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
		for jar in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qq -o "$jar" -d $t/classes -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
		done
		if [ -d "$d/res" ]; then
			# Debian's aapt v1 rejects a few newer forms; rewrite them in the unpacked copy only.
			find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
				-e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
				-e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
				-e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
			find "$d/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
		fi
		touch "$d/.done"
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		ress+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
	-M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" -A src/main/assets \
	-I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

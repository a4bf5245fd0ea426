#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs are copied into target/aar:
# unpacks each, puts each AAR's classes on the class path (test-only AARs on the test class path), makes R
# and the resource package with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
res=(-S src/main/res)
pkgs=
for a in "$T"/aar/*.aar; do
	d=${a%.aar}
	rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
	case "$d" in
		*/monitor|*/espresso-idling-resource) out=$T/test-aar ;;
		*) out=$T/classes
		   [ -d "$d/res" ] && res+=(-S "$d/res")
		   pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1) ;;
	esac
	mkdir -p "$out"
	[ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
done
mkdir -p "$T/generated-sources/r" "$T/test-aar/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${pkgs#:}"
cat > "$T/test-aar/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quanovik.gbr
PROPS

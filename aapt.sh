#!/bin/sh
# Makes R and the packaged resources with Debian's aapt (called by the pom in generate-sources).
# $1: target folder. The AARs were copied by the dependency plugin into $1/aar-files.
set -e
T="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r"
RES=""
for f in "$T"/aar-files/*.aar; do
	n=$(basename "$f" .aar)
	d="$T/aars/$n"
	if [ ! -d "$d" ]; then
		mkdir -p "$d"
		(cd "$d" && unzip -qo "$f" 'classes.jar' 'res/*' 2>/dev/null || true)
		# the AAR's classes onto the class path
		[ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
		# Debian's aapt (Android 10) rejects <id name=".."/> tags and android:lStar
		if [ -d "$d/res" ]; then
			find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
		fi
	fi
done
# the androidx packages whose R classes the AAR classes use
for n in core fragment drawerlayout activity customview lifecycle-runtime lifecycle-viewmodel savedstate; do
	if [ -d "$T/aars/$n/res" ]; then RES="$RES -S $T/aars/$n/res"; fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
	-M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
	-I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
	--extra-packages androidx.core:androidx.fragment:androidx.drawerlayout:androidx.activity:androidx.customview:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate

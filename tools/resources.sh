#!/bin/bash
# Run by Maven in generate-sources: unpacks the aar dependencies, builds R and the resource apk with
# aapt, writes Robolectric's test_config.properties, and makes the key and trust stores with which the
# OCR stand-in server (stubs/) answers HTTPS on this machine.
set -e
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
S=""; X=""
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -oq "$a" -d "$d"
  dest=target/classes; case $a in *monitor*|*espresso*) dest=target/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -oq "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S="$S -S $d/res"; X="$X:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $S ${X:+--extra-packages ${X#:}} --custom-package com.dorrobex.sdk.moduleAmap \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
if [ ! -f target/ocr-trust.p12 ]; then
  keytool -genkeypair -alias ocr -keyalg RSA -keysize 2048 -validity 3650 -dname CN=dm-51.data.aliyun.com \
    -ext SAN=dns:dm-51.data.aliyun.com,dns:dm-58.data.aliyun.com -storetype PKCS12 \
    -keystore target/ocr-key.p12 -storepass changeit -keypass changeit
  keytool -exportcert -alias ocr -keystore target/ocr-key.p12 -storepass changeit -file target/ocr.cer
  keytool -importcert -noprompt -alias ocr -file target/ocr.cer -storetype PKCS12 \
    -keystore target/ocr-trust.p12 -storepass changeit
fi

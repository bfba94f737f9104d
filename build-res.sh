#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aar (main) and target/aar-test (test). Puts AAR classes on the class paths,
# compiles resources with aapt (R.java for app + every library package, resource APK),
# and writes Robolectric's test_config.properties.
set -eu
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=""; PKGS=""
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d $d/res ]; then
    # aapt1 vs aapt2-era values: <id name=x/> -> <item type="id">, no format= on android: attrs,
    # a percentage <dimen> -> a fraction-format dimen item
    find $d/res -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # aapt1 can't forward-reference ids declared later in the same layout: make every @id/ a @+id/
    find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # framework-res is API 29: drop the API 31 folders, which name newer framework resources
    rm -rf $d/res/*-v31
    RES="$RES -S $d/res"
  fi
  # an R class for the library's package, unless its R.txt says it has no resources
  if [ ! -f $d/R.txt ] || [ -s $d/R.txt ]; then
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n1)"
  fi
done
for a in $T/aar-test/*.aar; do
  [ -f "$a" ] || continue
  unzip -p $a classes.jar > $T/aar-x/tmp.jar
  unzip -qo $T/aar-x/tmp.jar -d $T/test-classes
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -I $FW \
  -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

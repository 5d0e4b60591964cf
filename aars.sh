#!/usr/bin/env bash
# Does what the Android build plugin would: fetches the AARs named in aars.txt, puts their classes
# in target/classes, and has Debian's aapt make R and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target/aar
if [ ! -f "$t/done" ]; then
  mkdir -p "$t/x" target/classes
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < aars.txt
    echo '</dependencies></project>'; } > "$t/pom.xml"
  mvn -q -f "$t/pom.xml" dependency:copy-dependencies -DoutputDirectory="$t/lib"
  for f in "$t"/lib/*.aar; do
    d=$t/x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
    v=$d/res/values/values.xml
    [ ! -f "$v" ] || sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/' "$v"
  done
  touch "$t/done"
fi
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity"/></application>#' src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
res=()
for d in "$t"/x/*; do [ ! -d "$d/res" ] || res+=(-S "$d/res"); done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t"/x/*/AndroidManifest.xml | paste -sd:)
rm -rf "$t/gen" && mkdir -p "$t/gen" target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$t/AndroidManifest.xml" -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -J "$t/gen" -F "$t/resources.ap_"
javac -nowarn -d target/classes $(find "$t/gen" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" "$t/AndroidManifest.xml" \
  > target/test-classes/com/android/tools/test_config.properties

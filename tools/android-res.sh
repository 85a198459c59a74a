#!/usr/bin/env bash
# Android step, run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# copied every AAR of the build to target/aar/<scope>/*.aar:
#  - classes.jar (+ libs/*.jar) of each AAR -> target/classes, or target/test-classes for test scope
#  - assets: src/main/assets plus databases/modulescan3.db, built from src/main/sql/modulescan3.sql
#  - one Debian aapt (v1) run over src/main/res and every AAR's res/ writes the R classes of the app
#    and of each library with resources, and target/resources.ap_, the APK Robolectric loads
#    (com/android/tools/test_config.properties); the R classes are compiled into target/classes
set -euo pipefail
T="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v sqlite3 >/dev/null && [ -f "$FW" ] \
  || { echo "needs: apt-get install aapt android-framework-res sqlite3" >&2; exit 1; }
stamp="$T/classes/.android-res.stamp"   # skip when nothing it reads changed since its last run
[ -f "$stamp" ] && [ -z "$(find pom.xml "$0" src/main/AndroidManifest.xml src/main/res src/main/assets src/main/sql "$T/aar" -newer "$stamp" 2>/dev/null | head -1)" ] && exit 0
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
rm -rf "$T/aarx" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aarx" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/assets/databases"
res=(); pkgs=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d="$T/aarx/$(basename "$aar" .aar)"; mkdir -p "$d"; unz "$aar" "$d"
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$out"; done
  [ "$scope" = test ] && continue
  rm -rf "$d"/res/*-v[3-9][0-9]   # qualified for API 30+: cannot link against the API 29 framework-res
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"   # jar manifests, *.kotlin_module
# AAR res is written for aapt2; rewrite what aapt v1 rejects:
#   <id name=".."/>                       -> <item type="id" name=".."/>
#   <attr format=".." name="android:x"/>  -> <attr name="android:x"/>   (re-typing a framework attr)
#   <dimen name="x">30%</dimen>           -> <item name="x" type="dimen" format="fraction">30%</item>
#   forward reference "@id/x" in a layout -> "@+id/x"
find "$T/aarx" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
find "$T/aarx" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
# the database SQLiteAssetHelper copies on first open, built from its schema and seed rows
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
sqlite3 "$T/assets/databases/modulescan3.db" < src/main/sql/modulescan3.sql
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${res[@]}" -A "$T/assets" "${extra[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# classes compiled against the old R hold its ids inlined: drop them, so that Maven compiles them anew
rm -rf "$T/classes/com/zenvavan" "$T/test-classes/com/zenvavan"
javac -nowarn --release 17 -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
touch "$stamp"

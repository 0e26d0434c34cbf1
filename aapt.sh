#!/bin/bash
# exec-maven-plugin, generate-sources. In: target/aar/*.aar. Out: AAR classes in target/classes,
# target/res.apk, R.java (app + libraries), test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "aapt.sh: apt-get install aapt android-framework-res" >&2; exit 1; }
T=$PWD/target X=$PWD/target/aar-x GEN=$PWD/target/generated-sources/r M=src/main/AndroidManifest.xml
pkg() { sed -n 's/.*\(^\|[[:space:]]\)package="\([^"]*\)".*/\2/p' "$1" | head -1; }
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi; }
rm -rf "$X" "$GEN" "$T/res"; mkdir -p "$X" "$GEN" "$T/classes"
# The data-binding compiler's layout step: drop <layout> and <data> and the @{...} expressions,
# which the binding classes apply.
cp -r src/main/res "$T/res"
for f in "$T"/res/layout/*.xml; do
  perl -0pi -e 's/<layout([^>]*)>\s*<data>.*?<\/data>\s*<([\w.]+)/<$2$1/s; s/<\/layout>\s*//; s/\s+[\w:]+="\@\{[^"]*\}"//g' "$f"
done
res=(); declare -A rtxt
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unz "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$T/classes"; done
  if [ -d "$d/res" ]; then   # aapt v1 knows no <id name=".."/> shorthand (aapt2 only)
    sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && rtxt[$(pkg "$d/AndroidManifest.xml")]+=" $d/R.txt"
done
rm -rf "$T/aar"   # copied afresh each build, so a changed version leaves no stale AAR behind
aapt package -f -m --auto-add-overlay -M $M -S "$T/res" "${res[@]}" -A src/main/assets -I $FW \
  -F "$T/res.apk" -J "$GEN" --output-text-symbols "$T"
# Library R classes: the symbols each AAR's R.txt names, with the ids aapt gave them (target/R.txt).
for p in "${!rtxt[@]}"; do
  mkdir -p "$GEN/${p//.//}"
  awk -v pkg="$p" 'NR==FNR { v[$2" "$3]=$0; next }
    !(($2" "$3) in v) { miss++; next }
    !seen[$2" "$3]++ { split(v[$2" "$3], f, " "); i=index(v[$2" "$3], f[4]);
      c[$2]=c[$2] "    public static " f[1] " " f[3] " = " substr(v[$2" "$3], i) ";\n" }
    END { print "package " pkg ";\npublic final class R {"; for (k in c) print "  public static final class " k " {\n" c[k] "  }"; print "}"
      if (miss) print "aapt.sh: R of " pkg ": " miss " symbols of its R.txt are not in this build" > "/dev/stderr" }' \
    "$T/R.txt" ${rtxt[$p]} > "$GEN/${p//.//}/R.java"
done
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/$M" "$T/res.apk" "$(pkg $M)" > "$T/test-classes/com/android/tools/test_config.properties"

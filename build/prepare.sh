#!/usr/bin/env bash
# Run by Maven at generate-sources: AAR classes onto the class path, the sources that are in the
# build (src/main/java less build/left-out.txt) into target/java, and R from src/main/res by aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/java target/generated-sources/r

for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  stamp="target/aar/.$(basename "$aar").done"
  [ "$stamp" -nt "$aar" ] && continue
  tmp=$(mktemp -d)
  (cd "$tmp" && unzip -qo "$OLDPWD/$aar" 'classes.jar' 'libs/*.jar' 2>/dev/null || true)
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -e "$jar" ] || continue
    (cd target/classes && unzip -qo "$jar" -x 'META-INF/*') || [ $? -eq 11 ]
  done
  rm -rf "$tmp"
  touch "$stamp"
done

rm -rf target/java && mkdir -p target/java
(cd src/main/java && find . -name '*.java' | sed 's|^\./||' | sort) > target/all-sources.txt
grep -v '^#' build/left-out.txt | sed '/^$/d' > target/left-out.txt || true
grep -vxF -f target/left-out.txt target/all-sources.txt > target/in-build.txt || true
(cd src/main/java && xargs -r -d '\n' cp --parents -t ../../../target/java) < target/in-build.txt

# each AAR's own res/, so that its R (read by its classes) is generated too
AAR_RES=(); AAR_PKGS=""
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="target/aar-res/$(basename "$aar" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; (cd "$d" && unzip -qo "$OLDPWD/$aar" 'res/*' AndroidManifest.xml 2>/dev/null || true); }
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  AAR_RES+=(-S "$d/res")
  AAR_PKGS="$AAR_PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done

aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${AAR_RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.melsadex.join.homed.lib:com.vector.update_app:com.qq.mid:com.android.mobile.lib$AAR_PKGS \
  -F target/resources.ap_

#!/usr/bin/env bash
# Compiles the app's Android resources with Debian's aapt (apt-get install aapt android-framework-res),
# run by exec-maven-plugin in generate-sources. Like the old Ant build of library projects:
# the app's res/ first, then the res/ of every AAR (in Maven's dependency order) as overlays,
# the first definition of a resource winning.
#
#   aapt.sh <module basedir> <build directory>
#
# Reads  <build>/aars.txt                   AAR paths, ':'-separated (maven-dependency-plugin:build-classpath)
# Writes <build>/aar/NN-name/               each AAR's res/, AndroidManifest.xml, classes.jar
#        <build>/resources.ap_              resources apk (resources.arsc, compiled XML, manifest) for Robolectric
#        <build>/generated-sources/r/       R.java for the app package, for $EXTRA_PACKAGES, and for every
#                                           AAR package whose classes.jar reads its own R class; all share one id space
set -euo pipefail

basedir=$1
target=$2
manifest=$basedir/src/main/AndroidManifest.xml
extra_packages=${EXTRA_PACKAGES}
framework_res=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$target/generated-sources/r

command -v aapt >/dev/null || { echo "aapt.sh: no aapt; run: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "aapt.sh: no $framework_res; run: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$gen"

res_dirs=(-S "$basedir/src/main/res")
packages=$extra_packages
i=0
IFS=: read -r -a aars < "$target/aars.txt" || true   # the list has no final newline
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i + 1))
  dir=$target/aar/$(printf %02d "$i")-$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qq -o "$aar" -d "$dir"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # Generate <pkg>.R only if the library's own code refers to it (android/support/v7/appcompat/R$styleable ...)
  if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then
    case ":$packages:" in *":$pkg:"*) ;; *) packages=$packages:$pkg ;; esac
  fi
done

assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework_res" \
  "${res_dirs[@]}" "${assets[@]}" \
  -J "$gen" --extra-packages "$packages" \
  -F "$target/resources.ap_"

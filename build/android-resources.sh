#!/usr/bin/env bash
# Android build steps that Maven has no plug-in for, run by pom.xml in the initialize phase:
# unpacks the AAR dependencies, compiles the app's and the AARs' resources with Debian's aapt
# into R classes and a resource apk, puts the AARs' classes beside the app's, and tells
# Robolectric where the manifest and the resources are.
# Usage: build/android-resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <folder of .aar files> <classes folder>
    local aar name
    mkdir -p "$target/aar" "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        rm -rf "$target/aar/$name"
        unzip -qo "$aar" -d "$target/aar/$name"
        for jar in "$target/aar/$name/classes.jar" "$target/aar/$name"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'module-info.class' 'META-INF/*'
        done
        # aapt v1 does not know the <id name="x"/> form of newer AARs.
        if [ -d "$target/aar/$name/res" ]; then
            find "$target/aar/$name/res" -name '*.xml' -path '*/values*' \
                -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        fi
    done
}

unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

resources=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
    case "$dir" in *monitor*|*espresso*) continue ;; esac
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
done

mkdir -p "$target/generated-sources/r"
if ! errors=$(aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
        -I "$framework" "${resources[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J "$target/generated-sources/r" -F "$target/app-resources.ap_" 2>&1); then
    echo "$errors" >&2
    exit 1
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app-resources.ap_
android_custom_package=com.ixrelia.mobile
EOF

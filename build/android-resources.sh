#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, the test
# libraries' into target/test-classes) and makes R and the resource package with Debian's aapt.
# Called by the pom in generate-sources: build/android-resources.sh R_PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
pkg=$1 framework=$2
t=target out=target/aar gen=target/generated-sources/aapt apk=target/app.ap_
inputs=(pom.xml src/main/AndroidManifest.xml src/main/res build/android-resources.sh)
[ -d src/main/assets ] && inputs+=(src/main/assets)
if [ -f "$apk" ] && [ -z "$(find "${inputs[@]}" -newer "$apk" -print -quit)" ]; then exit 0; fi

rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" "$t/classes" "$t/test-classes" "$out/ids/values"
extra=()
res=()
for aar in $(find "$t/aars" -name '*.aar' | sort); do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    dest=$t/classes
    case $name in monitor*|espresso*) dest=$t/test-classes ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    rm -rf "$dest/META-INF"
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name=".."/> nor a format on android:* attrs of a styleable.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] && [ "$dest" = "$t/classes" ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Layouts of the libraries name ids that the same file declares later: declare them all up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    cat "$out"/*/R.txt 2>/dev/null | awk '$1 == "int" && $2 == "id" {print $3}' | sort -u |
        sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > "$out/ids/values/ids.xml"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res -S "$out/ids" "${res[@]}" "${assets[@]}" -J "$gen" \
    --custom-package "$pkg" --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$apk"

#!/usr/bin/env bash
# Android steps that Maven has no plug-in for, run by pom.xml in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}, puts their
# classes on the class paths (target/classes, target/test-classes), packages the app's res with
# every AAR's res through Debian's aapt into target/app.ap_ (what Robolectric reads), writes the
# libraries' R classes, and checks that R.java's hand-written ids are the ones aapt gave.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

unpack() { # unpack AAR DEST-CLASSES: its jars into the class path, its res beside it
    local aar=$1 classes=$2 dir
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$classes"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    return 0
}

packages=() resdirs=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then
        # aapt 1 knows neither <id name=.../> nor android:lStar (API 31)
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
        resdirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I "$framework" -F "$target/app.ap_" --auto-add-overlay --no-version-vectors \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

# The app's R.java is the hand-written one; aapt's must give each of its ids the same value.
ids() { awk '/class [a-z]+ *\{/ { match($0, /class [a-z]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
             /int [A-Za-z_0-9]+ *= *0x/ { gsub(/[;=]/, " "); for (i = 1; i <= NF; i++) if ($i == "int") print type "/" $(i + 1) "=" $(i + 2) }' "$1"; }
ours=$gen/com/ixsabex/emojiwall/R.java
missing=$(comm -23 <(ids src/main/java/com/ixsabex/emojiwall/R.java | sort) <(ids "$ours" | sort))
[ -z "$missing" ] || { echo "R.java ids that aapt did not give: $missing" >&2; exit 1; }
rm "$ours"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat >"$config/test_config.properties" <<EOF
android_resource_apk=$PWD/$target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixsabex.emojiwall
EOF

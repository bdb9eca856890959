#!/bin/bash
# Build step, run by Maven: unpacks the AARs that copy-dependencies put in $1 and their classes into $2;
# with "link", Debian's aapt makes the R classes (target/r) and target/resources.ap_ from the app's
# resources and the libraries'.
set -e
res=() packages=()
for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="..."/> in values
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
[ "$3" = link ] || exit 0
mkdir -p target/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/r -F target/resources.ap_

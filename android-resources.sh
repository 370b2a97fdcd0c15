#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin copied, puts their classes on the class paths,
# makes R and the resource package with Debian's aapt, and writes Robolectric's test config.
# Arguments: the folder of the copied AARs, the folder for the generated R sources.
set -euo pipefail
aars=$1
r_dir=$2
target=$(dirname "$aars")
res_args=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case $(basename "$aar") in
        androidx.test*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
mkdir -p "$r_dir" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.v7.cardview:android.support.transition:android.support.compat \
    -J "$r_dir" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mironor.framemyflorida
EOF

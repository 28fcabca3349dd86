#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar onto the class paths, and makes R and
# target/resources.ap_ with Debian's aapt from the app's res and the support AARs' res.
set -e
cd target
rm -rf aars && mkdir -p aars classes test-classes generated-sources/r
res= pkgs=
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar) && dir=aars/$name
    unzip -qo "$aar" -d "$dir"
    case $name in androidx.test.*) out=test-classes ;; *) out=classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d $out
    done
    case $name in com.android.support.*|android.arch.*)
        if [ -d "$dir/res" ]; then
            res="$res -S $dir/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
        fi ;;
    esac
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J generated-sources/r -F resources.ap_

#!/usr/bin/env bash
# Maven puts no AAR on a class path, so this unpacks the AARs that maven-dependency-plugin copied
# to target/aar/<scope>/, puts their classes into target/classes (compile) or target/test-classes
# (test), and runs Debian's aapt once over the app's and the libraries' resources. That makes R in
# ralbelia.btw.qh.fenda, com.btw.aconatic and every library package, and target/resources.ap_,
# which Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
jar=${1:-jar}
framework=/usr/share/android-framework-res/framework-res.apk
cd target
mkdir -p classes test-classes generated-sources/r
res=() packages=com.btw.aconatic
for scope in compile test; do
    [ -d aar/$scope ] || continue
    out=$([ $scope = compile ] && echo classes || echo test-classes)
    for aar in aar/$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && "$jar" xf "../$(basename "$aar")")
        for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$lib" ] && (cd $out && "$jar" xf "../$lib")
        done
        [ $scope = compile ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    done
done
aapt package -f -m --auto-add-overlay -I $framework -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${res[@]}" --extra-packages "$packages" \
    -J generated-sources/r -F resources.ap_

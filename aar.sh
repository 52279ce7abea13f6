# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes on the main and test class paths, and links the app's resources with the
# main AARs' into R (final ids) with Debian's aapt.
set -e
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=""
pkgs=""
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    for a in $t/aars/$scope/*.aar; do
        n=$(basename $a .aar)
        [ $scope = test ] && [ -e $t/aars/main/$n.aar ] && continue
        d=$t/aar/$n
        unzip -qo $a -d $d
        for j in $d/classes.jar $d/libs/*.jar; do
            [ -f $j ] && unzip -qo $j -d $out
        done
        if [ $scope = main ] && [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
            # Debian's aapt takes no short <id name="x"/> in a values file.
            find $d/res -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
            res="$res -S $d/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages ${pkgs#:} -F $t/app-res.apk

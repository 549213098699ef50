# Unpacks the AARs that Maven copied into target/aar, makes R and the resource apk with aapt,
# and tells Robolectric where they are.
set -e
cd target
mkdir -p classes test-classes/com/android/tools r
S=() P=
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir $d; (cd $d && jar xf ../${a#aar/})
  [ -f $d/classes.jar ] && (cd classes && jar xf ../$d/classes.jar)
  for j in $d/libs/*.jar; do [ -f $j ] && (cd classes && jar xf ../$j); done
  [ -d $d/res ] && S+=(-S $d/res)
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
M=$PWD/../src/main
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml -S $M/res "${S[@]}" -A $M/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J r -F app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.renrator.jellyslice\n' \
  $M/AndroidManifest.xml $PWD/app.ap_ > test-classes/com/android/tools/test_config.properties

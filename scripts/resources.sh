#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aars (classes into target/classes), then
# runs aapt over the app's res and theirs: R for every package and the resource apk that
# Robolectric reads through com/android/tools/test_config.properties.
set -e
t=target; fr=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res); pkgs=""
for a in $t/aars/*.aar; do
  d=$t/aars/$(basename $a .aar)
  if [ ! -d $d ]; then
    unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'
    [ -d $d/res ] && grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g'
  fi
  [ -d $d/res ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  pkgs="$pkgs${pkgs:+:}$p"
done
# aapt 1 refuses non-ASCII asset names (tjimages/木星.jpg): they go in after it, flagged UTF-8 as Robolectric needs
rm -rf $t/assets; cp -r src/main/assets $t/assets; LC_ALL=C find $t/assets -name '*[! -~]*' -type f -delete
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fr "${res[@]}" -A $t/assets \
  --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_
(cd src/main && LC_ALL=C find assets -name '*[! -~]*' -type f -exec python3 -c 'import sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as z: [z.write(f) for f in sys.argv[2:]]' $OLDPWD/$t/resources.ap_ {} +)
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.privilio.aiguantian
P

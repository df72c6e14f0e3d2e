#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (target/classes) and links all resources with
# Debian's aapt2 into target/resources.ap_ and the R classes in target/generated-sources/r.
# That aapt2 (Android 10) does not know <queries>, hence --warn-manifest-validation.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/flat $t/flat-app $t/generated-sources/r
mkdir -p $t/classes $t/flat $t/flat-app $t/generated-sources/r

link=() extra=()
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    name=$(basename "$d")
    aapt2 compile --dir "$d/res" -o $t/flat/$name.zip
    link+=(-R $t/flat/$name.zip)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.cardview keeps its own R (src/main/java/androidx/cardview/R.java).
    [ "$pkg" != androidx.cardview ] && extra+=(--extra-packages "$pkg")
  fi
done

# Pins the ids of androidx/cardview/R.java, which the real CardView reads at run time.
awk '/class (attr|color|dimen|style) /{type=$5}
     /public static final int [A-Za-z_]+ = [0-9]+;/{n=$5; if (type=="style") gsub("_",".",n);
       printf "com.alretor.arbitrage:%s/%s = 0x%x\n", type, n, $7}
     /class styleable/{type=""}' src/main/java/androidx/cardview/R.java | grep -v ':/' > $t/stable-ids.txt

aapt2 compile --dir src/main/res -o $t/flat-app/app.zip
aapt2 link --auto-add-overlay --warn-manifest-validation --manifest src/main/AndroidManifest.xml -I $fw \
  "${link[@]}" -R $t/flat-app/app.zip --stable-ids $t/stable-ids.txt "${extra[@]}" \
  --java $t/generated-sources/r -o $t/resources.ap_

# Robolectric reads the linked resources from here.
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.alretor.arbitrage
EOF

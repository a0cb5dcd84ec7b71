#!/usr/bin/env bash
# Run by the pom before compiling. Maven can't resolve the androidx POMs transitively here, so this
# fetches each library flat at one version, puts its classes on the class path (AARs unzipped),
# builds the resource apk with Debian's aapt and writes each library's R class.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools

# scope group version type artifacts...
libs() {
cat <<'EOF'
main androidx.compose.runtime 1.7.6 aar runtime-android runtime-saveable-android
main androidx.compose.ui 1.7.6 aar ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android
main androidx.compose.foundation 1.7.6 aar foundation-android foundation-layout-android
main androidx.compose.animation 1.7.6 aar animation-android animation-core-android
main androidx.compose.material 1.7.6 aar material-ripple-android material-icons-core-android material-icons-extended-android
main androidx.compose.material3 1.3.1 aar material3-android
main androidx.navigation 2.8.5 aar navigation-compose navigation-runtime navigation-runtime-ktx navigation-common navigation-common-ktx
main androidx.activity 1.9.3 aar activity activity-ktx activity-compose
main androidx.lifecycle 2.8.7 aar lifecycle-livedata lifecycle-livedata-core lifecycle-livedata-core-ktx lifecycle-process lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-runtime-ktx-android lifecycle-viewmodel-android lifecycle-viewmodel-compose-android lifecycle-viewmodel-ktx lifecycle-viewmodel-savedstate
main androidx.lifecycle 2.8.7 jar lifecycle-common-jvm lifecycle-common-java8
main androidx.core 1.13.1 aar core core-ktx
main androidx.savedstate 1.2.1 aar savedstate savedstate-ktx
main androidx.emoji2 1.3.0 aar emoji2
main androidx.annotation 1.8.1 jar annotation-jvm
main androidx.annotation 1.4.1 aar annotation-experimental
main androidx.collection 1.4.4 jar collection-jvm
main androidx.collection 1.4.2 jar collection-ktx
main androidx.arch.core 2.2.0 jar core-common
main androidx.arch.core 2.2.0 aar core-runtime
main androidx.autofill 1.0.0 aar autofill
main androidx.customview 1.0.0 aar customview-poolingcontainer customview
main androidx.graphics 1.0.1 aar graphics-path
main androidx.profileinstaller 1.3.1 aar profileinstaller
main androidx.startup 1.1.1 aar startup-runtime
main androidx.tracing 1.2.0 aar tracing tracing-ktx
main androidx.versionedparcelable 1.1.1 aar versionedparcelable
main androidx.concurrent 1.2.0 jar concurrent-futures concurrent-futures-ktx
main com.google.guava 1.0 jar listenablefuture
main androidx.room 2.6.1 aar room-runtime room-ktx
main androidx.room 2.6.1 jar room-common
main androidx.sqlite 2.4.0 aar sqlite sqlite-framework
main androidx.biometric 1.1.0 aar biometric
main androidx.appcompat 1.2.0 aar appcompat appcompat-resources
main androidx.fragment 1.8.5 aar fragment
main androidx.cursoradapter 1.0.0 aar cursoradapter
main androidx.drawerlayout 1.0.0 aar drawerlayout
main androidx.interpolator 1.0.0 aar interpolator
main androidx.loader 1.0.0 aar loader
main androidx.viewpager 1.0.0 aar viewpager
main androidx.vectordrawable 1.1.0 aar vectordrawable vectordrawable-animated
main androidx.camera 1.5.3 aar camera-core camera-camera2 camera-lifecycle camera-view camera-video
main androidx.camera.featurecombinationquery 1.5.3 aar featurecombinationquery
main androidx.exifinterface 1.4.2 aar exifinterface
main com.google.auto.value 1.6.3 jar auto-value-annotations
main org.jspecify 1.0.0 jar jspecify
main org.jetbrains.kotlinx 0.17.0 jar atomicfu-jvm
test androidx.compose.ui 1.7.6 aar ui-test-android ui-test-junit4-android
test androidx.test 1.8.0 aar monitor
test androidx.test 1.7.0 aar core runner
test androidx.test.ext 1.3.0 aar junit
test androidx.test.services 1.6.0 aar storage
test androidx.test.espresso 3.7.0 aar espresso-core espresso-idling-resource
test org.hamcrest 1.3 jar hamcrest-library
test javax.inject 1 jar javax.inject
test com.google.code.findbugs 3.0.2 jar jsr305
test com.google.errorprone 2.30.0 jar error_prone_annotations
EOF
}

{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId><version>1</version>'
  echo '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><artifactItems>'
  libs | while read -r scope g v type arts; do
    for a in $arts; do
      echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type><outputDirectory>$PWD/$T/lib/$scope</outputDirectory></artifactItem>"
    done
  done
  echo '<artifactItem><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compose-compiler-plugin-embeddable</artifactId><version>2.2.21</version>'
  echo "<outputDirectory>$PWD/$T</outputDirectory><destFileName>compose-plugin.jar</destFileName></artifactItem>"
  echo '</artifactItems></configuration></plugin></plugins></build></project>'
} > $T/libs-pom.new
# Fetched again only when the list changes
if ! cmp -s $T/libs-pom.new $T/libs-pom.xml; then
  rm -rf $T/lib; mkdir -p $T/lib/main $T/lib/test
  mvn -B -q -f $T/libs-pom.new dependency:copy
  mv $T/libs-pom.new $T/libs-pom.xml
fi

# Classes: jars and each AAR's classes.jar and libs/*.jar, main ones into classes, test ones into test-classes
rm -rf $T/aar $T/res-libs $T/r-src; mkdir -p $T/aar $T/res-libs $T/r-src
res_args=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for f in $T/lib/$scope/*; do
    n=$(basename "$f"); n=${n%.*}
    case $f in
      *.jar) unzip -qo "$f" -d $out ;;
      *.aar)
        unzip -qo "$f" -d $T/aar/$n
        [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $out
        for j in $T/aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
        if [ -d $T/aar/$n/res ] && [ -n "$(ls $T/aar/$n/res)" ]; then
          # aapt 1 knows no android:lStar and no aapt2-style <id name="x"/>
          cp -r $T/aar/$n/res $T/res-libs/$n
          find $T/res-libs/$n -name '*.xml' -exec sed -i -e '/android:lStar/d' \
            -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
          res_args+=(-S $T/res-libs/$n)
        fi ;;
    esac
  done
done

# Resource apk and the symbols of the app and every library
mkdir -p $T/res-out/manifest $T/res-out/gen
cp src/main/AndroidManifest.xml $T/res-out/manifest/AndroidManifest.xml
aapt package -f --auto-add-overlay --non-constant-id -M $T/res-out/manifest/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I $FW -F $T/resources.ap_ -J $T/res-out/gen --output-text-symbols $T/res-out

# One R class per library package, its names from the AARs' R.txt, its ids from aapt's
for d in $T/aar/*/; do
  [ -s $d/R.txt ] || continue
  pkg=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  cat $d/R.txt >> $T/r-src/$pkg.txt
done
for f in $T/r-src/*.txt; do
  pkg=$(basename $f .txt); dir=$T/r-src/${pkg//.//}; mkdir -p $dir
  awk 'NR == FNR { v[$2 " " $3] = $0; next } ($2 " " $3) in v { print v[$2 " " $3] }' $T/res-out/R.txt $f |
    sort -u | sort -s -k2,2 | awk -v p="$pkg" '
      BEGIN { print "package " p ";\npublic final class R {" }
      $2 != t { if (t != "") print "}"; t = $2; print "public static final class " t " {" }
      $1 == "int[]" { s = $0; sub(/^[^{]*/, "", s); print "public static int[] " $3 " = " s ";"; next }
      { print "public static int " $3 " = " $4 ";" }
      END { if (t != "") print "}"; print "}" }' > $dir/R.java
done
javac -nowarn -d $T/classes $(find $T/r-src -name R.java)

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brasario.qrmaster
EOF

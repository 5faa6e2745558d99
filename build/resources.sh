#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied (Maven puts no AAR on a class path) and
# compiles the app's and their resources with aapt into R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")/../target"
res=()
for aar in aar/main/*.aar aar/test/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in aar/test/*) classes=test-classes ;; *) classes=classes ;; esac
  mkdir -p "$classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ "$classes" = classes ]; then
    # aapt v1 reads no <id name=.../> in values files
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name=\("[^"]*"\)/>#<item type="id" name=\1/>#g' {} +
    res+=(-S "$dir/res")
  fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages com.baidu.idl.main.facesdk.attendancelibrary:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:com.chad.library \
  -J generated-sources/r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties

#!/usr/bin/env bash
# 构建步骤（pom.xml 在 generate-sources 调用）：解包 AAR，把其 classes.jar 放进 class path，
# 用 Debian 的 aapt 链接 src/main/res 与各库资源，生成库的 R 类和 Robolectric 读取的资源包。
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/r
rm -rf "$t/aar-x" "$gen"
mkdir -p "$t/aar-x" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
args=() pkgs=()
for aar in "$t"/aar/all/*.aar; do
  n=$(basename "$aar" .aar)
  d=$t/aar-x/$n
  unzip -q -o "$aar" -d "$d"
  # 仅测试用的库（androidx.test 等）进 test-classes
  out=$t/test-classes
  [ -f "$t/aar/main/$n.aar" ] && out=$t/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  [ -d "$d/res" ] || continue
  # aapt1 不认识的新写法
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' {} +
  find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
# 本应用的 R 以提交的 R.java 为准
rm -f "$gen/com/seldatia/minnan/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.seldatia.minnan
PROPS

# Unpacks the AARs' classes into target/classes and has aapt write R (com.tongwei.yzj,
# com.galvonex.care and each library package) and the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aarx $T/generated-sources/r && mkdir -p $T/aarx/ids/values $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=(com.galvonex.care); : > $T/aarx/ids.txt
for aar in $T/aar/*.aar; do
  d=$T/aarx/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -q -o "$aar" classes.jar AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    awk '$2=="id"{print $3}' "$d/R.txt" >> $T/aarx/ids.txt
  fi
done
{ echo "<resources>"; sort -u $T/aarx/ids.txt | sed 's#.*#<item type="id" name="&"/>#'; echo "</resources>"; } > $T/aarx/ids/values/ids.xml
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S src/main/res -S $T/aarx/ids \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=$(grep -o 'package="[^"]*"' AndroidManifest.xml | head -1 | cut -d'"' -f2)
P

#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml): puts the classes of the AARs that maven-dependency-plugin
# copied into target/aars on the class path, and has Debian's aapt make R and the resources apk that
# Robolectric reads, from src/main/res and the AARs' res.
set -euo pipefail
cd "$(dirname "$0")"
target=target
gen=$target/generated-sources/aapt
rm -rf "$target/aar-res" "$gen"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-res" "$gen"

packages=()
res_dirs=(-S src/main/res)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-res/$name
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  classes=$target/classes
  case "$name" in androidx.test.*) classes=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ "$classes" = "$target/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt v1 reads no aapt2-era forms: rewrite the three that these AARs use.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_dirs[@]}" -J "$gen" -F "$target/resources.ap_"

# The libraries read their own R: give each package an R whose inner classes extend the app's.
r=$gen/im/arena/chat/R.java
sed -i 's/public static final class/public static class/' "$r"
inner=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' "$r")
for package in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$package" = im.arena.chat ] && continue
  mkdir -p "$gen/${package//.//}"
  {
    echo "package $package;"
    echo "public final class R {"
    for class in $inner; do echo "  public static final class $class extends im.arena.chat.R.$class {}"; done
    echo "}"
  } > "$gen/${package//.//}/R.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=im.arena.chat
EOF

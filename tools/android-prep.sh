#!/usr/bin/env bash
# Prepares an Android app for a plain-Maven build and Robolectric tests, from the
# AAR lists that maven-dependency-plugin:build-classpath wrote:
#   1. unpacks every AAR into target/android/aars/NN-name/
#   2. copies the classes of the main (compile/runtime) AARs into target/classes,
#      and those of test-only AARs (androidx.test:monitor...) into target/test-classes,
#      so javac and surefire see them (Maven never puts an .aar on a class path)
#   3. runs aapt over the app's res and every AAR's res: R.java for the app package
#      and for each library package (--extra-packages) into target/generated-sources/r,
#      and the compiled resources (resources.arsc + binary XML) into target/android/resources.ap_
#   4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# Usage: android-prep.sh BASEDIR BUILD_DIR MAIN_AAR_LIST TEST_AAR_LIST [APP_PACKAGE]
#   (APP_PACKAGE, the package of R and BuildConfig, defaults to the manifest's package)
# Needs: bash, unzip, aapt and framework-res.apk (apt-get install -y unzip aapt android-framework-res)
set -euo pipefail

base=$1; build=$2; main_list=$3; test_list=$4
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v unzip >/dev/null || { echo "android-prep: unzip not found: apt-get install -y unzip" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

manifest=$base/src/main/AndroidManifest.xml
app_package=${5:-$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)}
app_res=$base/src/main/res
app_assets=$base/src/main/assets
aars=$build/android/aars
gen=$build/generated-sources/r
ap=$build/android/resources.ap_
test_cfg_dir=$build/generated-test-resources/robolectric/com/android/tools
classes=$build/classes
test_classes=$build/test-classes

# extract FILE DIR [unzip args...]
extract() {
  local file=$1 dir=$2; shift 2
  mkdir -p "$dir"
  # exit code 11: a pattern matched nothing (e.g. no META-INF/ to leave out); unzip only cautions then
  unzip -q -o "$file" "$@" -d "$dir" 2> >(grep -v '^caution: excluded filename not matched' >&2) || [ $? -eq 11 ]
}

# One AAR path a line (build-classpath writes them ':'-separated, with no newline at the end).
read_list() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }

gen_new=$build/android/r-new
rm -rf "$aars" "$gen_new"
mkdir -p "$aars" "$gen" "$gen_new" "$test_cfg_dir" "$classes" "$test_classes"

res_args=(-S "$app_res")
asset_args=()
[ -d "$app_assets" ] && asset_args+=(-A "$app_assets")
packages=()

# Main AARs, in Maven's class path order (the app's direct dependencies first).
n=0
declare -A is_main=()
while read -r aar; do
  n=$((n + 1))
  is_main[$aar]=1
  dir=$aars/$(printf '%02d' $n)-$(basename "$aar" .aar)
  extract "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && extract "$jar" "$classes" -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && [ "$pkg" != "$app_package" ] && packages+=("$pkg")
done < <(read_list "$main_list")

# Test-only AARs (Robolectric's androidx.test:monitor, espresso-idling-resource): classes only.
while read -r aar; do
  [ -n "${is_main[$aar]:-}" ] && continue
  n=$((n + 1))
  dir=$aars/$(printf '%02d' $n)-$(basename "$aar" .aar)
  extract "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && extract "$jar" "$test_classes" -x 'META-INF/*'
  done
done < <(read_list "$test_list")

extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  "${extra_args[@]}" \
  -J "$gen_new" \
  -F "$ap"

# BuildConfig, as the Android Gradle plugin would write it (unless the app has its own).
app_dir=${app_package//.//}
if [ ! -f "$base/src/main/java/$app_dir/BuildConfig.java" ]; then
  version_code=$(grep -o 'android:versionCode="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2 || true)
  version_name=$(grep -o 'android:versionName="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2 || true)
  cat > "$gen_new/$app_dir/BuildConfig.java" <<JAVA
/** Written by tools/android-prep.sh. */
package $app_package;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$app_package";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = ${version_code:-1};
  public static final String VERSION_NAME = "${version_name:-1.0}";
}
JAVA
fi

# Move the generated sources into place, touching only the files whose content changed,
# so that maven-compiler-plugin does not recompile the whole app on every build.
(cd "$gen_new" && find . -type f) | while read -r f; do
  if ! cmp -s "$gen_new/$f" "$gen/$f"; then
    mkdir -p "$(dirname "$gen/$f")"
    cp "$gen_new/$f" "$gen/$f"
  fi
done
(cd "$gen" && find . -type f) | while read -r f; do
  [ -f "$gen_new/$f" ] || rm -f "$gen/$f"
done

cat > "$test_cfg_dir/test_config.properties" <<PROPS
# Written by tools/android-prep.sh; read by Robolectric (binary resources mode).
android_merged_manifest=$manifest
android_resource_apk=$ap
android_custom_package=$app_package
PROPS
echo "android-prep: $n AARs, R for $app_package and ${#packages[@]} library packages, $ap"

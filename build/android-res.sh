#!/usr/bin/env bash
# Build helper run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes on
# the class path, rewrites their aapt2-only resource syntax for Debian's aapt (v1), then runs aapt
# once over the app's and the libraries' resources. It writes R.java for the app (aapt's own) and
# for each library package (from the library's R.txt, with aapt's values), and target/android/resources.ap_.
# Usage: android-res.sh <file with the AAR paths, ':'-separated> <framework-res.apk> <app package>
set -euo pipefail
list=$1 framework=$2 app_package=$3
out=target/android
rm -rf "$out"
mkdir -p "$out/aar" "$out/gen" "$out/symbols" target/classes target/test-classes

res_dirs=() lib_dirs=() packages=()
for aar in $(tr ':' ' ' < "$list"); do
  dir=$out/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # Robolectric's own test AARs go to the test class path, everything else to the app's.
  dest=target/classes
  [[ $aar == */androidx/test/* ]] && dest=target/test-classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ -d "$dir/res" ] || continue
  # aapt v1 rejects four aapt2 forms: rewrite them.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s{<attr\b[^>]*>}{my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge;
      s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
    ' {} +
  find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  res_dirs+=(-S "$dir/res")
  lib_dirs+=("$dir")
  packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
done

aapt package -f -m --auto-add-overlay --max-res-version 29 \
  -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_dirs[@]}" \
  -J "$out/gen" -F "$out/resources.ap_" --output-text-symbols "$out/symbols"

# Each library's R holds only the symbols of its own R.txt, with the values aapt gave them.
for i in "${!lib_dirs[@]}"; do
  pkg=${packages[$i]}
  [[ $pkg == "$app_package" || ! -f ${lib_dirs[$i]}/R.txt ]] && continue
  mkdir -p "$out/gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; $1 = $2 = $3 = ""; value[key] = substr($0, 4); next }
    { key = $2 " " $3; if (!(key in value) || seen[key]++) next;
      types[$2] = types[$2] "    public static " $1 " " $3 " = " value[key] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {";
          for (t in types) print "  public static final class " t " {\n" types[t] "  }";
          print "}" }
  ' "$out/symbols/R.txt" "${lib_dirs[$i]}/R.txt" > "$out/gen/${pkg//.//}/R.java"
done

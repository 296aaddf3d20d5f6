#!/bin/bash
# Viewers (issue 7): puts together the assets the app ships, in <out>: src/main/assets, plus two npm
# packages taken from the npm registry at build time (not committed): pdfjs-dist (PDF.js, which the
# PDF reader's assets/pdfjs/web/viewer.html loads) and marked (which the Markdown viewer's template
# assets/markdown/markdown_template.html loads). The tarballs are kept in <work> between builds.
# usage: fetch-assets.sh <src assets dir> <out assets dir> <work dir>
set -euo pipefail
src=$1 out=$2 work=$3
PDFJS_VERSION=4.10.38
MARKED_VERSION=15.0.12

mkdir -p "$work"
for pkg in pdfjs-dist@$PDFJS_VERSION marked@$MARKED_VERSION; do
  dir="$work/${pkg/@/-}"
  if [ ! -f "$dir/package/package.json" ]; then
    (cd "$work" && npm pack "$pkg" --silent >/dev/null)
    mkdir -p "$dir" && tar xzf "$dir.tgz" -C "$dir"
  fi
done
pdfjs="$work/pdfjs-dist-$PDFJS_VERSION/package"
marked="$work/marked-$MARKED_VERSION/package"

rm -rf "$out" && mkdir -p "$out" && cp -r "$src/." "$out/"
mkdir -p "$out/pdfjs/build" "$out/pdfjs/web"
# The legacy build runs on older Android WebViews too.
cp "$pdfjs/legacy/build/pdf.min.mjs" "$pdfjs/legacy/build/pdf.worker.min.mjs" "$out/pdfjs/build/"
cp "$pdfjs/legacy/web/pdf_viewer.mjs" "$pdfjs/legacy/web/pdf_viewer.css" "$out/pdfjs/web/"
cp -r "$pdfjs/legacy/web/images" "$out/pdfjs/web/"
cp -r "$pdfjs/cmaps" "$pdfjs/standard_fonts" "$out/pdfjs/"
cp "$pdfjs/LICENSE" "$out/pdfjs/LICENSE"
cp "$marked/lib/marked.umd.js" "$out/markdown/"
cp "$marked/LICENSE.md" "$out/markdown/marked-LICENSE.md"

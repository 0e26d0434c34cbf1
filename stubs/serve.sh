#!/bin/sh
# Stand-in for the publisher's content server (not to be had): serves stubs/content on localhost:8765.
cd "$(dirname "$0")/content" && exec python3 -m http.server 8765 --bind localhost

#!/bin/sh
# Runs the command-line tool; the installation folder that holds this script is the root dir
# unless MICROGATEWAY_DIR names another.
HERE="$(cd "$(dirname "$0")" && pwd)"
MICROGATEWAY_DIR="${MICROGATEWAY_DIR:-$HERE}"
export MICROGATEWAY_DIR
exec java -jar "$HERE/microgateway-cli.jar" "$@"

#!/bin/sh
# Kubernetes liveness probe: passes while the server of this installation answers its admin status
# URL, on the port named by its alive file gw.<port>.alive (http, else https). An optional argument
# narrows the HTTP status codes that pass (an extended regular expression).
codes=${1:-[0-9]+}
cd "${MICROGATEWAY_DIR:-$(dirname "$0")/..}" || exit 1
for alive in gw.*.alive; do
    port=${alive#gw.}
    port=${port%.alive}
    for scheme in http https; do
        wget -S --no-check-certificate -O /dev/null "$scheme://localhost:$port/rest/microgateway/status" 2>&1 \
            | grep -qE "^ *HTTP/[0-9.]+ ($codes)( |\$)" && exit 0
    done
done
exit 1

#!/bin/sh
# Kubernetes readiness probe: the server is ready when its admin status URL answers with success,
# or with 401 where an admin user guards it (as the status action counts it).
exec "$(dirname "$0")/k8s-lifenesscheck.sh" '2[0-9][0-9]|401'

#!/bin/sh
# Adds the user that runs the Microgateway in a Docker image; the Dockerfile written by
# createDockerFile calls it as root: adduser.sh <user> <id> <home dir>.
# The user gets a group of the same name and id; the home dir is not created.
user=$1
id=$2
home=$3
if command -v useradd >/dev/null 2>&1; then
    groupadd -g "$id" "$user" && useradd -u "$id" -g "$id" -d "$home" -M -s /bin/sh "$user"
else
    # BusyBox (Alpine)
    addgroup -g "$id" "$user" && adduser -D -H -u "$id" -G "$user" -h "$home" -s /bin/sh "$user"
fi

@echo off
rem Runs the command-line tool; the installation folder that holds this script is the root dir
rem unless MICROGATEWAY_DIR names another.
setlocal
set "HERE=%~dp0"
if not defined MICROGATEWAY_DIR set "MICROGATEWAY_DIR=%HERE%"
java -jar "%HERE%microgateway-cli.jar" %*

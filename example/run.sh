#!/usr/bin/env bash
# Builds the agent, then starts the stand-in SSO server and Jetty with the example web app.
set -e
cd "$(dirname "$0")/.."
JETTY=org.eclipse.jetty:jetty-runner:9.4.57.v20241219
mvn -q -B package -DskipTests
mvn -q -B dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/lib
mvn -q -B dependency:copy -Dartifact=$JETTY -DoutputDirectory=target
rm -rf example/sso_home/cert
java -cp "target/classes:target/lib/*" ssoserver.StandInSSOServer example/sso_home/ &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
while [ ! -s example/sso_home/cert/server.key ]; do sleep 1; done
echo "Open http://127.0.0.1:8080/protected/index.jsp and sign in as alice / alice-pw"
java -jar target/jetty-runner-9.4.57.v20241219.jar --host 127.0.0.1 --port 8080 \
  --lib target/lib --jar target/security-1.0.jar example/webapp

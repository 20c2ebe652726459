#!/usr/bin/env bash
# Builds the agent, then starts the in-memory LDAP server with the example's ACL policies, the
# stand-in SSO server, and Jetty with the example web app.
set -e
cd "$(dirname "$0")/.."
JETTY=org.eclipse.jetty:jetty-runner:9.4.57.v20241219
mvn -q -B package -DskipTests
mvn -q -B dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/lib
mvn -q -B dependency:copy -Dartifact=$JETTY -DoutputDirectory=target
LDAP=com.unboundid:unboundid-ldapsdk:7.0.3
mvn -q -B dependency:copy -Dartifact=$LDAP -DoutputDirectory=target
mkdir -p target/ldap-schema
(cd target && jar xf unboundid-ldapsdk-7.0.3.jar com/unboundid/ldap/sdk/schema/standard-schema.ldif)
cp target/com/unboundid/ldap/sdk/schema/standard-schema.ldif target/ldap-schema/00-standard.ldif
cp src/main/java/com/eldelor/access/storage/ocACL-schema.ldif target/ldap-schema/10-ocACL.ldif
java -cp target/unboundid-ldapsdk-7.0.3.jar com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
  --port 10389 --baseDN dc=example,dc=com --additionalBindDN "cn=Directory Manager" \
  --additionalBindPassword example-ldap-pw --useSchemaFile target/ldap-schema \
  --ldifFile example/sso_home/ldap/acl.ldif &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
rm -rf example/sso_home/cert
java -cp "target/classes:target/lib/*" ssoserver.StandInSSOServer example/sso_home/ &
while [ ! -s example/sso_home/cert/server.key ]; do sleep 1; done
echo "Open http://127.0.0.1:8080/protected/index.jsp and sign in as alice / alice-pw"
java -jar target/jetty-runner-9.4.57.v20241219.jar --host 127.0.0.1 --port 8080 \
  --lib target/lib --jar target/security-1.0.jar example/webapp

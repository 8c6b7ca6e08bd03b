#!/bin/sh
# Makes the certificate of the replacement forum/wiki server (stubs/forumserver), which stands in
# for the real server that can't be had: server.p12 holds its key and a self-signed certificate
# naming every host in stubs/hosts; truststore.p12 holds that certificate for the app's JVM
# (surefire argLine -Djavax.net.ssl.trustStore). Both use the password changeit.
set -e
cd "$(dirname "$0")"
SAN=$(grep -v '^#' hosts | cut -d' ' -f2- | tr ' ' '\n' | grep . | sed 's/^/dns:/' | paste -sd, -)
rm -f server.p12 truststore.p12
keytool -genkeypair -alias forumserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=forum server stand-in" -ext "SAN=$SAN" \
  -storetype PKCS12 -keystore server.p12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias forumserver -keystore server.p12 -storepass changeit -file /tmp/forumserver.crt
keytool -importcert -noprompt -alias forumserver -file /tmp/forumserver.crt \
  -storetype PKCS12 -keystore truststore.p12 -storepass changeit
rm -f /tmp/forumserver.crt

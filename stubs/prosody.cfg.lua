-- Stand-in for the push server that the XMPP client (org.elderen.client) talks to: Debian's
-- prosody on 127.0.0.1:5222, virtual host app-service.example, in-band registration on, plain
-- login allowed on loopback. Started by stubs/start.sh with its state under /tmp/tgc-prosody.
run_as_root = true
pidfile = "/tmp/tgc-prosody/prosody.pid"
data_path = "/tmp/tgc-prosody"
certificates = "/tmp/tgc-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "register", "ping" }
modules_disabled = { "s2s" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "memory"
log = { info = "/tmp/tgc-prosody/prosody.log" }

VirtualHost "app-service.example"

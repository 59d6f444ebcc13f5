-- Debian's prosody for the app's chat (hudong): start.sh fills in <folder> and starts it.
run_as_root = true
pidfile = "<folder>/prosody.pid"
data_path = "<folder>/data"
log = { info = "<folder>/prosody.log" }
admins = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "version"; "uptime"; "time" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
-- group rooms are made by their first join (CMChat), usable at once and kept while empty
Component "conference.localhost" "muc"
	muc_room_locking = false
	muc_room_default_persistent = true

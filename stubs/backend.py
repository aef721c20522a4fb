#!/usr/bin/env python3
"""Stand-in for the SDK's backend, which can't be had here: a small working server.

It answers ws/sdk/check_application.php, getCampaignWithMajorMinor.php and getFloors.php from
backend.json, and serves the placeholder images under files/, over HTTPS on 443 for the https
hosts that the SDK names and over HTTP on 80 for the marker's host. Its certificate, made anew at
each start, names every https host; the JVM trusts it through the trust store whose path it puts
in BACKEND_TRUSTSTORE. The hosts file beside this one points those names at this machine.

    python3 stubs/backend.py                 serves until stopped
    python3 stubs/backend.py COMMAND ARGS    serves while COMMAND runs, and exits with its code
"""
import json
import os
import shutil
import ssl
import subprocess
import sys
import tempfile
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
HTTPS_HOSTS = ["api.example", "campaigns.example", "floorservice.example", "files.example",
               "storage.floorservice.example", "s3.eu-central-1.amazonaws.com"]
TRUSTSTORE_PASSWORD = "indoorpin"
BEACON_FIELDS = ["beacon_id", "beacon_name", "branch_name", "floor_id", "beacon_x", "beacon_y"]

with open(os.path.join(HERE, "backend.json"), encoding="utf-8") as data:
    APPLICATIONS = json.load(data)["applications"]
customers = {}  # (application_id, the app's user id, email) -> customer_id
customers_lock = threading.Lock()


def application(field, value):
    return next((app for app in APPLICATIONS if str(app[field]) == value), None)


def check_application(fields):
    app = application("api_key", fields.get("api_key", ""))
    if app is None or app["application_bundle_android"] != fields.get("application_bundle_android"):
        return {"success": 0}
    with customers_lock:
        key = (app["application_id"], fields.get("id", ""), fields.get("email", ""))
        customer_id = customers.setdefault(key, len(customers) + 1)
    return {"success": 1, "application_id": app["application_id"], "uuids": app["uuids"],
            "customer_id": customer_id}


def get_campaign_with_major_minor(fields):
    app = application("application_id", fields.get("application_id", ""))
    beacon = app and next((b for b in app["beacons"] if str(b["major"]) == fields.get("major")
                           and str(b["minor"]) == fields.get("minor")), None)
    if beacon is None:
        return {"success": 0}
    answer = {"success": 2, "beacon": {field: beacon.get(field) for field in BEACON_FIELDS}}
    for campaign in app["campaigns"]:
        if campaign["beacon_id"] == beacon["beacon_id"] \
                and campaign["event_proximity"] == fields.get("event_proximity"):
            answer.update(success=1, campaign=campaign)
    return answer


def get_floors(fields):
    app = application("application_id", fields.get("application_id", ""))
    return {"success": 1 if app else 0, "floors": app["floors"] if app else []}


SERVICES = {"/ws/sdk/check_application.php": check_application,
            "/ws/sdk/getCampaignWithMajorMinor.php": get_campaign_with_major_minor,
            "/ws/sdk/getFloors.php": get_floors}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer("")

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))

    def answer(self, form):
        url = urllib.parse.urlsplit(self.path)
        fields = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        fields.update(urllib.parse.parse_qsl(form, keep_blank_values=True))
        if url.path in SERVICES:
            self.send(200, "application/json", json.dumps(SERVICES[url.path](fields)).encode("utf-8"))
            return
        path = os.path.normpath(os.path.join(HERE, "files", urllib.parse.unquote(url.path).lstrip("/")))
        if path.startswith(os.path.join(HERE, "files") + os.sep) and os.path.isfile(path):
            with open(path, "rb") as image:
                self.send(200, "image/png", image.read())
        else:
            self.send(404, "text/plain", b"not found")

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        sys.stderr.write("backend: %s %s\n" % (self.headers.get("Host"), format % args))


def certificate(folder):
    key, cert = os.path.join(folder, "key.pem"), os.path.join(folder, "cert.pem")
    truststore = os.path.join(folder, "truststore.p12")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-subj", "/CN=" + HTTPS_HOSTS[0], "-keyout", key, "-out", cert, "-addext",
                    "subjectAltName=" + ",".join("DNS:" + host for host in HTTPS_HOSTS)],
                   check=True, capture_output=True)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "backend", "-file", cert,
                    "-keystore", truststore, "-storetype", "PKCS12", "-storepass", TRUSTSTORE_PASSWORD],
                   check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context, truststore


def main(command):
    folder = tempfile.mkdtemp(prefix="backend-")
    try:
        context, truststore = certificate(folder)
        https = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
        https.socket = context.wrap_socket(https.socket, server_side=True)
        servers = [https, ThreadingHTTPServer(("127.0.0.1", 80), Handler)]
        for server in servers:
            threading.Thread(target=server.serve_forever, daemon=True).start()
        os.environ["BACKEND_TRUSTSTORE"] = truststore
        print("backend: serving on 127.0.0.1:443 and :80; trust store " + truststore, flush=True)
        if not command:
            threading.Event().wait()
        return subprocess.call(command)
    except KeyboardInterrupt:
        return 0
    finally:
        shutil.rmtree(folder, ignore_errors=True)


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))

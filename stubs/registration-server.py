#!/usr/bin/env python3
"""Stand-in for the registration server, a licence server that can't be had here.

It listens on 127.0.0.1 port 80 (runs point registration.example at this machine) and answers
every registration request with 200 and an "rc" header that is not "S": it never registers a code.
"""
from http.server import BaseHTTPRequestHandler, HTTPServer


class Refuse(BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.send_header("rc", "F")
        self.send_header("Content-Length", "0")
        self.end_headers()

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", 80), Refuse).serve_forever()

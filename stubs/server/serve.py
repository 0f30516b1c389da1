#!/usr/bin/env python3
"""Stand-in for the app's server: builds dbCloud.db from server.sql, then serves this folder
(config.json, dbCloud.db, movies/) over HTTP on localhost:8765 until it is stopped."""
import functools, http.server, os, sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = 8765


def build_database():
    path = os.path.join(HERE, 'dbCloud.db')
    if os.path.exists(path):
        os.remove(path)
    with sqlite3.connect(path) as db, open(os.path.join(HERE, 'server.sql')) as sql:
        db.executescript(sql.read())


if __name__ == '__main__':
    build_database()
    handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=HERE)
    with http.server.ThreadingHTTPServer(('localhost', PORT), handler) as server:
        print(f'serving {HERE} on http://localhost:{PORT}/', flush=True)
        server.serve_forever()

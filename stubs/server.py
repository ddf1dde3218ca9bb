#!/usr/bin/env python3
"""Stand-in for the forum directory (directory.example) and the forums' XML-RPC endpoints,
told apart by the Host header, plus the icon images under /icons/. Every answer is computed
from data.json and the request. Reached through the app's HTTP proxy settings.
Usage: server.py [port]; prints the port, serves until its standard input closes."""
import json, os, sys, threading, xmlrpc.client
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'data.json')))
ICONS = sorted(n[:-4] for n in os.listdir(os.path.join(HERE, 'icons')))
FORUMS = [dict(id=i + 1, name=f[0], description=f[1], cat=f[2], pop=f[3], date=f[4],
               logo=f[5], url='http://%s/mobiquo/mobiquo.php' % f[6]) for i, f in enumerate(DATA['forums'])]
SEARCHES = {}


def icon(name):
    return 'http://directory.example/icons/%s.png' % name


def forum(f):
    return {k: f[k] for k in ('id', 'name', 'description', 'url')} | {'logo': icon(f['logo'])}


def subtree(cats, cid, inside=False):
    ids = []
    for c in cats:
        here = inside or c['id'] == cid
        ids += [c['id']] * here + subtree(c.get('children', []), cid, here)
    return ids


def in_category(cid):
    ids = subtree(DATA['categories'], cid)
    return [f for f in FORUMS if f['cat'] in ids]


class Directory:
    def get_nested_category(self, *flags):
        def cat(c):
            return {'category_id': c['id'], 'category_name': c['name'].encode(), 'category_value': c['id'],
                    'icon_url': icon(c['icon']), 'total_forums_num': len(in_category(c['id'])),
                    'child_list': [cat(ch) for ch in c.get('children', [])]}
        return {'total_public_num': len(FORUMS), 'list': [cat(c) for c in DATA['categories']]}

    def get_directory(self, page, size, cid, cache, order):
        key = {'POP': lambda f: -f['pop'], 'NAME': lambda f: f['name'].lower()}.get(order, lambda f: f['date'])
        forums = sorted(in_category(cid), key=key, reverse=order == 'DATE')
        return {'total_forums_num': len(forums), 'list': [forum(f) for f in forums[(page - 1) * size:page * size]]}

    def get_popular(self, identify, cid):
        forums = sorted(in_category(cid), key=lambda f: -f['pop'])[:10]
        return {'total_forums_num': len(forums), 'list': [forum(f) for f in forums]}

    def get_recommended(self, favourites, ignored):
        left_out = {str(i) for i in list(favourites) + list(ignored)}
        liked = {f['cat'] for f in FORUMS if str(f['id']) in set(map(str, favourites))}
        forums = sorted((f for f in FORUMS if str(f['id']) not in left_out), key=lambda f: (f['cat'] not in liked, -f['pop']))
        return {'total_forums_num': len(forums), 'list': [forum(f) for f in forums]}


class Board:
    def __init__(self, board):
        self.board = board
        self.topics = [dict(id=str(i + 1), forum=t[0], title=t[1],
                            posts=[dict(id='%d-%d' % (i + 1, j + 1), author=p.split(': ')[0], text=p.split(': ', 1)[1],
                                        time='2026-06-%02d %02d:00' % (i % 28 + 1, 8 + j)) for j, p in enumerate(t[2])])
                       for i, t in enumerate(board['topics'])]

    def get_config(self):
        return self.board['config']

    def find(self, keywords, posts, only_in=(), titleonly=0, threadid='', searchuser=''):
        word = keywords.decode().lower()
        found = []
        for t in self.topics:
            if (only_in and t['forum'] not in only_in) or (threadid and t['id'] != threadid):
                continue
            hits = [p for p in t['posts'] if (not searchuser or p['author'] == searchuser) and
                    (word in t['title'].lower() or (not titleonly and word in p['text'].lower()))]
            found += [(t, p) for p in hits] if posts else [(t, t['posts'][0])] * bool(hits)
        return found

    def results(self, found, first, last, posts, search_id=None):
        def item(t, p):
            common = {'topic_id': t['id'], 'topic_title': t['title'].encode(), 'forum_id': t['forum'],
                      'short_content': p['text'].encode(), 'icon_url': avatar(p['author'])}
            if posts:
                return common | {'post_id': p['id'], 'post_author_name': p['author'].encode()}
            return common | {'topic_author_name': p['author'].encode()}
        kind = 'post' if posts else 'topic'
        answer = {'result': True, 'total_%s_num' % kind: len(found),
                  kind + 's': [item(t, p) for t, p in found[first:last + 1]]}
        if search_id:
            answer['search_id'] = search_id
        return answer

    def plain(self, posts, keywords, first, last, search_id='', filters=None):
        if len(keywords.decode().strip()) < 3:
            return {'result': False, 'result_text': b'Keywords must be at least 3 characters long'}
        if search_id in SEARCHES:
            found = SEARCHES[search_id]
        else:
            found = self.find(keywords, posts, (filters or {}).get('only_in', ()))
            if self.board['config']['searchid'] == '1':
                search_id = str(len(SEARCHES) + 1)
                SEARCHES[search_id] = found
        return self.results(found, first, last, posts, search_id)

    def search_topic(self, *args):
        return self.plain(False, *args)

    def search_post(self, *args):
        return self.plain(True, *args)

    def search(self, q):
        if len(q['keywords'].decode().strip()) < 3:
            return {'result': False, 'result_text': b'Keywords must be at least 3 characters long'}
        found = self.find(q['keywords'], q.get('showposts'), q.get('only_in', ()), q.get('titleonly', 0),
                          q.get('threadid', ''), q.get('searchuser', ''))
        first = max(q.get('page', 1) - 1, 0) * q.get('perpage', 20)
        return self.results(found, first, first + q.get('perpage', 20) - 1, q.get('showposts'))

    def get_thread(self, topic_id, first, last):
        t = next(t for t in self.topics if t['id'] == topic_id)
        return {'topic_id': t['id'], 'topic_title': t['title'].encode(), 'total_post_num': len(t['posts']),
                'posts': [{'post_id': p['id'], 'post_author_name': p['author'].encode(), 'post_content': p['text'].encode(),
                           'post_time': p['time'], 'icon_url': avatar(p['author'])} for p in t['posts'][first:last + 1]]}


def avatar(author):
    return icon(ICONS[sum(map(ord, author)) % len(ICONS)])


BOARDS = {host: Board(b) for host, b in DATA['boards'].items()}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = os.path.join(HERE, 'icons', os.path.basename(urlparse(self.path).path))
        if urlparse(self.path).path.startswith('/icons/') and os.path.isfile(path):
            self.reply(200, open(path, 'rb').read(), 'image/png')
        else:
            self.reply(404, b'not found', 'text/plain')

    def do_POST(self):
        params, method = xmlrpc.client.loads(self.rfile.read(int(self.headers['Content-Length'])), use_builtin_types=True)
        host = self.headers['Host'].split(':')[0]
        target = Directory() if host == 'directory.example' else BOARDS.get(host)
        try:
            if target is None:
                raise LookupError('no forum at ' + host)
            body = xmlrpc.client.dumps((getattr(target, method)(*params),), methodresponse=True)
        except Exception as e:
            body = xmlrpc.client.dumps(xmlrpc.client.Fault(1, '%s: %s' % (type(e).__name__, e)))
        self.reply(200, body.encode(), 'text/xml')

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.stdin.read()

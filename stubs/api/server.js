// Stand-in for the app's server (Constants.API_URL), which can't be had here: it answers the
// app's API paths from data.json, and keeps the comments sent to it in memory.
// Start: node stubs/api/server.js PORT (it listens on 127.0.0.1 only).
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');
const querystring = require('querystring');

const port = Number(process.argv[2] || 8080);
const base = 'http://127.0.0.1:' + port;
const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));

// Image paths of the data get this server's address in front.
function withBase(record, keys) {
  const copy = Object.assign({}, record);
  for (const key of keys) {
    if (typeof copy[key] === 'string' && copy[key].startsWith('/')) copy[key] = base + copy[key];
  }
  return copy;
}

function nodes(test) {
  return data.nodes.filter(test).map((node) => withBase(node, ['node_thumbnail', 'node_picture']));
}

// node_edited "YYYY-MM-DD HH:MM:SS" in seconds since 1970.
function editedSeconds(node) {
  return Date.parse(node.node_edited.replace(' ', 'T') + 'Z') / 1000;
}

function twoDigits(n) {
  return String(n).padStart(2, '0');
}

function addComment(nodeId, form) {
  if (!form.text) return { status: 0, message: 'Chýba text hodnotenia.' };
  if (!form.name) return { status: 0, message: 'Chýba meno.' };
  const now = new Date();
  data.comments.push({
    comment_id: data.comments.reduce((max, c) => Math.max(max, c.comment_id), 0) + 1,
    node_id: nodeId,
    comment_rating: Number(form.rating) || 0,
    comment_publish: 1,
    comment_text: form.text,
    comment_author: form.name,
    comment_email: form.email || '',
    comment_created: now.toISOString().slice(0, 19).replace('T', ' '),
    comment_created_format: twoDigits(now.getUTCDate()) + '.' + twoDigits(now.getUTCMonth() + 1) + '.' + now.getUTCFullYear(),
  });
  return { status: 1, message: 'Ďakujeme za hodnotenie.' };
}

function answer(method, pathname, query, form) {
  let m;
  if (pathname === '/api/nodes/center') return { data: nodes((n) => n.node_type === 'center') };
  if (pathname === '/api/nodes/categories') return { data: nodes((n) => n.node_type === 'category') };
  if ((m = pathname.match(/^\/api\/nodes\/(business|news|discounts)\/center\/(\d+)$/))) {
    const type = m[1];
    const center = Number(m[2]);
    return { data: nodes((n) => n.node_type === type && n.node_pid === center) };
  }
  if ((m = pathname.match(/^\/api\/nodes\/joins\/center\/(\d+)$/))) {
    return { data: data.joins.filter((j) => j.center_id === Number(m[1])) };
  }
  if ((m = pathname.match(/^\/api\/nodes\/config\/center\/(\d+)$/))) {
    const config = data.config[m[1]];
    return config && { data: withBase(config, ['floorMap0', 'floorMap1', 'floorMap2']) };
  }
  if ((m = pathname.match(/^\/api\/nodes\/notifications\/(\d+)$/))) {
    const center = Number(m[1]);
    const types = String(query.type || '').split(',');
    const time = query.time === undefined ? null : Number(query.time);
    return {
      data: nodes((n) => n.node_pid === center && types.includes(n.node_type)
        && (time === null || editedSeconds(n) > time)),
    };
  }
  if ((m = pathname.match(/^\/api\/nodes\/comments\/node\/(\d+)$/))) {
    const nodeId = Number(m[1]);
    if (method === 'POST') return addComment(nodeId, form);
    return { data: data.comments.filter((c) => c.node_id === nodeId && c.comment_publish === 1) };
  }
  return null;
}

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, base);
    const image = url.pathname.match(/^\/images\/([\w-]+\.png)$/);
    if (image) {
      fs.readFile(path.join(__dirname, 'images', image[1]), (err, png) => {
        res.writeHead(err ? 404 : 200, { 'Content-Type': 'image/png' });
        res.end(err ? '' : png);
      });
      return;
    }
    const json = answer(req.method, url.pathname, Object.fromEntries(url.searchParams), querystring.parse(body));
    res.writeHead(json ? 200 : 404, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(json || { status: 0, message: 'Not found' }));
  });
});

server.listen(port, '127.0.0.1', () => console.log('API stand-in on ' + base + '/api'));

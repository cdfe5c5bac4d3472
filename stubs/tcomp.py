#!/usr/bin/env python3
"""Stand-in for the T-Component (the packet source that feeds an agent's Receiver) and for the VR.
The scripts start_T_local_file, start_T_remote_file, tComponent and vr run it:
  tcomp.py file FILE SERVER PORT      send the packets of a pcap file to SERVER:PORT
  tcomp.py live ARGS... SERVER PORT   capture on lo with tcpdump ARGS, send each packet
  tcomp.py vr PORT FILE               accept one connection at PORT, print the filter line it
                                      sends, then send the file's packets on it
A packet goes out as: 2-byte length, 4-byte seconds, 4-byte microseconds (big-endian), then the
IPv4 packet without its link-layer header; packets that are not IPv4 are skipped."""
import socket, struct, subprocess, sys, threading, time

# pcap link type -> (offset of the ethertype, or None if there is none; offset of the IP header):
# Ethernet, Linux cooked (SLL, SLL2), raw IP.
LINK = {1: (12, 14), 113: (14, 16), 276: (0, 20), 101: (None, 0), 12: (None, 0), 14: (None, 0)}

def packets(f):
  """Yields (seconds, microseconds, IPv4 packet) of a pcap stream as tcpdump writes it."""
  head = f.read(24)
  if len(head) < 24:
    return
  e = '<' if head[:4] in (b'\xd4\xc3\xb2\xa1', b'\x4d\x3c\xb2\xa1') else '>'
  nano = head[:4] in (b'\x4d\x3c\xb2\xa1', b'\xa1\xb2\x3c\x4d')
  typ, ip = LINK[struct.unpack(e + 'I', head[20:])[0]]
  while True:
    rec = f.read(16)
    if len(rec) < 16:
      return
    sec, frac, caplen, _ = struct.unpack(e + 'IIII', rec)
    p = f.read(caplen)
    if (typ is None or p[typ:typ + 2] == b'\x08\x00') and p[ip:ip + 1] and p[ip] >> 4 == 4:
      p = p[ip:]
      # cut the link layer's padding behind the IP packet
      yield sec, frac // 1000 if nano else frac, p[:struct.unpack('>H', p[2:4])[0]]

def send(sock, f):
  """Sends the packets of f; a Receiver that has read enough closes the connection."""
  try:
    for sec, usec, p in packets(f):
      sock.sendall(struct.pack('>HII', len(p), sec, usec) + p)
  except OSError:
    pass
  sock.close()

def connect(host, port):
  # the Receiver may not listen yet
  for i in range(100):
    try:
      return socket.create_connection((host, int(port)))
    except OSError:
      time.sleep(0.1)
  return socket.create_connection((host, int(port)))

mode, args = sys.argv[1], sys.argv[2:]
if mode == 'file':
  send(connect(args[1], args[2]), open(args[0], 'rb'))
elif mode == 'live':
  sock = connect(args[-2], args[-1])
  dump = subprocess.Popen(['tcpdump', '-i', 'lo', '-U', '-w', '-'] + ' '.join(args[:-2]).split(),
                          stdout=subprocess.PIPE)
  # the Receiver closing the connection ends the capture
  threading.Thread(target=lambda: (sock.recv(1), dump.terminate()), daemon=True).start()
  send(sock, dump.stdout)
  dump.terminate()
elif mode == 'vr':
  server = socket.create_server(('', int(args[0])))
  print('VR listening at ' + args[0], flush=True)
  sock = server.accept()[0]
  print('VR got filter: ' + sock.makefile().readline(), end='', flush=True)
  send(sock, open(args[1], 'rb'))

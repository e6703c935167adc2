#!/usr/bin/env python3
"""Loop detector stand-in for LoopMaster (a stub for tests and trials, not a real device).

Starts Debian's socat to make a pseudo-terminal pair, links one end to the path given with --link
(LoopMaster opens that one) and answers LoopMaster's serial protocol on the other end
(<link>-detector). The parameter ids and defaults come from the program's own parameter
description 002_loopmaster/resources/config/<type>.xml; a type without such a file has no
parameters. Requests end with CR; every request is echoed, followed by CR LF:

  X0           identify: <type> SN<serial> <language> <version> <3 date tokens> LC<loop config>
  P<n>         parameters of channel n: ">" n (id hex)... "=" CR; channel 1 also carries the
               device parameters
  <n(id hex)...=  stores the values (writable ones of the channel, device ones on channel 1)
               and answers like P<n>
  V<n>         restores the defaults of channel n (no answer)
  V0, <0=, B0  reset (V0 also restores the device defaults): answers ">>0"
  B<n>         toggles the single vehicle output of detector n (a '1' or a '2' of the loop
               configuration): while on, a line per simulated vehicle now and then

Stop it with Ctrl+C or SIGTERM (this also ends socat); SIGSTOP / SIGCONT silence and resume it.
"""

import argparse
import os
import random
import signal
import subprocess
import sys
import threading
import time
import xml.etree.ElementTree as ET

CONFIG_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)),
                          '..', '..', '002_loopmaster', 'resources', 'config')
CR = b'\r'
CRLF = b'\r\n'
RESET = b'>>0' + CRLF


def parameter_size(pid):
    """Bytes of a parameter by its id, as the protocol defines the id ranges (-1: no parameter)."""
    if 0x21 <= pid <= 0x2F or 0x40 <= pid <= 0x5F or 0x80 <= pid <= 0xDC:
        return 1
    if 0x60 <= pid <= 0x7E or 0xDD <= pid <= 0xFF:
        return 2
    return -1


def default_value(parameter):
    """Raw start value: the "default" attribute, else the bits set by default, else the first
    list entry, else 0."""
    if parameter.get('default') is not None:
        return int(parameter.get('default'))
    kind = parameter[0]
    if kind.tag == 'bit':
        return sum(1 << int(e.get('bitNr')) for e in kind.findall('bitEntry')
                   if e.get('defaultValue') == 'true')
    if kind.tag == 'list':
        return int(kind.find('listEntry').get('value'))
    return 0


def read_group(root, group_type):
    """{id: (default, writable)} of one group of the parameter description."""
    params = {}
    for group in root.findall('group'):
        if group.get('type') == group_type:
            for parameter in group.iter('parameter'):
                params[int(parameter.get('id'), 16)] = (default_value(parameter),
                                                        parameter.get('access') == 'RW')
    return params


class Detector:
    def __init__(self, args, fd):
        self.args = args
        self.fd = fd
        self.lock = threading.Lock()
        path = os.path.join(CONFIG_DIR, args.type + '.xml')
        root = ET.parse(path).getroot() if os.path.exists(path) else ET.Element('config')
        self.channel_config = read_group(root, 'CHANNEL')
        self.device_config = read_group(root, 'DEVICE')
        self.channel_count = sum(int(c) for c in args.lc if c in '12')
        self.detector_count = len(args.lc)
        self.channels = {n: {} for n in range(1, self.channel_count + 1)}
        for n in self.channels:
            self.restore_channel(n)
        self.device = {}
        self.restore_device()
        # detector number -> time of its next vehicle, while its output is on
        self.vehicle_output = {}
        self.vehicles = 0

    def restore_channel(self, n):
        self.channels[n] = {pid: d for pid, (d, _) in self.channel_config.items()}

    def restore_device(self):
        self.device = {pid: d for pid, (d, _) in self.device_config.items()}

    def send(self, data):
        with self.lock:
            os.write(self.fd, data)

    def identify(self):
        serial = 'SN??????' if self.args.blank else 'SN%06d' % self.args.serial
        return ' '.join([self.args.type, serial, self.args.language, self.args.version,
                         self.args.date, 'LC' + self.args.lc]).encode('latin-1') + CR

    def parameters(self, n):
        values = dict(self.channels.get(n, {}))
        if n == 1:
            values.update(self.device)
        body = b''.join(bytes([pid]) + ('%0*X' % (2 * parameter_size(pid), v)).encode()
                        for pid, v in sorted(values.items()))
        return b'>' + str(n).encode() + body + b'=' + CR

    def write(self, request):
        """<n(id hex)...= : stores the writable values and answers like P<n>."""
        digits = 1
        while digits < len(request) and request[digits:digits + 1].isdigit():
            digits += 1
        n = int(request[1:digits])
        i = digits
        while i < len(request) and request[i] != ord('='):
            pid = request[i]
            size = parameter_size(pid)
            if size < 0 or i + 2 * size >= len(request):
                break
            value = int(request[i + 1:i + 1 + 2 * size], 16)
            i += 1 + 2 * size
            if n in self.channels and self.channel_config.get(pid, (0, False))[1]:
                self.channels[n][pid] = value
            elif n == 1 and self.device_config.get(pid, (0, False))[1]:
                self.device[pid] = value
        return self.parameters(n)

    def reset(self):
        self.vehicle_output.clear()
        return RESET

    def answer(self, request):
        """The answer to one request (without the echo), b'' for none."""
        if request == b'X0':
            return self.identify()
        if request in (b'V0', b'B0', b'<0='):
            if request == b'V0':
                self.restore_device()
            return self.reset()
        head, tail = request[:1], request[1:]
        if head == b'<' and request.endswith(b'=') and len(tail) > 1 and tail[:1].isdigit():
            return self.write(request)
        if not tail.isdigit():
            return b''
        n = int(tail)
        if head == b'P':
            return self.parameters(n)
        if head == b'V' and n in self.channels:
            self.restore_channel(n)
        if head == b'B' and 1 <= n <= self.detector_count:
            if self.vehicle_output.pop(n, None) is None:
                self.vehicle_output[n] = time.time() + random.uniform(0.5, 2)
        return b''

    def serve(self):
        threading.Thread(target=self.traffic, daemon=True).start()
        line = b''
        while True:
            data = os.read(self.fd, 1024)
            if not data:
                time.sleep(0.05)
            for b in data:
                if b == 13:
                    # echo and answer in one piece, so no vehicle line comes between them
                    self.send(line + CRLF + self.answer(line))
                    line = b''
                elif b != 10:
                    line += bytes([b])

    def traffic(self):
        """Sends a line per simulated vehicle for each detector whose output is on."""
        while True:
            time.sleep(0.1)
            for n, due in list(self.vehicle_output.items()):
                if time.time() >= due and n in self.vehicle_output:
                    self.vehicles += 1
                    line = 'D%d %05d %s %03dkm/h %04.1fm' % (
                        n, self.vehicles, time.strftime('%H:%M:%S'),
                        random.randint(20, 90), random.uniform(3.5, 18.0))
                    self.send(line.encode() + CRLF)
                    self.vehicle_output[n] = time.time() + random.uniform(1, 4)


def main():
    parser = argparse.ArgumentParser(description='Loop detector stand-in for LoopMaster.')
    parser.add_argument('--link', required=True,
                        help='path of the serial port LoopMaster opens, e.g. /tmp/ttyLD')
    parser.add_argument('--type', default='LD100', help='detector type (default LD100)')
    parser.add_argument('--serial', type=int, default=123456, help='serial number')
    parser.add_argument('--lc', default='121', help='loop configuration, e.g. 121')
    parser.add_argument('--blank', action='store_true', help='answer as a blank detector')
    parser.add_argument('--language', default='E', help='language code (D, E, F, NL)')
    parser.add_argument('--version', default='V2.10', help='software version')
    parser.add_argument('--date', default='Mar 14 2024', help='software date (three tokens)')
    args = parser.parse_args()

    own_end = args.link + '-detector'
    socat = subprocess.Popen(['socat', 'pty,raw,echo=0,link=' + args.link,
                              'pty,raw,echo=0,link=' + own_end])

    def stop(*_):
        socat.terminate()
        socat.wait(5)
        sys.exit(0)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)

    for _ in range(100):
        if os.path.exists(args.link) and os.path.exists(own_end):
            break
        time.sleep(0.05)
    fd = os.open(own_end, os.O_RDWR | os.O_NOCTTY)
    print('detector %s SN%06d LC%s%s on %s' % (args.type, args.serial, args.lc,
                                               ' (blank)' if args.blank else '', args.link),
          flush=True)
    try:
        Detector(args, fd).serve()
    finally:
        socat.terminate()


if __name__ == '__main__':
    main()

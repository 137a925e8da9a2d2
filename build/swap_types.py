#!/usr/bin/env python3
"""Swaps the app's resource type ids 0x01 and 0x04 after Debian's aapt has linked.

The code holds anim ids as 0x7f01.... and attr ids as 0x7f04.... literals (AttrIds, StyleableIds),
but Debian's aapt only links with attr as type 0x01. So public.xml pins attr at 0x7f01.... and anim at
0x7f04...., and this script turns every 0x7f01.... into 0x7f04.... and back: in the resource table
(type chunks, type names, references and style keys), in every compiled XML file of the resource apk,
and in the generated R.java files.
Usage: swap_types.py RESOURCES_AP_ R_SOURCE_DIR
"""
import os
import re
import struct
import sys
import zipfile

A, B = 0x01, 0x04
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_id(rid):
    if rid >> 24 == 0x7f and (rid >> 16) & 0xff in (A, B):
        return (rid & 0xff00ffff) | ((B if (rid >> 16) & 0xff == A else A) << 16)
    return rid


def swap_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def swap_value(buf, off):
    """Res_value at off: size u16, res0 u8, dataType u8, data u32."""
    if buf[off + 3] in REF_TYPES:
        swap_u32(buf, off + 4)


def swap_type_names(buf, pool):
    """Swaps type names A-1 and B-1 in the package's type string pool (equal lengths)."""
    header_size = struct.unpack_from('<H', buf, pool + 2)[0]
    flags, strings_start = struct.unpack_from('<I', buf, pool + 16)[0], struct.unpack_from('<I', buf, pool + 20)[0]
    offsets = [pool + strings_start + struct.unpack_from('<I', buf, pool + header_size + 4 * i)[0] for i in (A - 1, B - 1)]
    if flags & 0x100:  # UTF-8: char count, byte count, bytes
        spans = [(o + 2, buf[o + 1]) for o in offsets]
    else:  # UTF-16: char count, chars
        spans = [(o + 2, 2 * struct.unpack_from('<H', buf, o)[0]) for o in offsets]
    (p, n), (q, m) = spans
    if n != m:
        sys.exit('swap_types: type names of unequal length')
    buf[p:p + n], buf[q:q + m] = bytes(buf[q:q + m]), bytes(buf[p:p + n])


def swap_table(buf):
    end = struct.unpack_from('<I', buf, 4)[0]
    off = struct.unpack_from('<H', buf, 2)[0]
    while off < end:
        ctype, hsize, size = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200 and struct.unpack_from('<I', buf, off + 8)[0] == 0x7f:
            swap_type_names(buf, off + struct.unpack_from('<I', buf, off + 268)[0])
            sub = off + hsize
            while sub < off + size:
                stype, shsize, ssize = struct.unpack_from('<HHI', buf, sub)
                if stype in (0x0201, 0x0202) and buf[sub + 8] in (A, B):
                    buf[sub + 8] = B if buf[sub + 8] == A else A
                if stype == 0x0201:
                    swap_entries(buf, sub, shsize)
                sub += ssize
        off += size


def swap_entries(buf, chunk, hsize):
    count, entries_start = struct.unpack_from('<II', buf, chunk + 12)
    for i in range(count):
        rel = struct.unpack_from('<I', buf, chunk + hsize + 4 * i)[0]
        if rel == 0xffffffff:
            continue
        e = chunk + entries_start + rel
        esize, eflags = struct.unpack_from('<HH', buf, e)
        if eflags & 0x0001:  # map entry: parent, count, then name + value pairs
            swap_u32(buf, e + 8)
            n = struct.unpack_from('<I', buf, e + 12)[0]
            for k in range(n):
                m = e + esize + 12 * k
                swap_u32(buf, m)
                swap_value(buf, m + 4)
        else:
            swap_value(buf, e + esize)


def swap_xml(buf):
    end = struct.unpack_from('<I', buf, 4)[0]
    off = struct.unpack_from('<H', buf, 2)[0]
    while off < end:
        ctype, hsize, size = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:  # resource map
            for p in range(off + hsize, off + size, 4):
                swap_u32(buf, p)
        elif ctype == 0x0102:  # start element
            ext = off + hsize
            start, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for k in range(acount):
                swap_value(buf, ext + start + asize * k + 12)
        elif ctype == 0x0104:  # cdata
            swap_value(buf, off + hsize + 4)
        off += size


def main(apk, rdir):
    with zipfile.ZipFile(apk) as z:
        items = [(i, z.read(i.filename)) for i in z.infolist()]
    with zipfile.ZipFile(apk + '.tmp', 'w') as out:
        for info, data in items:
            if info.filename == 'resources.arsc' or (info.filename.endswith('.xml') and data[:2] == b'\x03\x00'):
                buf = bytearray(data)
                (swap_table if info.filename == 'resources.arsc' else swap_xml)(buf)
                data = bytes(buf)
            out.writestr(info, data)
    os.replace(apk + '.tmp', apk)
    pattern = re.compile(r'0x7f0([14])([0-9a-f]{4})')
    for root, _, files in os.walk(rdir):
        for name in files:
            if name == 'R.java':
                path = os.path.join(root, name)
                with open(path) as f:
                    text = f.read()
                text = pattern.sub(lambda m: '0x7f0%s%s' % ('4' if m.group(1) == '1' else '1', m.group(2)), text)
                with open(path, 'w') as f:
                    f.write(text)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])

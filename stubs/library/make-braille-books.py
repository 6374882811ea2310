# Makes the tiny 三个一百 book files that the library stand-in serves (stubs/library/files/Upload/Braille/):
# Word .docx files whose text is in the braille font's characters (U+E234.. one per dot pattern), and a
# .rar (RAR 2.9 format, files stored) holding two of them. Run: python3 stubs/library/make-braille-books.py
# 3in100_03.doc (Word 97, the same two paragraphs as 3in100_01.docx, each ending in \r) was written with
# tm-extractors' POIFS the way BrailleTouchTest.doc() writes its .doc; this script does not make it.
import binascii, io, os, struct, zipfile

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "files", "Upload", "Braille")
SPACE = "\ue273"  # the font's blank, which the reader skips


def cells(*patterns):
    # dot numbers "125" -> the braille font's character: U+E233 + the dot bits
    out = ""
    for p in patterns:
        out += SPACE if p == " " else chr(0xE233 + sum(1 << (int(d) - 1) for d in p))
    return out


def docx(paragraphs):
    body = "".join('<w:p><w:r><w:t>%s</w:t></w:r></w:p>' % p for p in paragraphs)
    doc = ('<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
           '<w:document xmlns:w="http://schemas.openxmlformats.org/wordprocessingml/2006/main">'
           '<w:body>%s</w:body></w:document>' % body)
    types = ('<?xml version="1.0" encoding="UTF-8"?><Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types">'
             '<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
             '<Override PartName="/word/document.xml" ContentType="application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml"/></Types>')
    rels = ('<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships">'
            '<Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument" Target="word/document.xml"/></Relationships>')
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for name, text in (("[Content_Types].xml", types), ("_rels/.rels", rels), ("word/document.xml", doc)):
            info = zipfile.ZipInfo(name, (2024, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, text.encode("utf-8"))
    return buf.getvalue()


def block(head_type, flags, fields):
    body = struct.pack("<BHH", head_type, flags, 7 + len(fields)) + fields
    return struct.pack("<H", binascii.crc32(body) & 0xFFFF) + body


def rar(files):
    out = b"Rar!\x1a\x07\x00" + block(0x73, 0, b"\x00" * 6)
    for name, data in files:
        # the name's unicode form: high byte 0, then per 4 characters a flag byte 0xAA (two bytes each)
        enc = b"\x00"
        chars = name.encode("utf-16-le")
        for i in range(0, len(chars), 8):
            enc += b"\xaa" + chars[i:i + 8]
        field = name.encode("ascii", "replace") + b"\x00" + enc
        crc = binascii.crc32(data) & 0xFFFFFFFF
        fields = struct.pack("<IIBIIBBHI", len(data), len(data), 0, crc, 0x58210000, 29, 0x30, len(field), 0x20) + field
        out += block(0x74, 0x8000 | 0x200, fields) + data
    return out + block(0x7B, 0x4000, b"")


chapter1 = [cells("1", "12", "14", "145", " ", "15", "124", "1245", "125", "24", "245", " ", "13", "123", "134", "1345")]
chapter2 = [cells("135", "1234", "12345", "1235", "234", "2345", " ", "136", "1236", "2456", "1346", "13456", "1356", " ", "3456", "123456")]
book = [cells("1", "12", "14", "145", "15", "124", "1245", "125", "24", "245"),
        cells("13", "123", "134", "1345", "135", "1234", "12345", "1235", "234", "2345")]

os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, "3in100_01.docx"), "wb") as f:
    f.write(docx(book))
with open(os.path.join(OUT, "3in100_02.rar"), "wb") as f:
    f.write(rar([("第一章.docx", docx(chapter1)), ("第二章.docx", docx(chapter2))]))

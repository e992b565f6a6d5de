#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java and the resources in src/main/res.

Every resource that the project defines and that R.java names is pinned to R.java's id, so that
R.x.y and a lookup by name find the same resource. Resources that R.java lacks stay unpinned.
ids.xml declares each R.java id that a layout creates with "@+id/", since aapt checks public.xml
before the layouts. Run it after adding or removing a resource.
"""
import os, re, xml.etree.ElementTree as ET

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, "src/main/res")
rjava = open(os.path.join(top, "src/main/java/com/pelnevel/solitaire/R.java")).read()

ids = {}
for block in re.finditer(r"static final class (\w+) \{(.*?)\n\t\}", rjava, re.S):
    if block.group(1) == "styleable":
        continue
    for name, value in re.findall(r"int (\w+) = (0x[0-9a-f]+);", block.group(2)):
        ids[(block.group(1), name)] = value

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "integer": "integer",
              "array": "array", "string-array": "array", "integer-array": "array", "attr": "attr", "bool": "bool"}
defined, layout_ids = set(), set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, f)
        if kind == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for el in ET.parse(path).getroot().iter():
                name = el.get("name")
                if el.tag == "item" and el.get("type"):
                    defined.add((el.get("type"), name))
                elif el.tag in VALUE_TAGS and name and ":" not in name:
                    defined.add((VALUE_TAGS[el.tag], name))
        else:
            defined.add((kind, f.split(".")[0]))
            if f.endswith(".xml"):
                layout_ids.update(re.findall(r'"@\+id/(\w+)"', open(path).read()))
defined.update(("id", i) for i in layout_ids)

def write(name, lines):
    with open(os.path.join(res, "values", name), "w") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by scripts/pin_resources.py -->\n<resources>\n')
        out.writelines(lines)
        out.write("</resources>\n")

write("ids.xml", ['  <item type="id" name="%s" />\n' % i for i in sorted(layout_ids) if ("id", i) in ids])
write("public.xml", ['  <public type="%s" name="%s" id="%s" />\n' % (t, n, ids[(t, n)])
                     for t, n in sorted(defined, key=lambda k: ids.get(k, "")) if (t, n) in ids])

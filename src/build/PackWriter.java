/*
 * Turns the plain text sources into the binary files the game loads. main writes the string pack,
 * then the art, then the small "p" file. The sources are read through lines. writeStrings and
 * writeArt both end in writePack, which writes the shared header and entry offsets. Nothing is
 * shared between the steps but the output folder.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Build tooling, not game code: writes the resources the game reads from the plain sources in
 * this folder. strings.txt becomes the string pack "l0_0" (entry 0: two bytes, then the character
 * table as a UTF string; entry k: one byte per character, its index in that table), art.txt the
 * placeholder PNGs of pack "r1" and "last.png", and app string 16 goes into "p". A pack is a
 * 4-byte total length, a 4-byte entry count, a 4-byte start offset per entry, then the entries.
 * Usage: java PackWriter.java SOURCE_DIR OUTPUT_DIR
 */
public class PackWriter {
    public static void main(String[] args) throws IOException {
        File src = new File(args[0]);
        File out = new File(args[1]);
        // mkdirs makes any missing parent folders, because every file below is written straight
        // into out.
        out.mkdirs();
        writeStrings(new File(src, "strings.txt"), new File(out, "l0_0"));
        writeArt(new File(src, "art.txt"), out);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(p);
        // The p file is a single record: the byte 16, then writeUTF's two-byte length of 1, then
        // the one character, four bytes in all.
        d.writeByte(16);
        d.writeUTF("1");
        Files.write(new File(out, "p").toPath(), p.toByteArray());
    }

    static List<String> lines(File f) throws IOException {
        List<String> result = new ArrayList<>();
        // Blank lines and lines starting with # are dropped; every other line is kept whole, tabs
        // included, in file order.
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    static void writeStrings(File in, File out) throws IOException {
        TreeMap<Integer, String> texts = new TreeMap<>();
        for (String line : lines(in)) {
            int tab = line.indexOf('\t');
            // The id is the text before the first tab and the text is everything after it, so a
            // text may hold further tabs. A repeated id keeps its last text.
            texts.put(Integer.valueOf(line.substring(0, tab)), line.substring(tab + 1));
        }
        Map<Character, Integer> table = new LinkedHashMap<>();
        // Characters are numbered in order of first appearance, going through the texts by
        // ascending id. Example: id 1 "ab" and id 2 "ba" give a→0 and b→1, so entry 1 is the bytes
        // 0 1 and entry 2 is 1 0.
        for (String text : texts.values()) {
            for (char c : text.toCharArray()) {
                table.putIfAbsent(c, table.size());
            }
        }
        // Each character is stored as a single byte index, so the table can hold at most 256
        // distinct characters.
        if (table.size() > 256) {
            throw new IOException("string pack: " + table.size() + " characters, at most 256 fit");
        }
        StringBuilder chars = new StringBuilder();
        for (char c : table.keySet()) {
            chars.append(c);
        }
        // There is one entry per id up to the largest. Entry 0 is always the table, and any id
        // with no line gets an empty entry.
        byte[][] entries = new byte[texts.lastKey() + 1][];
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(head);
        d.writeByte(0);
        d.writeByte(0);
        // writeUTF puts a two-byte length before the modified UTF-8 text.
        d.writeUTF(chars.toString());
        entries[0] = head.toByteArray();
        for (int id = 1; id < entries.length; ++id) {
            String text = texts.getOrDefault(id, "");
            entries[id] = new byte[text.length()];
            for (int i = 0; i < text.length(); ++i) {
                // The cast keeps the low eight bits, so indexes 128 to 255 are stored as negative
                // byte values.
                entries[id][i] = (byte) (int) table.get(text.charAt(i));
            }
        }
        writePack(entries, out);
    }

    static void writeArt(File in, File outDir) throws IOException {
        Map<String, TreeMap<Integer, byte[]>> packs = new LinkedHashMap<>();
        for (String line : lines(in)) {
            String[] f = line.split("\t");
            // The fields are: name, index range or "-", width, height, and an optional fifth field
            // "dark" that picks the black box.
            byte[] png = box(Integer.parseInt(f[2]), Integer.parseInt(f[3]), f.length > 4 && f[4].equals("dark"));
            // A "-" writes the PNG as a file of its own, named by the first field, outside any
            // pack.
            if (f[1].equals("-")) {
                Files.write(new File(outDir, f[0]).toPath(), png);
                continue;
            }
            // A range "3-5" puts the same PNG at indexes 3, 4 and 5; a single number such as "7"
            // makes first and last both 7.
            String[] range = f[1].split("-");
            int first = Integer.parseInt(range[0]);
            int last = Integer.parseInt(range[range.length - 1]);
            for (int i = first; i <= last; ++i) {
                packs.computeIfAbsent(f[0], k -> new TreeMap<>()).put(i, png);
            }
        }
        for (Map.Entry<String, TreeMap<Integer, byte[]>> pack : packs.entrySet()) {
            // The TreeMap yields entries in ascending index order. The indexes themselves are not
            // written, so an entry's position in the pack is its rank among the listed indexes.
            writePack(pack.getValue().values().toArray(new byte[0][]), new File(outDir, pack.getKey()));
        }
    }

    static byte[] box(int w, int h, boolean dark) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(dark ? Color.BLACK : Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(dark ? Color.GRAY : Color.DARK_GRAY);
        // drawRect covers width+1 by height+1 pixels, so shrinking by one puts the outline exactly
        // on the outermost pixels.
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void writePack(byte[][] entries, File out) throws IOException {
        // The header takes 8 bytes plus 4 per entry, and the first entry starts right after it.
        // Example: entries of 3 and 5 bytes get offsets 16 and 19, and a total of 24 that counts
        // the header.
        int offset = 8 + 4 * entries.length;
        int total = offset;
        for (byte[] e : entries) {
            total += e.length;
        }
        try (DataOutputStream d = new DataOutputStream(new FileOutputStream(out))) {
            d.writeInt(total);
            d.writeInt(entries.length);
            for (byte[] e : entries) {
                d.writeInt(offset);
                offset += e.length;
            }
            for (byte[] e : entries) {
                d.write(e);
            }
        }
    }
}
